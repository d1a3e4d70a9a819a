/*
 * Part of the stand-in Hytale server: the console, read one line at a time. "/..." is a chat command
 * of the player; "complete <command>" prints the suggestions for its last token; "page" prints the
 * open page; "click <selector>" and "type <selector> <text>" act on it; "me" prints where the player
 * is; "sleep <seconds>" waits; "quit" stops the server. Each line's work on a world thread, and a
 * Teleport it leaves pending, is waited for before the next line is read.
 */
package com.hypixel.hytale.standin;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.ModelComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public final class Console {
    private final HytaleServer server;

    public Console(HytaleServer server) {
        this.server = server;
    }

    public void run(BufferedReader input) throws Exception {
        String line;
        while ((line = input.readLine()) != null && handle(line)) {
            // each line is handled in the condition
        }
        server.shutdown();
    }

    /** Handles one line; false on quit. */
    public boolean handle(String line) throws Exception {
        String text = line.trim();
        String[] words = text.split(" +", 2);
        String rest = words.length > 1 ? words[1] : "";
        PlayerRef player = server.getPlayer();
        switch (words[0]) {
            case "" -> {
            }
            case "quit" -> {
                return false;
            }
            case "complete" -> Out.print("suggestions", String.join(", ", server.getCommandManager().complete(player, rest)));
            case "page" -> pages().describe().forEach(description -> Out.print("page", description));
            case "click" -> {
                await(pages().fire(rest, CustomUIEventBindingType.Activating, null));
                settle();
            }
            case "type" -> {
                String[] parts = rest.split(" ");
                int selectorParts = (int) Arrays.stream(parts).takeWhile(part -> part.startsWith("#")).count();
                String selector = String.join(" ", Arrays.copyOfRange(parts, 0, selectorParts));
                String value = String.join(" ", Arrays.copyOfRange(parts, selectorParts, parts.length));
                await(pages().fire(selector, CustomUIEventBindingType.ValueChanged, value));
            }
            case "me" -> await(onPlayerWorld(this::printMe));
            case "sleep" -> Thread.sleep((long) (Double.parseDouble(rest) * 1000));
            default -> {
                if (text.startsWith("/")) {
                    await(server.getCommandManager().dispatch(player, text));
                    settle();
                } else {
                    Out.print("console", "unknown input: " + text);
                }
            }
        }
        return true;
    }

    private PageManager pages() throws InterruptedException {
        Ref<EntityStore> ref = server.awaitPlayerReference();
        return ref.getStore().getComponent(ref, Player.getComponentType()).getPageManager();
    }

    /**
     * Waits for the work queued on the player's world so far, then for a pending Teleport to have put
     * the player in its target world. The check runs on the world thread, between its ticks.
     */
    private void settle() throws InterruptedException {
        boolean[] pending = {true};
        for (int tries = 0; pending[0] && tries < 500; tries++) {
            if (tries > 0) {
                Thread.sleep(10);
            }
            await(onPlayerWorld(() -> {
                Ref<EntityStore> ref = server.getPlayer().getReference();
                pending[0] = !ref.isValid() || ref.getStore().getComponent(ref, Teleport.getComponentType()) != null;
            }));
        }
    }

    /** Runs the task on the player's world thread after the work queued there so far. */
    private CompletableFuture<Void> onPlayerWorld(Runnable task) throws InterruptedException {
        for (int tries = 0; ; tries++) {
            World world = server.awaitPlayerReference().getStore().getExternalData().getWorld();
            try {
                return CompletableFuture.runAsync(task, world);
            } catch (RejectedExecutionException stopping) {
                // The world is being removed; its last task moves the player out.
                if (tries > 200) {
                    throw stopping;
                }
                Thread.sleep(10);
            }
        }
    }

    private void printMe() {
        Ref<EntityStore> ref = server.getPlayer().getReference();
        Store<EntityStore> store = ref.getStore();
        TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
        Out.print("me", "world=%s position=(%.2f, %.2f, %.2f) rotation=%s head=%s model=%s".formatted(
                store.getExternalData().getWorld().getName(),
                transform.getPosition().x, transform.getPosition().y, transform.getPosition().z,
                transform.getRotation(),
                store.getComponent(ref, HeadRotation.getComponentType()).getRotation(),
                store.getComponent(ref, ModelComponent.getComponentType()).getModel()));
    }

    private static void await(CompletableFuture<Void> future) {
        try {
            future.get(60, TimeUnit.SECONDS);
        } catch (Exception exception) {
            Out.print("WARNING", "[Console] " + exception);
        }
    }
}
