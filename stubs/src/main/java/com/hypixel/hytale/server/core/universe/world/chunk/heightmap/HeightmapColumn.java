/*
 * Part of the stand-in Hytale server: stands in for Hytale's HeightmapColumn component of a chunk: the highest solid y of each column (-1 where there is none).
 */
package com.hypixel.hytale.server.core.universe.world.chunk.heightmap;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.standin.Terrain;

public class HeightmapColumn {
    private static final ComponentType<ChunkStore, HeightmapColumn> TYPE = new ComponentType<>();

    private final Terrain terrain;
    private final int baseX;
    private final int baseZ;

    public HeightmapColumn(Terrain terrain, int baseX, int baseZ) {
        this.terrain = terrain;
        this.baseX = baseX;
        this.baseZ = baseZ;
    }

    public static ComponentType<ChunkStore, HeightmapColumn> getComponentType() {
        return TYPE;
    }

    public int getHeight(int localX, int localZ) {
        return terrain.height(baseX + localX, baseZ + localZ);
    }
}
