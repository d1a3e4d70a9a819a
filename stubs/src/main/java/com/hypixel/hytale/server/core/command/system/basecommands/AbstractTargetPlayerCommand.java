/*
 * Part of the stand-in Hytale server: stands in for Hytale's AbstractTargetPlayerCommand, a command on
 * a target player: "--player <name>", the sender by default. It executes on the target's world thread.
 */
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.CompletableFuture;

public abstract class AbstractTargetPlayerCommand extends AbstractCommand {
    private final OptionalArg<String> playerArg = withOptionalArg("player", "The target player", ArgTypes.STRING);

    protected AbstractTargetPlayerCommand(String name, String description) {
        super(name, description);
    }

    protected abstract void execute(CommandContext context, Ref<EntityStore> sourceRef, Ref<EntityStore> targetRef,
                                    PlayerRef targetPlayerRef, World targetPlayerWorld, Store<EntityStore> targetStore);

    @Override
    public CompletableFuture<Void> run(CommandContext context) {
        PlayerRef sender = context.sender() instanceof PlayerRef playerRef ? playerRef : null;
        String targetName = playerArg.provided(context) ? playerArg.get(context) : null;
        PlayerRef target = targetName == null ? sender : Universe.get().getPlayers().stream()
                .filter(playerRef -> playerRef.getUsername().equalsIgnoreCase(targetName))
                .findFirst().orElse(null);
        if (target == null) {
            context.sendMessage(Message.raw("Player \"" + targetName + "\" not found."));
            return CompletableFuture.completedFuture(null);
        }
        Ref<EntityStore> sourceRef = sender == null ? null : sender.getReference();
        Ref<EntityStore> targetRef = target.getReference();
        World world = targetRef.getStore().getExternalData().getWorld();
        return CompletableFuture.runAsync(() -> execute(context, sourceRef, targetRef, target, world, targetRef.getStore()), world);
    }
}
