/*
 * Part of the stand-in Hytale server: stands in for the HytaleGenerator plugin's provider: a named world structure and a seed override. The stand-in gives it the plain hills, from the override seed when one is set.
 */
package com.hypixel.hytale.builtin.hytalegenerator.plugin;

import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.simple.StringCodec;
import com.hypixel.hytale.server.core.universe.world.worldgen.provider.IWorldGenProvider;

public class HandleProvider implements IWorldGenProvider {
    public static final BuilderCodec<HandleProvider> CODEC = BuilderCodec.builder(HandleProvider.class, HandleProvider::new)
            .addField(new KeyedCodec<>("WorldStructure", StringCodec.STRING), HandleProvider::setWorldStructureName, HandleProvider::getWorldStructureName)
            .addField(new KeyedCodec<>("SeedOverride", StringCodec.STRING), HandleProvider::setSeedOverride, HandleProvider::getSeedOverride)
            .build();

    private String worldStructureName = "Default";
    private String seedOverride;

    public String getWorldStructureName() {
        return worldStructureName;
    }

    public void setWorldStructureName(String worldStructureName) {
        this.worldStructureName = worldStructureName;
    }

    public String getSeedOverride() {
        return seedOverride;
    }

    public void setSeedOverride(String seedOverride) {
        this.seedOverride = seedOverride;
    }
}
