/*
 * Uses WarpStorage on its own, without booting a server, after pointing it at the temp directory
 * with initialize. Names are given with odd spacing and case to show they are normalised on set,
 * lookup and delete.
 */
package com.dalrino.worldseedplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrino.worldseedplugin.storage.WarpStorage;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Transform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTest {
    @TempDir
    Path dir;

    /** WarpStorage: trimmed, lower-cased names; sorted listings; empty worlds dropped; the count. */
    @Test
    void warpStorageNormalisesSortsAndDropsEmptyWorlds() throws Exception {
        // Must come before any other WarpStorage call; teleports.json is then written directly
        // inside dir.
        WarpStorage.initialize(dir);
        Transform here = new Transform(new Vector3d(1, 2, 3), new Rotation3f());
        for (String name : List.of(" Gamma ", "beta", "ALPHA")) {
            WarpStorage.set("w1", name, here, new Rotation3f());
        }
        WarpStorage.set("w0", "beta", here, new Rotation3f());
        assertTrue(WarpStorage.contains("w1", "  gamma"));
        assertEquals(List.of("alpha", "beta", "gamma"), WarpStorage.listWorld("w1").stream().map(WarpStorage.WarpEntry::name).toList());
        // listAll sorts by name and then by world, so beta in w0 comes before beta in w1.
        assertEquals(List.of("alpha:w1", "beta:w0", "beta:w1", "gamma:w1"),
                WarpStorage.listAll().stream().map(entry -> entry.name() + ":" + entry.worldName()).toList());
        assertEquals(4, WarpStorage.count());
        // delete returns true only when it removed an entry, so the second call finds nothing and
        // returns false.
        assertTrue(WarpStorage.delete("w0", "BETA "));
        assertFalse(WarpStorage.delete("w0", "beta"));
        // Removing w0's only warp drops that world from the saved file.
        assertFalse(Files.readString(dir.resolve("teleports.json")).contains("w0"));
        assertEquals(3, WarpStorage.count());
    }
}
