/*
 * Part of the stand-in Hytale server: stands in for Hytale's PlayerSkinComponent, the player's skin (here its name).
 */
package com.hypixel.hytale.server.core.modules.entity.player;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class PlayerSkinComponent {
    private static final ComponentType<EntityStore, PlayerSkinComponent> TYPE = new ComponentType<>();

    private final String playerSkin;

    public PlayerSkinComponent(String playerSkin) {
        this.playerSkin = playerSkin;
    }

    public static ComponentType<EntityStore, PlayerSkinComponent> getComponentType() {
        return TYPE;
    }

    public String getPlayerSkin() {
        return playerSkin;
    }

    /** Marks the skin to be sent to clients again; the stand-in's one client needs no resend. */
    public void setNetworkOutdated() {
    }
}
