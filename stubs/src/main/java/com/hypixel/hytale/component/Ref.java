/*
 * Part of the stand-in Hytale server: stands in for Hytale's Ref, a handle to one entity in a store.
 * It stops being valid when the entity leaves the store.
 */
package com.hypixel.hytale.component;

public class Ref<S> {
    private final Store<S> store;
    final Holder<S> holder;
    private volatile boolean valid = true;

    Ref(Store<S> store, Holder<S> holder) {
        this.store = store;
        this.holder = holder;
    }

    public boolean isValid() {
        return valid;
    }

    public Store<S> getStore() {
        return store;
    }

    void invalidate() {
        valid = false;
    }
}
