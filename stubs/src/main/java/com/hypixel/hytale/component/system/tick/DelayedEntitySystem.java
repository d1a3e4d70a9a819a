/*
 * Part of the stand-in Hytale server: stands in for Hytale's DelayedEntitySystem, a system that ticks
 * every matching entity once per interval.
 */
package com.hypixel.hytale.component.system.tick;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;

public abstract class DelayedEntitySystem<S> {
    private final float intervalSeconds;

    protected DelayedEntitySystem(float intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    public float getIntervalSeconds() {
        return intervalSeconds;
    }

    public abstract void tick(float deltaSeconds, int index, ArchetypeChunk<S> archetypeChunk, Store<S> store,
                              CommandBuffer<S> commandBuffer);

    public abstract Query<S> getQuery();
}
