/*
 * Part of the stand-in Hytale server: stands in for Hytale's CosmeticsModule, which builds a player's model from their skin. Every skin gives the Player model here.
 */
package com.hypixel.hytale.server.core.cosmetics;

import com.hypixel.hytale.server.core.asset.type.model.config.Model;
import com.hypixel.hytale.server.core.asset.type.model.config.ModelAsset;

public class CosmeticsModule {
    private static final CosmeticsModule INSTANCE = new CosmeticsModule();

    public static CosmeticsModule get() {
        return INSTANCE;
    }

    public Model createModel(String playerSkin) {
        return Model.createScaledModel(ModelAsset.getAssetMap().getAsset("Player"), 1.0f);
    }
}
