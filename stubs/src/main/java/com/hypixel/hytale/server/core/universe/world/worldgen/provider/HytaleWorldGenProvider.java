/*
 * Part of the stand-in Hytale server: stands in for Hytale's default world generator; the stand-in's plain hills come from the seed (see standin.Terrain).
 */
package com.hypixel.hytale.server.core.universe.world.worldgen.provider;

import com.hypixel.hytale.codec.builder.BuilderCodec;

public class HytaleWorldGenProvider implements IWorldGenProvider {
    public static final BuilderCodec<HytaleWorldGenProvider> CODEC = BuilderCodec.builder(HytaleWorldGenProvider.class, HytaleWorldGenProvider::new).build();
}
