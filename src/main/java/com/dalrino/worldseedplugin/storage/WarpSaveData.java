/*
 * Holds every saved warp as a map from world name to a map from warp name to SavedWarp, plus the
 * codec that persists this as nested maps.
 */
package com.dalrino.worldseedplugin.storage;

import com.dalrino.worldseedplugin.codec.BetterCodecBuilder;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

public final class WarpSaveData {
    /**
     * Decoding merges into the existing map; encoding snapshots only the outer map, so the inner
     * per-world maps go to the codec as they are.
     */
    public static final BuilderCodec<WarpSaveData> CODEC = BetterCodecBuilder.builder(WarpSaveData.class, WarpSaveData::new)
            .with(
                    "Teleports",
                    new MapCodec<>(new MapCodec<>(SavedWarp.CODEC, ConcurrentHashMap::new, false), ConcurrentHashMap::new, false),
                    (data, value) -> data.warps.putAll(value),
                    data -> new ConcurrentHashMap<>(data.warps),
                    "Saved warps grouped by world and name")
            .build();

    private final Map<String, Map<String, SavedWarp>> warps = new ConcurrentHashMap<>();

    @Nonnull
    public Map<String, Map<String, SavedWarp>> getWarps() {
        return warps;
    }
}
