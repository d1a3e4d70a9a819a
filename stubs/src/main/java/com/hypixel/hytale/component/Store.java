/*
 * Part of the stand-in Hytale server: stands in for Hytale's Store, the entities of one world (or its
 * chunks) with their components, plus the data of whoever owns it.
 */
package com.hypixel.hytale.component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Store<S> {
    private final S externalData;
    private final List<Ref<S>> refs = new CopyOnWriteArrayList<>();

    public Store(S externalData) {
        this.externalData = externalData;
    }

    public S getExternalData() {
        return externalData;
    }

    public Ref<S> addEntity(Holder<S> holder) {
        Ref<S> ref = new Ref<>(this, holder);
        refs.add(ref);
        return ref;
    }

    /** Takes the entity out of this store; its ref stops being valid and its components are returned. */
    public Holder<S> removeEntity(Ref<S> ref) {
        refs.remove(ref);
        ref.invalidate();
        return ref.holder;
    }

    public Holder<S> getHolder(Ref<S> ref) {
        return ref.holder;
    }

    public List<Ref<S>> getRefs() {
        return refs;
    }

    public <T> T getComponent(Ref<S> ref, ComponentType<S, T> type) {
        return ref.holder.getComponent(type);
    }

    public <T> void addComponent(Ref<S> ref, ComponentType<S, T> type, T component) {
        ref.holder.putComponent(type, component);
    }

    public <T> void putComponent(Ref<S> ref, ComponentType<S, T> type, T component) {
        ref.holder.putComponent(type, component);
    }

    public <T> T removeComponent(Ref<S> ref, ComponentType<S, T> type) {
        return ref.holder.removeComponent(type);
    }
}
