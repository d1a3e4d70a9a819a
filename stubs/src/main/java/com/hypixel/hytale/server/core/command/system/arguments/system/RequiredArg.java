/*
 * Part of the stand-in Hytale server: stands in for Hytale's RequiredArg, a positional argument.
 */
package com.hypixel.hytale.server.core.command.system.arguments.system;

import com.hypixel.hytale.server.core.command.system.arguments.types.SingleArgumentType;

public class RequiredArg<T> extends Argument<T> {
    public RequiredArg(String name, String description, SingleArgumentType<T> type) {
        super(name, description, type);
    }
}
