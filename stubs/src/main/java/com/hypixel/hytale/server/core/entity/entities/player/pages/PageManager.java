/*
 * Part of the stand-in Hytale server: stands in for Hytale's PageManager together with the player's
 * UI client: it keeps the open page and the client's element tree, applies what the page sends, and
 * turns a click or typed text into the page's event on the player's world thread. Documents are read
 * from the asset packs at Common/UI/Custom/<document>.
 */
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.standin.AssetPacks;
import com.hypixel.hytale.standin.Out;
import com.hypixel.hytale.standin.UiElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bson.BsonDocument;
import org.bson.BsonString;

public class PageManager {
    private final PlayerRef playerRef;
    private InteractiveCustomUIPage<?> page;
    private UiElement tree;

    public PageManager(PlayerRef playerRef) {
        this.playerRef = playerRef;
    }

    public synchronized void openCustomPage(Ref<EntityStore> ref, Store<EntityStore> store, InteractiveCustomUIPage<?> newPage) {
        UICommandBuilder commands = new UICommandBuilder();
        UIEventBuilder events = new UIEventBuilder();
        newPage.build(ref, commands, events, store);
        UiElement newTree = new UiElement("Root", null);
        try {
            apply(newTree, commands, events);
        } catch (RuntimeException exception) {
            Out.print("page", "error: " + exception.getMessage());
            return;
        }
        page = newPage;
        tree = newTree;
        newPage.attach(this);
        String document = commands.getCommands().stream().filter(command -> command.action().equals("append"))
                .map(command -> String.valueOf(command.value())).findFirst().orElse("a page");
        Out.print("page", "opened " + document);
    }

    synchronized void update(InteractiveCustomUIPage<?> from, UICommandBuilder commands, UIEventBuilder events, boolean clear) {
        if (from != page) {
            return;
        }
        if (clear) {
            tree = new UiElement("Root", null);
        }
        try {
            apply(tree, commands, events);
        } catch (RuntimeException exception) {
            Out.print("page", "error: " + exception.getMessage());
        }
    }

    synchronized void close(InteractiveCustomUIPage<?> from) {
        if (from == page) {
            page = null;
            tree = null;
            Out.print("page", "closed");
        }
    }

    /** The open page's element tree as indented lines. */
    public synchronized List<String> describe() {
        List<String> lines = new ArrayList<>();
        if (tree != null) {
            tree.getChildren().forEach(child -> child.print("", 0, lines));
        }
        return lines;
    }

    /**
     * Fires the binding of the given type on the element a selector names, after setting its Value
     * when text is typed. A hidden or disabled element refuses. Completes once the page handled it.
     */
    public CompletableFuture<Void> fire(String selector, CustomUIEventBindingType type, String typedValue) {
        InteractiveCustomUIPage<?> target;
        BsonDocument event = new BsonDocument();
        synchronized (this) {
            target = page;
            UiElement element = tree == null ? null : tree.select(selector);
            String refusal = tree == null ? "no page is open" : element == null ? "no element " + selector
                    : !element.isShown() ? selector + " is hidden" : element.isDisabled() ? selector + " is disabled" : null;
            if (refusal != null) {
                Out.print("page", "error: " + refusal);
                return CompletableFuture.completedFuture(null);
            }
            if (typedValue != null) {
                element.set("Value", typedValue);
            }
            Map<String, String> data = element.getBindings().get(type);
            if (data == null) {
                if (typedValue == null) {
                    Out.print("page", "nothing is bound to " + selector);
                }
                return CompletableFuture.completedFuture(null);
            }
            data.forEach((key, value) -> {
                Object sent = key.startsWith("@") ? property(tree, value) : value;
                if (sent != null) {
                    event.put(key, new BsonString(String.valueOf(sent)));
                }
            });
        }
        Ref<EntityStore> ref = playerRef.getReference();
        World world = ref.getStore().getExternalData().getWorld();
        return CompletableFuture.runAsync(() -> {
            if (target == page) {
                target.handle(playerRef.getReference(), event);
            }
        }, world);
    }

    private static void apply(UiElement tree, UICommandBuilder commands, UIEventBuilder events) {
        for (UICommandBuilder.Command command : commands.getCommands()) {
            switch (command.action()) {
                case "append" -> {
                    UiElement target = command.selector() == null ? tree : find(tree, command.selector());
                    document((String) command.value()).getChildren().forEach(target::add);
                }
                case "clear" -> find(tree, command.selector()).clearChildren();
                default -> {
                    int dot = propertyDot(command.selector());
                    find(tree, command.selector().substring(0, dot)).set(command.selector().substring(dot + 1), command.value());
                }
            }
        }
        if (events != null) {
            events.getBindings().forEach(binding ->
                    find(tree, binding.selector()).getBindings().put(binding.type(), binding.data().getEntries()));
        }
    }

    /** Where "#Row[0] #Name.Style.TextColor" splits into its element and its (dotted) property. */
    private static int propertyDot(String selector) {
        return selector.indexOf('.', selector.lastIndexOf(' ') + 1);
    }

    private static Object property(UiElement tree, String selector) {
        int dot = propertyDot(selector);
        UiElement element = tree.select(selector.substring(0, dot));
        return element == null ? null : element.get(selector.substring(dot + 1));
    }

    private static UiElement find(UiElement tree, String selector) {
        UiElement element = tree.select(selector);
        if (element == null) {
            throw new IllegalArgumentException("no element " + selector);
        }
        return element;
    }

    private static UiElement document(String name) {
        Path path = AssetPacks.get().find("Common/UI/Custom/" + name);
        if (path == null) {
            throw new IllegalArgumentException("document " + name + " not found");
        }
        try {
            return UiElement.parse(Files.readString(path));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
