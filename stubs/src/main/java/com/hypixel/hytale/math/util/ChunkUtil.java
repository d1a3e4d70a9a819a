/*
 * Part of the stand-in Hytale server: stands in for Hytale's ChunkUtil. Chunks are 32 x 32 columns.
 */
package com.hypixel.hytale.math.util;

public final class ChunkUtil {
    private ChunkUtil() {
    }

    public static long indexChunkFromBlock(int x, int z) {
        return ((long) (x >> 5) << 32) | ((z >> 5) & 0xFFFFFFFFL);
    }

    public static int localCoordinate(int v) {
        return v & 31;
    }
}
