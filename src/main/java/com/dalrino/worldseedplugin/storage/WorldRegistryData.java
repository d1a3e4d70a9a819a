/*
 * Holds the in-memory world map, keyed by lowercased name, and the codec that maps it to the
 * "Worlds" field of the registry file. Decoding fills the existing map through putAll. Encoding
 * passes the codec a new ConcurrentHashMap built from the current entries.
 */
package com.dalrino.worldseedplugin.storage;

import com.dalrino.worldseedplugin.codec.BetterCodecBuilder;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

public final class WorldRegistryData {

    public static final BuilderCodec<WorldRegistryData> CODEC = BetterCodecBuilder.builder(
                    WorldRegistryData.class,
                    WorldRegistryData::new
            )
            .with(
                    "Worlds",
                    new MapCodec<>(WorldMetadata.CODEC, ConcurrentHashMap::new, false),
                    (data, value) -> data.worlds.putAll(value),
                    data -> new ConcurrentHashMap<>(data.worlds),
                    "Known worlds"
            )
            .build();

    /**
     * Final and returned directly by getWorlds, so WorldRegistry changes this map in place.
     */
    private final Map<String, WorldMetadata> worlds = new ConcurrentHashMap<>();

    @Nonnull
    public Map<String, WorldMetadata> getWorlds() {
        return worlds;
    }

}
