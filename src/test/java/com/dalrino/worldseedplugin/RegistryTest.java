/*
 * Tests WorldRegistry's name handling and on-demand loading against a StandIn server. Lookups and
 * marks ignore the case of a world name, and the default world refuses the keep-unloaded mark.
 * resolveWorld rebuilds a registered world whose folder is gone, using the registered seed and
 * UUID. Both tests run inside try-with-resources, so each server closes when its test ends.
 */
package com.dalrino.worldseedplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrino.worldseedplugin.storage.WorldMetadata;
import com.dalrino.worldseedplugin.storage.WorldRegistry;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.util.io.FileUtil;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegistryTest {
    @TempDir
    Path dir;

    /** Keys ignore case; the default world is never marked keep-unloaded. */
    @Test
    void namesIgnoreCaseAndTheDefaultWorldIsNeverParked() throws Exception {
        try (StandIn server = StandIn.boot(dir)) {
            // Looking up DeFault returns the entry with its stored name, default.
            assertEquals("default", WorldRegistry.get("DeFault").orElseThrow().getName());
            // The mark is requested under a third spelling and is still ignored for the default
            // world.
            WorldRegistry.markKeepUnloaded("DEFAULT", true);
            assertFalse(WorldRegistry.get("default").orElseThrow().isKeepUnloaded());
            // Unloading a name with no loaded world reports NOT_LOADED instead of throwing.
            assertEquals(WorldRegistry.UnloadResult.NOT_LOADED, WorldRegistry.unloadWorld("nowhere"));
        }
    }

    /** resolveWorld remakes a registered world missing from disk, fails for an unknown one and shares one load per name. */
    @Test
    void resolveWorldRecreatesSharesAndRefuses() throws Exception {
        try (StandIn server = StandIn.boot(dir)) {
            server.run("/seed create 44 --worldName Ghost");
            server.meWith("world=Ghost");
            WorldMetadata before = WorldRegistry.get("ghost").orElseThrow();
            server.run("/seed unload Ghost");
            server.meWith("world=default");
            // Unloading finishes later, so the folder is deleted only once the world is gone.
            StandIn.eventually(() -> StandIn.world("Ghost") == null);
            FileUtil.deleteDirectory(dir.resolve("universe/worlds/Ghost"));

            // Two calls made with different case before either completes must share one load, so
            // both futures yield the same World.
            CompletableFuture<World> first = WorldRegistry.resolveWorld("Ghost");
            CompletableFuture<World> second = WorldRegistry.resolveWorld("GHOST");
            World ghost = first.join();
            assertSame(ghost, second.join());
            // The remade world takes seed 44 and the original UUID from the entry captured before
            // the unload, and its config is written again.
            assertEquals(44, ghost.getWorldConfig().getSeed());
            assertEquals(before.getUuid(), ghost.getWorldConfig().getUuid());
            assertTrue(server.read("universe/worlds/Ghost/config.json").contains("\"Seed\": 44"));

            // A name absent from the registry fails through the future, with the message carried
            // as the cause.
            CompletionException failure = assertThrows(CompletionException.class, () -> WorldRegistry.resolveWorld("nobody").join());
            assertEquals("World \"nobody\" is not registered.", failure.getCause().getMessage());
        }
    }
}
