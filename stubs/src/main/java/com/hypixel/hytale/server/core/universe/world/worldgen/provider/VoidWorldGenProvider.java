/*
 * Part of the stand-in Hytale server: stands in for Hytale's Void world generator: no blocks at all.
 */
package com.hypixel.hytale.server.core.universe.world.worldgen.provider;

import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.simple.StringCodec;

public class VoidWorldGenProvider implements IWorldGenProvider {
    public static final BuilderCodec<VoidWorldGenProvider> CODEC = BuilderCodec.builder(VoidWorldGenProvider.class, VoidWorldGenProvider::new)
            .addField(new KeyedCodec<>("Tint", StringCodec.STRING), (provider, value) -> provider.tint = value, provider -> provider.tint)
            .addField(new KeyedCodec<>("Environment", StringCodec.STRING), (provider, value) -> provider.environment = value, provider -> provider.environment)
            .build();

    private String tint;
    private String environment = "Default";

    public VoidWorldGenProvider() {
    }

    public VoidWorldGenProvider(String tint, String environment) {
        this.tint = tint;
        this.environment = environment;
    }
}
