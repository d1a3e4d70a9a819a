/*
 * Part of the stand-in Hytale server: stands in for Hytale's CommandContext: who ran the command and
 * the values of its parsed arguments.
 */
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.arguments.system.Argument;

import java.util.Map;

public class CommandContext {
    private final CommandSender sender;
    private final Map<Argument<?>, Object> values;

    public CommandContext(CommandSender sender, Map<Argument<?>, Object> values) {
        this.sender = sender;
        this.values = values;
    }

    public CommandSender sender() {
        return sender;
    }

    public void sendMessage(Message message) {
        sender.sendMessage(message);
    }

    public boolean has(Argument<?> argument) {
        return values.containsKey(argument);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Argument<T> argument) {
        return (T) values.get(argument);
    }
}
