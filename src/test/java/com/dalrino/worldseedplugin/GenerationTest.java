/*
 * Calls WorldSeedCommands.generateWorld directly, outside any command, to check the config.json
 * each generator branch writes, how an instance template is copied into a new world, and where rtp
 * stands the player in flat and void worlds. Each test opens its own StandIn server with
 * try-with-resources, so no teardown method is needed, and it joins the returned future before
 * reading any files. Configs are compared with all whitespace stripped, so the checks do not
 * depend on how the JSON is laid out.
 */
package com.dalrino.worldseedplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.universe.world.World;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenerationTest {
    @TempDir
    Path dir;

    /**
     * Stripping whitespace also removes spaces inside string values, so expected fragments must be
     * written without any.
     */
    private String config(StandIn server, String world) throws Exception {
        return server.read("universe/worlds/" + world + "/config.json").replaceAll("\\s+", "");
    }

    /** Job 27: each generator branch of generateWorld, and the failures. */
    @Test
    void generatorsShapeTheNewWorld() throws Exception {
        try (StandIn server = StandIn.boot(dir)) {
            // The two-argument form defaults to the Hytale generator.
            WorldSeedCommands.generateWorld(1, "hills").join();
            assertTrue(config(server, "hills").contains("\"WorldGen\":{\"Type\":\"Hytale\"}"));
            WorldSeedCommands.generateWorld(2, "flat", "Flat", null).join();
            // The Flat generator writes a single grass layer from 0 to 1, which is why rtp lands
            // at y 1.00 in the last test.
            assertTrue(config(server, "flat").contains("\"Layers\":[{\"From\":0,\"To\":1,\"Environment\":\"Env_Default_Flat\",\"BlockType\":\"Soil_Grass\"}]"));
            WorldSeedCommands.generateWorld(3, "void", "Void", null).join();
            assertTrue(config(server, "void").contains("{\"Type\":\"Void\",\"Environment\":\"Default\"}"));
            WorldSeedCommands.generateWorld(563, "gen", "HytaleGenerator", null).join();
            // HytaleGenerator carries the seed as a string SeedOverride, so 563 appears as "563".
            assertTrue(config(server, "gen").contains("{\"Type\":\"HytaleGenerator\",\"WorldStructure\":\"Basic\",\"SeedOverride\":\"563\"}"));

            // An unknown generator fails inside the future: it completes exceptionally, and join
            // wraps the cause in a CompletionException.
            CompletionException unknown = assertThrows(CompletionException.class, () -> WorldSeedCommands.generateWorld(4, "odd", "Odd", null).join());
            assertEquals("Unknown generator \"Odd\".", unknown.getCause().getMessage());
            // A name with a space is refused synchronously, before any future exists, so the call
            // itself throws.
            assertThrows(IllegalArgumentException.class, () -> WorldSeedCommands.generateWorld(4, "a b", null, null));
            // A missing instance name also fails inside the future, with the name quoted in the
            // message.
            CompletionException missing = assertThrows(CompletionException.class, () -> WorldSeedCommands.generateWorld(4, "m", null, "Missing").join());
            assertEquals("Instance \"Missing\" was not found.", missing.getCause().getMessage());
        }
    }

    /** Job 27: an instance template is copied with a new identity; CubicTest takes the CubicTest instance. */
    @Test
    void instancesAreCopiedIntoTheNewWorld() throws Exception {
        // Instances are looked up under assets/Server/Instances; the CubicTest folder is created
        // here so the CubicTest generator finds it.
        Path template = dir.resolve("assets/Server/Instances/CubicTest");
        Files.createDirectories(template.resolve("chunks"));
        Files.writeString(template.resolve("chunks/data.bin"), "blocks");
        // The template carries its own UUID, seed, name, DeleteOnRemove flag and plugin data,
        // which the copy must replace or drop.
        Files.writeString(template.resolve("instance.bson"), """
                {"UUID": "00000000-0000-0000-0000-000000000001", "Seed": 1, "DisplayName": "Template", "DeleteOnRemove": true,
                 "WorldGen": {"Type": "HytaleGenerator", "WorldStructure": "Cubes"}, "Plugin": {"Instance": {"Spawn": 1}}}""");
        try (StandIn server = StandIn.boot(dir)) {
            World cube = WorldSeedCommands.generateWorld(77, "cube", "CubicTest", null).join();
            String config = config(server, "cube");
            // Seed and DisplayName come from the call, 77 and cube, not from the template's 1 and
            // Template.
            assertTrue(config.contains("\"Seed\":77,\"DisplayName\":\"cube\""));
            // The template's WorldStructure is kept while the seed override is added, and
            // DeleteOnRemove is switched off.
            assertTrue(config.contains("\"WorldStructure\":\"Cubes\",\"SeedOverride\":\"77\"") && config.contains("\"DeleteOnRemove\":false"));
            // The plugin data from the template is emptied.
            assertTrue(config.contains("\"Plugin\":{}"));
            // A fresh UUID is issued, so the copy does not share the template's identity.
            assertFalse(cube.getWorldConfig().getUuid().equals(UUID.fromString("00000000-0000-0000-0000-000000000001")));
            // Chunk files are copied unchanged into the new world's folder.
            assertEquals("blocks", server.read("universe/worlds/cube/chunks/data.bin"));
        }
    }

    /** Job 13's rtp on flat ground, and in the void at the fallback height. */
    @Test
    void rtpStandsOnFlatGroundAndFallsBackInTheVoid() throws Exception {
        try (StandIn server = StandIn.boot(dir)) {
            WorldSeedCommands.generateWorld(2, "flat", "Flat", null).join();
            WorldSeedCommands.generateWorld(3, "void", "Void", null).join();
            server.run("/seed tp flat");
            // The regex pins y to 1.00, the top of the flat world's single layer, and x to a whole
            // number ending in .00.
            assertTrue(server.run("/seed rtp", "me").get(0).matches("\\[me] world=flat position=\\(-?\\d+\\.00, 1\\.00, .*"));
            server.run("/seed tp void");
            // The void has no ground, so rtp uses a fallback height of 80.
            assertTrue(server.run("/seed rtp", "me").get(0).matches("\\[me] world=void position=\\(-?\\d+\\.00, 80\\.00, .*"));
        }
    }
}
