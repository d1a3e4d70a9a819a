/*
 * Holds one player's last saved position in each world, keyed by world name, plus the codec that
 * reads and writes it; the storage class keeps one cached instance per player.
 */
package com.dalrino.worldseedplugin.storage;

import com.dalrino.worldseedplugin.codec.BetterCodecBuilder;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.map.MapCodec;
import com.hypixel.hytale.math.vector.Transform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

public class PlayerSaveData {
    /**
     * Decoding merges the read map into the existing field with putAll, while encoding gives the
     * codec a fresh ConcurrentHashMap snapshot rather than the live map.
     */
    public static final BuilderCodec<PlayerSaveData> CODEC = BetterCodecBuilder.builder(PlayerSaveData.class, PlayerSaveData::new)
            .with("PerWorldPositions", new MapCodec<>(Transform.CODEC, ConcurrentHashMap::new, false),
                    (playerSaveData, worldTransforms) -> playerSaveData.perWorldPositions.putAll(worldTransforms),
                    playerSaveData -> new ConcurrentHashMap<>(playerSaveData.perWorldPositions),
                    "Last saved position per world")
            .build();

    private final Map<String, Transform> perWorldPositions = new ConcurrentHashMap<>();

    @Nonnull
    public Map<String, Transform> getPerWorldPositions() {
        return perWorldPositions;
    }
}
