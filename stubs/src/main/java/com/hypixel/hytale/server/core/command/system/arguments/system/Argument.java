/*
 * Part of the stand-in Hytale server: a command's declared argument (name, description, type); the
 * common part of Hytale's RequiredArg and OptionalArg.
 */
package com.hypixel.hytale.server.core.command.system.arguments.system;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.types.SingleArgumentType;

public abstract class Argument<T> {
    private final String name;
    private final SingleArgumentType<T> type;

    protected Argument(String name, String description, SingleArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public SingleArgumentType<T> getType() {
        return type;
    }

    public T get(CommandContext context) {
        return context.get(this);
    }
}
