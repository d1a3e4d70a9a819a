/*
 * Part of the stand-in Hytale server: stands in for Hytale's CubicTest world generator; the stand-in gives it the same plain hills as the default.
 */
package com.hypixel.hytale.server.core.universe.world.worldgen.provider;

import com.hypixel.hytale.codec.builder.BuilderCodec;

public class CubicTestWorldGenProvider implements IWorldGenProvider {
    public static final BuilderCodec<CubicTestWorldGenProvider> CODEC = BuilderCodec.builder(CubicTestWorldGenProvider.class, CubicTestWorldGenProvider::new).build();
}
