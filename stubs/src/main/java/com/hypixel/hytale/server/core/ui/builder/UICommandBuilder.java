/*
 * Part of the stand-in Hytale server: stands in for Hytale's UICommandBuilder, the changes a page sends to the client's element tree.
 */
package com.hypixel.hytale.server.core.ui.builder;

import java.util.ArrayList;
import java.util.List;

public class UICommandBuilder {
    /** One change: "append" a document (into the element a selector names, if any), "set" or "clear". */
    public record Command(String action, String selector, Object value) {
    }

    private final List<Command> commands = new ArrayList<>();

    public UICommandBuilder append(String document) {
        commands.add(new Command("append", null, document));
        return this;
    }

    public UICommandBuilder append(String selector, String document) {
        commands.add(new Command("append", selector, document));
        return this;
    }

    public UICommandBuilder set(String selector, Object value) {
        commands.add(new Command("set", selector, value));
        return this;
    }

    public UICommandBuilder clear(String selector) {
        commands.add(new Command("clear", selector, null));
        return this;
    }

    public List<Command> getCommands() {
        return commands;
    }
}
