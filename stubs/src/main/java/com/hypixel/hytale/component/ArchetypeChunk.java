/*
 * Part of the stand-in Hytale server: stands in for Hytale's ArchetypeChunk, the entities a system
 * ticks over, addressed by index.
 */
package com.hypixel.hytale.component;

import java.util.List;

public class ArchetypeChunk<S> {
    private final List<Ref<S>> refs;

    public ArchetypeChunk(List<Ref<S>> refs) {
        this.refs = refs;
    }

    public int size() {
        return refs.size();
    }

    public <T> T getComponent(int index, ComponentType<S, T> type) {
        return refs.get(index).holder.getComponent(type);
    }
}
