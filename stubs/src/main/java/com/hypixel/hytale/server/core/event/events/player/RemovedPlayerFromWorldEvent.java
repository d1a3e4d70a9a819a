/*
 * Part of the stand-in Hytale server: stands in for Hytale's RemovedPlayerFromWorldEvent, fired when a player's entity leaves a world.
 */
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class RemovedPlayerFromWorldEvent {
    private final Holder<EntityStore> holder;
    private final World world;

    public RemovedPlayerFromWorldEvent(Holder<EntityStore> holder, World world) {
        this.holder = holder;
        this.world = world;
    }

    public Holder<EntityStore> getHolder() {
        return holder;
    }

    public World getWorld() {
        return world;
    }
}
