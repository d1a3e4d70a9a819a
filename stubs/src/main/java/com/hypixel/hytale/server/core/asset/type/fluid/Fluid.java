/*
 * Part of the stand-in Hytale server: stands in for Hytale's Fluid assets: 0 Fluid.EMPTY, 1 Water.
 */
package com.hypixel.hytale.server.core.asset.type.fluid;

import com.hypixel.hytale.assetstore.AssetMap;

import java.util.Map;

public class Fluid {
    public static final Fluid EMPTY = new Fluid("Empty");
    private static final AssetMap<Integer, Fluid> ASSET_MAP = new AssetMap<>(Map.of(0, EMPTY, 1, new Fluid("Water")));

    private final String id;

    private Fluid(String id) {
        this.id = id;
    }

    public static AssetMap<Integer, Fluid> getAssetMap() {
        return ASSET_MAP;
    }

    public String getId() {
        return id;
    }
}
