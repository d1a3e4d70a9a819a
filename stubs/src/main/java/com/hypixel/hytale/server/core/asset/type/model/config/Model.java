/*
 * Part of the stand-in Hytale server: stands in for Hytale's Model, a model asset at a scale.
 */
package com.hypixel.hytale.server.core.asset.type.model.config;

public class Model {
    private final ModelAsset asset;

    private Model(ModelAsset asset) {
        this.asset = asset;
    }

    /** The stand-in keeps no scale. */
    public static Model createScaledModel(ModelAsset asset, float scale) {
        return new Model(asset);
    }

    @Override
    public String toString() {
        return asset.getId();
    }
}
