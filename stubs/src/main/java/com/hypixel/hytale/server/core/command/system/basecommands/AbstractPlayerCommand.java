/*
 * Part of the stand-in Hytale server: stands in for Hytale's AbstractPlayerCommand, a command a player
 * runs; it executes on the thread of the player's world.
 */
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.CompletableFuture;

public abstract class AbstractPlayerCommand extends AbstractCommand {
    protected AbstractPlayerCommand(String name, String description) {
        super(name, description);
    }

    protected AbstractPlayerCommand(String description) {
        super(description);
    }

    protected abstract void execute(CommandContext context, Store<EntityStore> store, Ref<EntityStore> ref,
                                    PlayerRef playerRef, World world);

    @Override
    public CompletableFuture<Void> run(CommandContext context) {
        PlayerRef playerRef = (PlayerRef) context.sender();
        Ref<EntityStore> ref = playerRef.getReference();
        World world = ref.getStore().getExternalData().getWorld();
        return CompletableFuture.runAsync(() -> execute(context, ref.getStore(), ref, playerRef, world), world);
    }
}
