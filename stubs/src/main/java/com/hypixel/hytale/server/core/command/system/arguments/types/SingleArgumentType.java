/*
 * Part of the stand-in Hytale server: stands in for Hytale's SingleArgumentType, which parses one
 * token and may suggest values for it. Its suggestion type id is its name.
 */
package com.hypixel.hytale.server.core.command.system.arguments.types;

import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.command.system.ParseResult;
import com.hypixel.hytale.server.core.command.system.suggestion.SuggestionResult;

public abstract class SingleArgumentType<T> {
    private final String name;
    private final String usage;
    private final String[] examples;

    protected SingleArgumentType(String name, String usage, String... examples) {
        this.name = name;
        this.usage = usage;
        this.examples = examples;
    }

    public abstract T parse(String input, ParseResult parseResult);

    public void suggest(CommandSender sender, String textAlreadyEntered, int numParametersTyped, SuggestionResult result) {
    }

    /** How many values suggest may offer; 0 when it offers none. */
    public int getSuggestionValueCount() {
        return 0;
    }

    public String getSuggestionTypeId() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public String[] getExamples() {
        return examples;
    }
}
