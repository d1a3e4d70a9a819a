/*
 * Part of the stand-in Hytale server: stands in for Hytale's Player component, which holds the
 * player's page manager.
 */
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class Player {
    private static final ComponentType<EntityStore, Player> TYPE = new ComponentType<>();

    private final PageManager pageManager;

    public Player(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public static ComponentType<EntityStore, Player> getComponentType() {
        return TYPE;
    }

    public PageManager getPageManager() {
        return pageManager;
    }
}
