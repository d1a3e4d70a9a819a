/*
 * Checks what WorldRegistry does across a StandIn server's boot and shutdown: it reads
 * world-registry.json from the plugin's data folder, adds worlds found on disk, leaves worlds
 * marked keep-unloaded unloaded, and moves an unparseable file aside. The test boots twice within
 * one method, so the second boot starts from the marks the first one left.
 */
package com.dalrino.worldseedplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrino.worldseedplugin.storage.WorldRegistry;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2, alone in its class: the registry's boot-time state is static and lives for the JVM. */
class RegistryBootTest {
    /**
     * Template for one registry entry, filled in the order key, Name, DisplayName, Seed and
     * KeepUnloaded; every entry shares the same fixed binary UUID of subtype 04.
     */
    private static final String ENTRY = """
            "%s": {"Name": "%s", "DisplayName": "%s", "Seed": %d, "KeepUnloaded": %b,
                   "UUID": {"$binary": {"base64": "AAAAAAAAAAAAAAAAAAAAAQ==", "subType": "04"}}}""";

    @TempDir
    Path dir;

    /** Marks set at run time are kept; worlds removed at shutdown are not marked; an unreadable registry is moved aside. */
    @Test
    void worldsMarkedKeepUnloadedAreUnloadedAgainAtStart() throws Exception {
        // Both worlds exist on disk with a blank display name, but only parked gets a registry
        // entry.
        for (String world : new String[] {"parked", "kept"}) {
            Files.createDirectories(dir.resolve("universe/worlds/" + world));
            Files.writeString(dir.resolve("universe/worlds/" + world + "/config.json"), "{\"Seed\": 2, \"DisplayName\": \"  \"}");
        }
        Files.createDirectories(dir.resolve(StandIn.DATA));
        Files.writeString(dir.resolve(StandIn.DATA + "world-registry.json"), "{\"Worlds\": {"
                + ENTRY.formatted("parked", "parked", "parked", 2, true) + ","
                + ENTRY.formatted("default", "default", "default", 0, true) + "}}");
        try (StandIn server = StandIn.boot(dir)) {
            // The boot logs that parked stays unloaded, and the test waits for that line before
            // checking.
            server.await("[INFO] [WorldRegistry] Leaving world \"parked\" unloaded");
            assertNull(StandIn.world("parked"));
            assertNotNull(StandIn.world("kept"));
            assertFalse(WorldRegistry.get("default").orElseThrow().isKeepUnloaded());
            assertTrue(WorldRegistry.get("parked").orElseThrow().isKeepUnloaded());
            String registry = server.read(StandIn.DATA + "world-registry.json");
            // kept, unregistered before boot, is added with a UUID, and its blank display name is
            // replaced by the world name.
            assertTrue(registry.contains("\"DisplayName\": \"kept\"") && registry.contains("\"UUID\""));

            // Unloading at run time sets the mark on kept.
            server.run("/seed unload kept");
            assertTrue(WorldRegistry.get("kept").orElseThrow().isKeepUnloaded());
            // Resolving parked loads it and clears its mark.
            WorldRegistry.resolveWorld("parked").join();
            assertFalse(WorldRegistry.get("parked").orElseThrow().isKeepUnloaded());
            assertNotNull(StandIn.world("parked"));
        }
        // Shutdown removes worlds without marking them, so parked stays unmarked while kept keeps
        // the mark set by the command.
        assertFalse(WorldRegistry.get("parked").orElseThrow().isKeepUnloaded());
        assertTrue(WorldRegistry.get("kept").orElseThrow().isKeepUnloaded());

        // A truncated JSON file fails to parse on the next boot and is moved unchanged to
        // world-registry.json.bak.
        Files.writeString(dir.resolve(StandIn.DATA + "world-registry.json"), "{\"Worlds\": {");
        try (StandIn server = StandIn.boot(dir)) {
            assertEquals("{\"Worlds\": {", server.read(StandIn.DATA + "world-registry.json.bak"));
        }
    }
}
