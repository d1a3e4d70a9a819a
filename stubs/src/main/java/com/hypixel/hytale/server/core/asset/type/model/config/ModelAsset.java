/*
 * Part of the stand-in Hytale server: stands in for Hytale's ModelAsset: the models Player and Player_Invisible.
 */
package com.hypixel.hytale.server.core.asset.type.model.config;

import com.hypixel.hytale.assetstore.AssetMap;

import java.util.Map;

public class ModelAsset {
    private static final AssetMap<String, ModelAsset> ASSET_MAP = new AssetMap<>(Map.of(
            "Player", new ModelAsset("Player"),
            "Player_Invisible", new ModelAsset("Player_Invisible")));

    private final String id;

    private ModelAsset(String id) {
        this.id = id;
    }

    public static AssetMap<String, ModelAsset> getAssetMap() {
        return ASSET_MAP;
    }

    public String getId() {
        return id;
    }
}
