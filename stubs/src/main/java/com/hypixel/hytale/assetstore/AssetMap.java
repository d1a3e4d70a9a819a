/*
 * Part of the stand-in Hytale server: stands in for Hytale's asset maps, the loaded assets of one type by key.
 */
package com.hypixel.hytale.assetstore;

import java.util.Map;

public class AssetMap<K, T> {
    private final Map<K, T> assets;

    public AssetMap(Map<K, T> assets) {
        this.assets = Map.copyOf(assets);
    }

    public T getAsset(K key) {
        return assets.get(key);
    }
}
