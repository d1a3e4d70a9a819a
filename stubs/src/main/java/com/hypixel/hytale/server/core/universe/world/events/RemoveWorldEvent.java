/*
 * Part of the stand-in Hytale server: stands in for Hytale's RemoveWorldEvent, fired when a world is
 * removed from the universe.
 */
package com.hypixel.hytale.server.core.universe.world.events;

import com.hypixel.hytale.server.core.universe.world.World;

public class RemoveWorldEvent {
    public enum RemovalReason {
        GENERAL
    }

    private final World world;
    private final RemovalReason removalReason;

    public RemoveWorldEvent(World world, RemovalReason removalReason) {
        this.world = world;
        this.removalReason = removalReason;
    }

    public World getWorld() {
        return world;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }
}
