/*
 * Part of the stand-in Hytale server: stands in for Hytale's EventData: the keys an event sends. A key that starts with "@" carries the value of the element property it names when the event fires; any other key its literal text.
 */
package com.hypixel.hytale.server.core.ui.builder;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventData {
    private final Map<String, String> entries = new LinkedHashMap<>();

    public static EventData of(String key, String value) {
        return new EventData().append(key, value);
    }

    public EventData append(String key, String value) {
        entries.put(key, value);
        return this;
    }

    public Map<String, String> getEntries() {
        return entries;
    }
}
