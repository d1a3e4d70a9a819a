/*
 * Part of the stand-in Hytale server: stands in for Hytale's Dummy world generator; the stand-in gives it the same plain hills as the default.
 */
package com.hypixel.hytale.server.core.universe.world.worldgen.provider;

import com.hypixel.hytale.codec.builder.BuilderCodec;

public class DummyWorldGenProvider implements IWorldGenProvider {
    public static final BuilderCodec<DummyWorldGenProvider> CODEC = BuilderCodec.builder(DummyWorldGenProvider.class, DummyWorldGenProvider::new).build();
}
