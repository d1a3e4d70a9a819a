/*
 * Part of the stand-in Hytale server: stands in for Hytale's ArgTypes: a plain string, and a loaded
 * world by name.
 */
package com.hypixel.hytale.server.core.command.system.arguments.types;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.command.system.ParseResult;
import com.hypixel.hytale.server.core.command.system.suggestion.SuggestionResult;
import com.hypixel.hytale.server.core.command.system.suggestion.SuggestionUtil;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;

public final class ArgTypes {
    public static final SingleArgumentType<String> STRING = new SingleArgumentType<>("String", "Any text") {
        @Override
        public String parse(String input, ParseResult parseResult) {
            return input;
        }
    };

    public static final SingleArgumentType<World> WORLD = new SingleArgumentType<>("World", "The name of a loaded world") {
        @Override
        public World parse(String input, ParseResult parseResult) {
            World world = Universe.get().getWorld(input);
            if (world == null) {
                parseResult.fail(Message.raw("World \"" + input + "\" not found."));
            }
            return world;
        }

        @Override
        public void suggest(CommandSender sender, String textAlreadyEntered, int numParametersTyped, SuggestionResult result) {
            SuggestionUtil.suggestFiltered(Universe.get().getWorlds().keySet(), textAlreadyEntered, result);
        }

        @Override
        public int getSuggestionValueCount() {
            return Universe.get().getWorlds().size();
        }
    };

    private ArgTypes() {
    }
}
