/*
 * Part of the stand-in Hytale server: stands in for Hytale's CommandBuffer, handed to a system's tick;
 * the stand-in only gives access to the store's owner.
 */
package com.hypixel.hytale.component;

public class CommandBuffer<S> {
    private final Store<S> store;

    public CommandBuffer(Store<S> store) {
        this.store = store;
    }

    public S getExternalData() {
        return store.getExternalData();
    }
}
