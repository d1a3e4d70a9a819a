/*
 * Part of the stand-in Hytale server: stands in for Hytale's AddWorldEvent, fired when a world is
 * added to the universe.
 */
package com.hypixel.hytale.server.core.universe.world.events;

import com.hypixel.hytale.server.core.universe.world.World;

public class AddWorldEvent {
    private final World world;

    public AddWorldEvent(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
