/*
 * Part of the stand-in Hytale server: stands in for Hytale's HeadRotation component.
 */
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class HeadRotation {
    private static final ComponentType<EntityStore, HeadRotation> TYPE = new ComponentType<>();

    private Rotation3f rotation;

    public HeadRotation(Rotation3f rotation) {
        this.rotation = new Rotation3f(rotation);
    }

    public static ComponentType<EntityStore, HeadRotation> getComponentType() {
        return TYPE;
    }

    public Rotation3f getRotation() {
        return rotation;
    }

    public void setRotation(Rotation3f rotation) {
        this.rotation = new Rotation3f(rotation);
    }
}
