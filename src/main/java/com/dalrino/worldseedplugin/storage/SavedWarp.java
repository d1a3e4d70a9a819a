/*
 * Stores a warp's position with body rotation and a separate head rotation, copying both on
 * construction and on clone, and defines the codec that persists them.
 */
package com.dalrino.worldseedplugin.storage;

import com.dalrino.worldseedplugin.codec.BetterCodecBuilder;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Transform;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

public final class SavedWarp {
    public static final BuilderCodec<SavedWarp> CODEC = BetterCodecBuilder.builder(SavedWarp.class, SavedWarp::new)
            .withTransform("Transform", (warp, value) -> warp.transform = value,
                    warp -> warp.transform, "Saved position and body rotation")
            .with("HeadRotation", Rotation3f.CODEC, (warp, value) -> warp.headRotation = value,
                    warp -> warp.headRotation, "Saved head rotation")
            .build();

    /**
     * Defaults are a zero vector and default rotations, which is what the no-argument constructor
     * used by the codec starts from.
     */
    private Transform transform = new Transform(new Vector3d(), new Rotation3f());
    private Rotation3f headRotation = new Rotation3f();

    public SavedWarp() {
    }

    public SavedWarp(@Nonnull Transform transform, @Nonnull Rotation3f headRotation) {
        // Copies the arguments, so the warp shares no mutable objects with the caller.
        this.transform = transform.clone();
        this.headRotation = new Rotation3f(headRotation);
    }

    @Nonnull
    public Transform getTransform() {
        // Getters return the stored objects themselves, not copies.
        return transform;
    }

    @Nonnull
    public Rotation3f getHeadRotation() {
        return headRotation;
    }

    @Override
    @Nonnull
    public SavedWarp clone() {
        return new SavedWarp(transform, headRotation);
    }
}
