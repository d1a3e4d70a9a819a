/*
 * End-to-end tests that boot StandIn in a fresh JUnit temp folder and check what the plugin writes
 * under StandIn.DATA. The first test plants a broken teleports.json, sets a warp, then boots a
 * second server in the same folder to read the warp back. The second moves a player between worlds
 * with /seed commands and compares console "me" lines with positions decoded from the player's
 * file. The third calls PlayerStorage directly to check the backup, no-rewrite and read-back
 * behaviour.
 */
package com.dalrino.worldseedplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrino.worldseedplugin.storage.PlayerSaveData;
import com.dalrino.worldseedplugin.storage.PlayerStorage;
import com.dalrino.worldseedplugin.storage.WarpStorage;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.util.BsonUtil;
import com.hypixel.hytale.standin.Out;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    /**
     * JUnit gives each test its own empty directory, so no state carries over between tests.
     */
    @TempDir
    Path dir;

    /** Job 1: the plugin is loaded from its manifest, says hello and sets up storage in its data directory. */
    @Test
    void startSetsUpStorageThatSurvivesARestart() throws Exception {
        Files.createDirectories(dir.resolve(StandIn.DATA));
        // A lone "{" is unparseable JSON; the test expects the plugin to keep it as
        // teleports.json.bak and start with empty warps.
        Files.writeString(dir.resolve(StandIn.DATA + "teleports.json"), "{");
        try (StandIn server = StandIn.boot(dir)) {
            assertTrue(Out.lines().contains("[INFO] [WorldSeedPlugin] Hello from WorldSeed version 1.0.0"));
            // Set as "Home" but expected as "home" in the file and in the later lookup, so warp
            // names must be stored in lower case.
            WarpStorage.set("default", "Home", new Transform(new Vector3d(1, 2, 3), new Rotation3f()), new Rotation3f());
            assertTrue(server.read(StandIn.DATA + "teleports.json").contains("\"home\""));
            assertEquals("{", server.read(StandIn.DATA + "teleports.json.bak"));
        }
        // A second boot in the same folder, so the warp can only come from what the first server
        // wrote to disk.
        try (StandIn server = StandIn.boot(dir)) {
            assertEquals(new Vector3d(1, 2, 3), WarpStorage.get("default", "home").orElseThrow().getTransform().getPosition());
        }
    }

    /** Jobs 3 and 12: the position is saved on leaving a world and every second in it; tp returns there. */
    @Test
    void tpReturnsToThePositionSavedInEachWorld() throws Exception {
        try (StandIn server = StandIn.boot(dir, "Walker", "*")) {
            Path file = dir.resolve(StandIn.DATA + "players/" + server.server.getPlayer().getUuid() + ".json");
            // meWith waits because the player's move into the new world shows up in the "me" line
            // only after some delay.
            server.run("/seed create 5 --worldName away");
            server.meWith("world=away");
            // left is the player's position in away just before leaving; the tp that follows must
            // save exactly that position.
            String left = server.run("/seed rtp", "me").get(0);
            server.run("/seed tp default");
            assertTrue(left.contains("position=" + saved(file, "away")));
            String moved = server.run("/seed rtp", "me").get(0);
            // No world change here, so the new position reaches the file only through the periodic
            // save; the lambda re-reads the file on every try.
            StandIn.eventually(() -> moved.contains("position=" + saved(file, "default")));
            server.run("/seed teleport away");
        // Returning to away must restore the position saved on leaving it, so the whole "me" line
        // matches left.
        assertEquals(left, server.run("me").get(0));
        }
    }

    /** The position a player's file holds for a world, as the console prints it. */
    private static String saved(Path file, String world) {
        try {
            // Any failure, such as a missing file or no entry for the world (a
            // NullPointerException on get), yields "none", which never matches a position.
            PlayerSaveData data = PlayerSaveData.CODEC.decode(BsonUtil.readDocumentNow(file), ExtraInfo.THREAD_LOCAL.get());
            Vector3d position = data.getPerWorldPositions().get(world).getPosition();
            // Two decimals, as in "(7.00, 80.00, 9.00)" for (7, 80, 9); String.formatted uses the
            // default locale.
            return "(%.2f, %.2f, %.2f)".formatted(position.x, position.y, position.z);
        } catch (Exception missing) {
            return "none";
        }
    }

    /** PlayerStorage: an unreadable file is moved aside; an unchanged position is not written again; a file is read on first lookup. */
    @Test
    void unchangedPositionIsNotRewrittenAndFilesAreReadBack() throws Exception {
        UUID uuid = UUID.randomUUID();
        UUID other = UUID.randomUUID();
        Transform spot = new Transform(new Vector3d(7, 80, 9), new Rotation3f(0.1f, 0.2f, 0f));
        try (StandIn server = StandIn.boot(dir)) {
            Path file = dir.resolve(StandIn.DATA + "players/" + uuid + ".json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, "{");
            // Saving over the broken file must first move it to <uuid>.json.bak.
            PlayerStorage.savePosition(uuid, "default", spot);
            assertEquals("{", Files.readString(file.resolveSibling(uuid + ".json.bak")));
            // The file is moved to other's name, so uuid has no file on disk while its position
            // stays cached in memory.
            Files.move(file, file.resolveSibling(other + ".json"));
            // An equal but distinct transform: if the unchanged position were written again, the
            // file would reappear.
            PlayerStorage.savePosition(uuid, "default", spot.clone());
            assertFalse(Files.exists(file));
            // other was never looked up, so its position must be read from the moved file; join
            // waits for the lookup.
            assertEquals(spot, PlayerStorage.getTeleportTransform(StandIn.world("default"), other).join());
        }
    }
}
