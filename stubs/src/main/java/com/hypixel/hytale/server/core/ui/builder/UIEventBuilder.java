/*
 * Part of the stand-in Hytale server: stands in for Hytale's UIEventBuilder, the event bindings a page sends to the client.
 */
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;

import java.util.ArrayList;
import java.util.List;

public class UIEventBuilder {
    public record Binding(CustomUIEventBindingType type, String selector, EventData data) {
    }

    private final List<Binding> bindings = new ArrayList<>();

    public UIEventBuilder addEventBinding(CustomUIEventBindingType type, String selector, EventData data) {
        bindings.add(new Binding(type, selector, data));
        return this;
    }

    /** The stand-in's client does not lock its interface while an event is handled. */
    public UIEventBuilder addEventBinding(CustomUIEventBindingType type, String selector, EventData data, boolean locksInterface) {
        return addEventBinding(type, selector, data);
    }

    public List<Binding> getBindings() {
        return bindings;
    }
}
