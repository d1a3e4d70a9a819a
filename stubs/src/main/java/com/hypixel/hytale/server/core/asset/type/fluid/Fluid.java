/*
 * Part of the stand-in Hytale server: stands in for Hytale's Fluid assets: 0 Fluid.EMPTY, 1 Water.
 */
package com.hypixel.hytale.server.core.asset.type.fluid;

import com.hypixel.hytale.assetstore.AssetMap;

import java.util.Map;

public class Fluid {
    public static final Fluid EMPTY = new Fluid();
    private static final AssetMap<Integer, Fluid> ASSET_MAP = new AssetMap<>(Map.of(0, EMPTY, 1, new Fluid()));

    private Fluid() {
    }

    public static AssetMap<Integer, Fluid> getAssetMap() {
        return ASSET_MAP;
    }
}
