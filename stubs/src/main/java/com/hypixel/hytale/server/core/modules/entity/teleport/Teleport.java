/*
 * Part of the stand-in Hytale server: stands in for Hytale's Teleport component; the world applies it on its next tick and removes it.
 */
package com.hypixel.hytale.server.core.modules.entity.teleport;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

public class Teleport {
    private static final ComponentType<EntityStore, Teleport> TYPE = new ComponentType<>();

    private final World world;
    private final Vector3d position;
    private final Rotation3f rotation;
    private Rotation3f headRotation;

    /** A teleport within the entity's own world. */
    public Teleport(Vector3d position, Rotation3f rotation) {
        this(null, position, rotation);
    }

    public Teleport(World world, Vector3d position, Rotation3f rotation) {
        this.world = world;
        this.position = new Vector3d(position);
        this.rotation = new Rotation3f(rotation);
    }

    public static ComponentType<EntityStore, Teleport> getComponentType() {
        return TYPE;
    }

    public static Teleport createForPlayer(World world, Transform transform) {
        return new Teleport(world, transform.getPosition(), transform.getRotation())
                .setHeadRotation(transform.getRotation());
    }

    public Teleport setHeadRotation(Rotation3f headRotation) {
        this.headRotation = new Rotation3f(headRotation);
        return this;
    }

    /** The target world, or null for the entity's own world. */
    public World getWorld() {
        return world;
    }

    public Vector3d getPosition() {
        return position;
    }

    public Rotation3f getRotation() {
        return rotation;
    }

    /** The head rotation to set, or null to keep the current one. */
    public Rotation3f getHeadRotation() {
        return headRotation;
    }
}
