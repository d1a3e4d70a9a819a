/*
 * Part of the stand-in Hytale server: the plain terrain of a world, computed from its generator and
 * seed rather than stored. Hytale, Dummy, CubicTest and HytaleGenerator: Rock_Stone from y 0 up to a surface h =
 * 60 + (hash(seed, x >> 4, z >> 4) mod 12) of Soil_Grass, Water above it up to y 64. Flat: its layers.
 * Void: nothing.
 */
package com.hypixel.hytale.standin;

import com.hypixel.hytale.builtin.hytalegenerator.plugin.HandleProvider;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.WorldConfig;
import com.hypixel.hytale.server.core.universe.world.worldgen.provider.FlatWorldGenProvider;
import com.hypixel.hytale.server.core.universe.world.worldgen.provider.IWorldGenProvider;
import com.hypixel.hytale.server.core.universe.world.worldgen.provider.VoidWorldGenProvider;

public final class Terrain {
    private static final int HEIGHT = 320;
    private static final int WATER_LEVEL = 64;
    private static final int ROCK = BlockType.indexOf("Rock_Stone");
    private static final int GRASS = BlockType.indexOf("Soil_Grass");
    private static final int WATER = 1;

    private final IWorldGenProvider provider;
    private final long seed;

    private Terrain(IWorldGenProvider provider, long seed) {
        this.provider = provider;
        this.seed = seed;
    }

    public static Terrain of(World world) {
        WorldConfig config = world.getWorldConfig();
        IWorldGenProvider provider = config.getWorldGenProvider();
        long seed = config.getSeed();
        if (provider instanceof HandleProvider handle && handle.getSeedOverride() != null) {
            seed = Long.parseLong(handle.getSeedOverride());
        }
        return new Terrain(provider, seed);
    }

    public int block(int x, int y, int z) {
        if (y < 0 || y >= HEIGHT || provider instanceof VoidWorldGenProvider) {
            return 0;
        }
        if (provider instanceof FlatWorldGenProvider flat) {
            for (FlatWorldGenProvider.Layer layer : flat.getLayers()) {
                if (layer.from() <= y && y < layer.to()) {
                    return BlockType.indexOf(layer.blockType());
                }
            }
            return 0;
        }
        int surface = hillHeight(x, z);
        return y < surface ? ROCK : y == surface ? GRASS : 0;
    }

    public int fluid(int x, int y, int z) {
        if (provider instanceof VoidWorldGenProvider || provider instanceof FlatWorldGenProvider) {
            return 0;
        }
        return y > hillHeight(x, z) && y <= WATER_LEVEL ? WATER : 0;
    }

    /** The highest y holding a block that is not Empty, or -1. */
    public int height(int x, int z) {
        for (int y = HEIGHT - 1; y >= 0; y--) {
            if (block(x, y, z) != 0) {
                return y;
            }
        }
        return -1;
    }

    private int hillHeight(int x, int z) {
        long hash = seed ^ ((x >> 4) * 0x9E3779B97F4A7C15L) ^ ((z >> 4) * 0xC2B2AE3D27D4EB4FL);
        hash = (hash ^ (hash >>> 33)) * 0xFF51AFD7ED558CCDL;
        hash ^= hash >>> 33;
        return 60 + (int) Math.floorMod(hash, 12L);
    }
}
