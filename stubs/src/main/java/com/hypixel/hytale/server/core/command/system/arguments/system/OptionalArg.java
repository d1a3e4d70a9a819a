/*
 * Part of the stand-in Hytale server: stands in for Hytale's OptionalArg, typed as "--name value".
 */
package com.hypixel.hytale.server.core.command.system.arguments.system;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.types.SingleArgumentType;

public class OptionalArg<T> extends Argument<T> {
    public OptionalArg(String name, String description, SingleArgumentType<T> type) {
        super(name, description, type);
    }

    public boolean provided(CommandContext context) {
        return context.has(this);
    }
}
