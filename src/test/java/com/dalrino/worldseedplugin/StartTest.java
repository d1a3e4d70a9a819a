package com.dalrino.worldseedplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrino.worldseedplugin.storage.PlayerStorage;
import com.dalrino.worldseedplugin.storage.WarpStorage;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.standin.Out;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path dir;

    /** Job 1: the plugin is loaded from its manifest, says hello and sets up storage in its data directory. */
    @Test
    void startSetsUpStorageThatSurvivesARestart() throws Exception {
        try (StandIn server = StandIn.boot(dir)) {
            assertTrue(Out.lines().contains("[INFO] [WorldSeedPlugin] Hello from WorldSeed version 1.0.0"));
            WarpStorage.set("default", "Home", new Transform(new Vector3d(1, 2, 3), new Rotation3f()), new Rotation3f());
            assertTrue(server.read(StandIn.DATA + "teleports.json").contains("\"home\""));
            assertTrue(server.run("/seed").contains("[chat] /seed: Prints the command list"));
        }
        try (StandIn server = StandIn.boot(dir)) {
            assertEquals(new Vector3d(1, 2, 3), WarpStorage.get("default", "home").orElseThrow().getTransform().getPosition());
        }
    }

    /** Job 3: positions are saved every second and on leaving a world; tp brings the player back there. */
    @Test
    void positionsAreSavedPerWorldAndUsedByTp() throws Exception {
        try (StandIn server = StandIn.boot(dir, "Walker", "*")) {
            Path file = dir.resolve(StandIn.DATA + "players/" + server.server.getPlayer().getUuid() + ".json");
            StandIn.eventually(() -> Files.exists(file));
            server.run("/seed create 5 --worldName away");
            server.meWith("world=away");
            assertTrue(server.read(StandIn.DATA + "players/" + server.server.getPlayer().getUuid() + ".json").contains("\"default\""));
            server.run("/seed tp default");
            String back = server.meWith("world=default");
            server.run("/seed tp away");
            server.meWith("world=away");
            StandIn.eventually(() -> {
                try {
                    return Files.readString(file).contains("\"away\"");
                } catch (Exception exception) {
                    return false;
                }
            });
            assertTrue(back.contains("position=(0.50, "));
        }
    }

    /** PlayerStorage: a saved position survives a new boot, and an unchanged one is not written again. */
    @Test
    void savedPositionSurvivesRebootAndIsNotRewrittenUnchanged() throws Exception {
        UUID uuid = UUID.randomUUID();
        Transform spot = new Transform(new Vector3d(7, 80, 9), new Rotation3f(0.1f, 0.2f, 0f));
        try (StandIn server = StandIn.boot(dir)) {
            PlayerStorage.savePosition(uuid, "default", spot);
            Path file = dir.resolve(StandIn.DATA + "players/" + uuid + ".json");
            Files.delete(file);
            PlayerStorage.savePosition(uuid, "default", spot.clone());
            assertFalse(Files.exists(file));
            PlayerStorage.savePosition(uuid, "default", new Transform(new Vector3d(7, 81, 9), new Rotation3f()));
            PlayerStorage.savePosition(uuid, "default", spot);
        }
        var cache = PlayerStorage.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        try (StandIn server = StandIn.boot(dir)) {
            assertEquals(spot, PlayerStorage.getPosition(uuid, "default").orElseThrow());
            assertEquals(spot, PlayerStorage.getTeleportTransform(StandIn.world("default"), uuid).join());
        }
    }
}
