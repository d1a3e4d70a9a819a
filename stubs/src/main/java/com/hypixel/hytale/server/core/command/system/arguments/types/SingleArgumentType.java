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

    /** The stand-in shows neither the usage text nor the examples. */
    protected SingleArgumentType(String name, String usage, String... examples) {
        this.name = name;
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
}
