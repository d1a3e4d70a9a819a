/*
 * Part of the stand-in Hytale server: stands in for Hytale's Model, a model asset at a scale.
 */
package com.hypixel.hytale.server.core.asset.type.model.config;

public class Model {
    private final ModelAsset asset;
    private final float scale;

    private Model(ModelAsset asset, float scale) {
        this.asset = asset;
        this.scale = scale;
    }

    public static Model createScaledModel(ModelAsset asset, float scale) {
        return new Model(asset, scale);
    }

    @Override
    public String toString() {
        return scale == 1.0f ? asset.getId() : asset.getId() + " x" + scale;
    }
}
