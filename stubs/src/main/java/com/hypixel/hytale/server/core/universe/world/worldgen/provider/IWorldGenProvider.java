/*
 * Part of the stand-in Hytale server: stands in for Hytale's world generator providers and their registry codec: Hytale (the default), Flat, Void, Dummy, CubicTest and HytaleGenerator.
 */
package com.hypixel.hytale.server.core.universe.world.worldgen.provider;

import com.hypixel.hytale.builtin.hytalegenerator.plugin.HandleProvider;
import com.hypixel.hytale.codec.lookup.TypeRegistryCodec;

public interface IWorldGenProvider {
    TypeRegistryCodec<IWorldGenProvider> CODEC = new TypeRegistryCodec<IWorldGenProvider>("Hytale")
            .register("Hytale", HytaleWorldGenProvider.class, HytaleWorldGenProvider.CODEC)
            .register("Flat", FlatWorldGenProvider.class, FlatWorldGenProvider.CODEC)
            .register("Void", VoidWorldGenProvider.class, VoidWorldGenProvider.CODEC)
            .register("Dummy", DummyWorldGenProvider.class, DummyWorldGenProvider.CODEC)
            .register("CubicTest", CubicTestWorldGenProvider.class, CubicTestWorldGenProvider.CODEC)
            .register("HytaleGenerator", HandleProvider.class, HandleProvider.CODEC);
}
