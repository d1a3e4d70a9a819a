/*
 * Part of the stand-in Hytale server: stands in for Hytale's Holder, the components of one entity
 * outside any store (for example while it moves between worlds).
 */
package com.hypixel.hytale.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Holder<S> {
    private final Map<ComponentType<S, ?>, Object> components = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getComponent(ComponentType<S, T> type) {
        return (T) components.get(type);
    }

    public <T> void putComponent(ComponentType<S, T> type, T component) {
        components.put(type, component);
    }

    @SuppressWarnings("unchecked")
    public <T> T removeComponent(ComponentType<S, T> type) {
        return (T) components.remove(type);
    }

    public boolean has(ComponentType<S, ?> type) {
        return components.containsKey(type);
    }
}
