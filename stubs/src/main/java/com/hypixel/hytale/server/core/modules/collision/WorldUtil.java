/*
 * Part of the stand-in Hytale server: stands in for Hytale's collision WorldUtil.
 */
package com.hypixel.hytale.server.core.modules.collision;

import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.standin.Terrain;

public final class WorldUtil {
    private WorldUtil() {
    }

    public static int getFluidIdAtPosition(ChunkStore chunkStore, int x, int y, int z) {
        return Terrain.of(chunkStore.getWorld()).fluid(x, y, z);
    }
}
