/*
 * Part of the stand-in Hytale server: stands in for Hytale's event registry. Events are delivered
 * synchronously, on the thread that fires them, to the global listeners of their exact class.
 */
package com.hypixel.hytale.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventRegistry {
    private final Map<Class<?>, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <E> void registerGlobal(Class<E> eventClass, Consumer<E> listener) {
        listeners.computeIfAbsent(eventClass, ignored -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) listener);
    }

    public void dispatch(Object event) {
        listeners.getOrDefault(event.getClass(), List.of()).forEach(listener -> listener.accept(event));
    }
}
