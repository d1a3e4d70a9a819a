/*
 * Part of the stand-in Hytale server: stands in for Hytale's BlockSection component of a chunk section: the block id at a position.
 */
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.standin.Terrain;

public class BlockSection {
    private static final ComponentType<ChunkStore, BlockSection> TYPE = new ComponentType<>();

    private final Terrain terrain;

    public BlockSection(Terrain terrain) {
        this.terrain = terrain;
    }

    public static ComponentType<ChunkStore, BlockSection> getComponentType() {
        return TYPE;
    }

    public int get(int x, int y, int z) {
        return terrain.block(x, y, z);
    }
}
