/*
 * Part of the stand-in Hytale server: stands in for Hytale's registry of entity systems; every world
 * runs the systems registered here.
 */
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComponentRegistry<S> {
    private final List<DelayedEntitySystem<S>> systems = new CopyOnWriteArrayList<>();

    public void registerSystem(DelayedEntitySystem<S> system) {
        systems.add(system);
    }

    public List<DelayedEntitySystem<S>> getSystems() {
        return systems;
    }
}
