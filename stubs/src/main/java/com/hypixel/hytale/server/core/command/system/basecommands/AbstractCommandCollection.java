/*
 * Part of the stand-in Hytale server: stands in for Hytale's AbstractCommandCollection, a command that
 * groups subcommands; run alone, it lists them.
 */
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;

import java.util.concurrent.CompletableFuture;

public abstract class AbstractCommandCollection extends AbstractCommand {
    protected AbstractCommandCollection(String name, String description) {
        super(name, description);
    }

    @Override
    public CompletableFuture<Void> run(CommandContext context) {
        context.sendMessage(Message.raw(getFullName() + ": " + getDescription()));
        for (AbstractCommand command : getSubCommands()) {
            context.sendMessage(Message.raw("  " + command.getFullName() + " - " + command.getDescription()));
        }
        return CompletableFuture.completedFuture(null);
    }
}
