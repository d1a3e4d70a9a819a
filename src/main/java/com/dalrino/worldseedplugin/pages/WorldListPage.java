/*
 * Shows a player a searchable list of registered worlds and acts on the row buttons they press.
 * Rows can load, unload, teleport to, open warps for or delete a world, and each button is shown
 * only when the player holds the matching permission. build appends the layout and binds the fixed
 * controls, and renderWorldList rebuilds the rows from the page's search and toggle state.
 * handleDataEvent decodes each event into PageData, updates that state, runs the action and sends
 * one incremental update. Loading and teleporting finish asynchronously and return to the player's
 * world thread before they touch the UI or the store.
 */
package com.dalrino.worldseedplugin.pages;

import com.dalrino.worldseedplugin.codec.BetterCodecBuilder;
import com.dalrino.worldseedplugin.common.Messages;
import com.dalrino.worldseedplugin.common.PermissionNodes;
import com.dalrino.worldseedplugin.storage.PlayerStorage;
import com.dalrino.worldseedplugin.storage.WarpStorage;
import com.dalrino.worldseedplugin.storage.WorldMetadata;
import com.dalrino.worldseedplugin.storage.WorldRegistry;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.io.FileUtil;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nonnull;

/**
 * Page state lives in the fields below and survives between events, so every rerender reflects the
 * latest search text, toggle and pending deletion.
 */
public class WorldListPage extends InteractiveCustomUIPage<WorldListPage.PageData> {
    /**
     * Must never be null, because getFilteredWorlds calls toLowerCase on it; handleDataEvent only
     * overwrites it with a non-null query.
     */
    private String searchQuery = "";
    /**
     * Set by a Delete event and read by DeleteConfirm, so the confirmation dialog acts on the
     * world chosen earlier; it is not cleared after deletion.
     */
    private String selectedWorldName;
    /**
     * Starts false, so the first render lists only loaded worlds until ToggleUnloaded flips it.
     */
    private boolean showUnloaded;

    public WorldListPage(@Nonnull PlayerRef playerRef) {
        // CODEC turns each incoming event payload into a PageData whose fields are set only for
        // keys the event carried.
        super(playerRef, CustomPageLifetime.CanDismiss, PageData.CODEC);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder uiCommandBuilder,
            @Nonnull UIEventBuilder uiEventBuilder, @Nonnull Store<EntityStore> store) {
        // The layout must be appended first, because every later set and binding addresses
        // elements that exist only inside it.
        uiCommandBuilder.append("WorldListPage.ui");
        applyUnloadedToggleLabel(uiCommandBuilder);
        renderWorldList(uiCommandBuilder, uiEventBuilder, store);

        // The "@SearchQuery" key matches the codec field, so each edit of the input arrives as
        // PageData.searchQuery holding the input's current value.
        uiEventBuilder.addEventBinding(CustomUIEventBindingType.ValueChanged, "#SearchInput",
                EventData.of("@SearchQuery", "#SearchInput.Value"), false);

        uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#BackBtn",
                EventData.of("Action", "Back"), false);
        uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#UnloadedToggleBtn",
                EventData.of("Action", "ToggleUnloaded"), false);

        // The confirmation buttons are always bound; the dialog itself only becomes visible after
        // a Delete event.
        uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#DeleteWorldConfirmation #ConfirmYesBtn",
                EventData.of("Action", "DeleteConfirm"), false);
        uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#DeleteWorldConfirmation #ConfirmNoBtn",
                EventData.of("Action", "DeleteCancel"), false);

        // Without the create permission, no binding is added and the button is hidden, so the
        // Create action cannot be raised from this page.
        if (PermissionsModule.get().hasPermission(playerRef.getUuid(), PermissionNodes.COMMAND_SEED_CREATE)) {
            uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#CreateWorldBtn",
                    EventData.of("Action", "Create"), false);
        } else {
            uiCommandBuilder.set("#CreateWorldBtn.Visible", false);
        }
    }

    private void renderWorldList(UICommandBuilder uiCommandBuilder, UIEventBuilder uiEventBuilder,
            @Nonnull Store<EntityStore> store) {
        // Clearing first keeps row indices in step with positions in the filtered list; without
        // it, each rerender would stack new rows after the old ones and the index selectors would
        // hit stale rows.
        uiCommandBuilder.clear("#MapList");

        // The player's current world is needed later to disable teleporting into the world they
        // already stand in.
        var currentWorld = store.getExternalData().getWorld();
        var currentWorldName = currentWorld != null ? currentWorld.getName() : null;

        var worlds = getFilteredWorlds();
        for (int ix = 0; ix < worlds.size(); ix++) {
            var world = worlds.get(ix);
            uiCommandBuilder.append("#MapList", "WorldListElement.ui");
            var worldName = world.getName();

            // Rows are addressed by their position in the filtered list, so the third matching
            // world is "#MapList[2]".
            uiCommandBuilder.set("#MapList[" + ix + "] #WorldName.Text", world.getDisplayName());
            uiCommandBuilder.set("#MapList[" + ix + "] #WorldSeed.Text", "Seed: " + world.getSeed());

            // red: missing from disk, muted: on disk but not loaded
            var loaded = WorldRegistry.isLoaded(worldName);
            // A world that is neither loaded nor on disk is tinted red, an unloaded world still on
            // disk gets the muted colour, and loaded worlds keep the default style.
            if (!loaded && !WorldRegistry.isOnDisk(worldName)) {
                uiCommandBuilder.set("#MapList[" + ix + "] #WorldName.Style.TextColor", "#c45c5c");
            } else if (!loaded) {
                uiCommandBuilder.set("#MapList[" + ix + "] #WorldName.Style.TextColor", "#6e7da1");
            }

            // mark default world
            var defaultWorld = Universe.get().getDefaultWorld();
            // The default world is matched case-insensitively; its row shows the internal name
            // with a prefix instead of the display name and has Delete disabled.
            var isDefaultWorld = defaultWorld != null
                    && defaultWorld.getName().equalsIgnoreCase(worldName);
            if (isDefaultWorld) {
                uiCommandBuilder.set("#MapList[" + ix + "] #WorldName.Text", "[Default] " + worldName);
                uiCommandBuilder.set("#MapList[" + ix + "] #DeleteBtn.Disabled", true);
            }

            var alreadyInWorld = currentWorldName != null && currentWorldName.equalsIgnoreCase(worldName);
            var canUnload = PermissionsModule.get().hasPermission(playerRef.getUuid(), PermissionNodes.COMMAND_SEED_UNLOAD);
            // Load is allowed with either the unload or the teleport permission, the same rule the
            // Load handler checks again.
            var canLoad = canUnload
                    || PermissionsModule.get().hasPermission(playerRef.getUuid(), PermissionNodes.COMMAND_SEED_TELEPORT);

            // Only an unloaded world that still exists on disk can be loaded; every other row has
            // the Load button hidden.
            if (canLoad && !loaded && WorldRegistry.isOnDisk(worldName)) {
                uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#MapList[" + ix + "] #LoadBtn",
                        EventData.of("Action", "Load:" + world.getName()), false);
            } else {
                uiCommandBuilder.set("#MapList[" + ix + "] #LoadBtn.Visible", false);
            }

            if (canUnload && loaded) {
                // The default world, or the last loaded world, keeps a visible but disabled Unload
                // button rather than a hidden one. WorldRegistry.unloadWorld refuses both cases as
                // well.
                var cannotUnload = isDefaultWorld || Universe.get().getWorlds().size() == 1;
                if (cannotUnload) {
                    uiCommandBuilder.set("#MapList[" + ix + "] #UnloadBtn.Disabled", true);
                } else {
                    uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating,
                            "#MapList[" + ix + "] #UnloadBtn", EventData.of("Action", "Unload:" + world.getName()),
                            false);
                }
            } else {
                uiCommandBuilder.set("#MapList[" + ix + "] #UnloadBtn.Visible", false);
            }

            // Teleport is disabled for the world the player is already in, and the handler rejects
            // that case too.
            if (PermissionsModule.get().hasPermission(playerRef.getUuid(), PermissionNodes.COMMAND_SEED_TELEPORT)) {
                if (alreadyInWorld) {
                    uiCommandBuilder.set("#MapList[" + ix + "] #TeleportBtn.Disabled", true);
                } else {
                    uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating,
                            "#MapList[" + ix + "] #TeleportBtn", EventData.of("Action", "Teleport:" + world.getName()),
                            false);
                }
            } else {
                uiCommandBuilder.set("#MapList[" + ix + "] #TeleportBtn.Visible", false);
            }

            if (PermissionsModule.get().hasPermission(playerRef.getUuid(), PermissionNodes.COMMAND_SEED_WARPS_UI)) {
                uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#MapList[" + ix + "] #WarpsBtn",
                        EventData.of("Action", "Warps:" + world.getName()), false);
            } else {
                uiCommandBuilder.set("#MapList[" + ix + "] #WarpsBtn.Visible", false);
            }

            if (PermissionsModule.get().hasPermission(playerRef.getUuid(), PermissionNodes.COMMAND_SEED_DELETE)) {
                uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#MapList[" + ix + "] #DeleteBtn",
                        EventData.of("Action", "Delete:" + world.getName()), false);
            } else {
                uiCommandBuilder.set("#MapList[" + ix + "] #DeleteBtn.Visible", false);
            }
        }
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
            @Nonnull PageData data) {
        // Every branch writes into these two builders, and a single sendUpdate at the end pushes
        // all the changes together.
        var uiCommandBuilder = new UICommandBuilder();
        var uiEventBuilder = new UIEventBuilder();

        // A search change and an action are handled independently, so one event carrying both
        // triggers a rerender and then runs the action.
        if (data.searchQuery != null) {
            this.searchQuery = data.searchQuery;
            renderWorldList(uiCommandBuilder, uiEventBuilder, store);
        }

        if (data.action != null) {
            // actions are sent as "Action" or "Action:worldName"
            var actionParts = data.action.split(":");
            var action = actionParts[0];
            var worldName = actionParts.length > 1 ? actionParts[1] : null;

            switch (action) {
                case "Back" -> {
                    // Returning skips the final sendUpdate, because the page is closed.
                    close();
                    return;
                }
                case "Create" -> {
                    if (!hasPermission(PermissionNodes.COMMAND_SEED_CREATE))
                        return;
                    var playerComponent = store.getComponent(ref, Player.getComponentType());
                    assert playerComponent != null;
                    // Opening another custom page takes this page's place, so nothing is sent back
                    // to it.
                    playerComponent.getPageManager().openCustomPage(ref, store, new CreateSeedWorldPage(playerRef));
                    return;
                }
                case "Teleport" -> {
                    if (worldName == null || !hasPermission(PermissionNodes.COMMAND_SEED_TELEPORT))
                        return;
                    var currentWorld = store.getExternalData().getWorld();
                    // The disabled button is only a client-side hint, so the same-world case is
                    // checked again here.
                    if (currentWorld != null && currentWorld.getName().equalsIgnoreCase(worldName)) {
                        return;
                    }

                    teleportToWorld(ref, store, worldName);
                    return;
                }
                case "Warps" -> {
                    var playerComponent = store.getComponent(ref, Player.getComponentType());
                    if (playerComponent == null || worldName == null
                            || !hasPermission(PermissionNodes.COMMAND_SEED_WARPS_UI))
                        return;

                    playerComponent.getPageManager().openCustomPage(ref, store, new WarpsPage(playerRef, worldName));
                    return;
                }
                case "Load" -> {
                    if (worldName == null)
                        return;
                    // Mirrors canLoad in renderWorldList, so a player without either permission
                    // cannot load a world by sending a crafted event.
                    if (!hasPermission(PermissionNodes.COMMAND_SEED_UNLOAD)
                            && !hasPermission(PermissionNodes.COMMAND_SEED_TELEPORT))
                        return;
                    loadWorldInPlace(ref, store, worldName);
                    return;
                }
                case "Unload" -> {
                    if (worldName == null || !hasPermission(PermissionNodes.COMMAND_SEED_UNLOAD))
                        return;
                    var currentWorld = store.getExternalData().getWorld();
                    var unloadingCurrentWorld = currentWorld != null
                            && currentWorld.getName().equalsIgnoreCase(worldName);
                    // When the player stands in the world being unloaded, the page closes before
                    // the unload runs, and the return below stops any update reaching the closed
                    // page.
                    if (unloadingCurrentWorld) {
                        close();
                    }

                    // Each refusal reason from the registry becomes its own error message; any
                    // other outcome sends nothing.
                    switch (WorldRegistry.unloadWorld(worldName)) {
                        case NOT_LOADED -> playerRef.sendMessage(Messages.error("World not found."));
                        case ONLY_WORLD -> playerRef.sendMessage(Messages.error("Cannot unload the only loaded world."));
                        case DEFAULT_WORLD -> playerRef.sendMessage(Messages.error("Cannot unload the default world."));
                        case SUCCESS ->
                            playerRef.sendMessage(Messages.info("World \"%s\" unloaded.".formatted(worldName)));
                        default -> {
                        }
                    }

                    if (unloadingCurrentWorld) {
                        return;
                    }
                    // This is only a refresh; the case then ends and the shared sendUpdate below
                    // delivers it.
                    renderWorldList(uiCommandBuilder, uiEventBuilder, store);
                }
                case "Delete" -> {
                    if (!hasPermission(PermissionNodes.COMMAND_SEED_DELETE))
                        return;
                    // Delete only opens the dialog and remembers the name; nothing is removed
                    // until DeleteConfirm arrives.
                    uiCommandBuilder.set("#DeleteWorldConfirmation.Visible", true);
                    selectedWorldName = worldName;
                }
                case "DeleteConfirm" -> {
                    if (selectedWorldName == null || !hasPermission(PermissionNodes.COMMAND_SEED_DELETE))
                        return;
                    // The default world's Delete button is disabled only on the client, so the
                    // default world is refused here as well.
                    var defaultWorld = Universe.get().getDefaultWorld();
                    if (defaultWorld != null && defaultWorld.getName().equalsIgnoreCase(selectedWorldName)) {
                        playerRef.sendMessage(Messages.error("Cannot delete default world!"));
                        return;
                    }
                    // An unloaded world has no live instance, so its folder, registry entry and
                    // warps are removed directly; the break still reaches sendUpdate.
                    var world = Universe.get().getWorld(selectedWorldName);
                    if (world == null) {
                        deleteWorldData(selectedWorldName);
                        WorldRegistry.forgetWorld(selectedWorldName);
                        WarpStorage.deleteWorld(selectedWorldName);
                        renderWorldList(uiCommandBuilder, uiEventBuilder, store);
                        uiCommandBuilder.set("#DeleteWorldConfirmation.Visible", false);
                        break;
                    }
                    // A loaded world is flagged to delete its data when removed, its players are
                    // moved to the default world with a notice, and then it is removed from the
                    // universe before its warps and registry entry go.
                    world.getWorldConfig().setDeleteOnRemove(true);
                    world.getWorldConfig().markChanged();
                    world.drainPlayersTo(Universe.get().getDefaultWorld(), world.getPlayerRefs(),
                            Messages.info("World \"%s\" is being removed.".formatted(selectedWorldName)), false);
                    Universe.get().removeWorld(selectedWorldName);
                    WarpStorage.deleteWorld(selectedWorldName);
                    WorldRegistry.forgetWorld(selectedWorldName);
                    renderWorldList(uiCommandBuilder, uiEventBuilder, store);
                    uiCommandBuilder.set("#DeleteWorldConfirmation.Visible", false);
                }
                // Cancelling just hides the dialog; selectedWorldName keeps its old value until
                // the next Delete.
                case "DeleteCancel" -> uiCommandBuilder.set("#DeleteWorldConfirmation.Visible", false);
                case "ToggleUnloaded" -> {
                    // The button label is refreshed together with the list, so its text always
                    // states what the next press will do.
                    this.showUnloaded = !this.showUnloaded;
                    applyUnloadedToggleLabel(uiCommandBuilder);
                    renderWorldList(uiCommandBuilder, uiEventBuilder, store);
                }
                default -> {
                }
            }
        }

        sendUpdate(uiCommandBuilder, uiEventBuilder, false);
    }

    /**
     * Keeps a world when unloaded worlds are shown or it is loaded, and when the lowercased query
     * is a substring of its lowercased name or display name. For example, query "North" matches a
     * world named "north_isles". The ROOT locale keeps the case mapping the same on every server
     * locale.
     */
    private java.util.List<WorldMetadata> getFilteredWorlds() {
        var query = this.searchQuery.toLowerCase(java.util.Locale.ROOT);
        return WorldRegistry.list().stream()
                .filter(world -> this.showUnloaded || WorldRegistry.isLoaded(world.getName()))
                .filter(world -> world.getName().toLowerCase(java.util.Locale.ROOT).contains(query)
                        || world.getDisplayName().toLowerCase(java.util.Locale.ROOT).contains(query))
                .toList();
    }

    /**
     * Permissions are checked fresh on every call rather than cached, so a change takes effect on
     * the next event.
     */
    private boolean hasPermission(@Nonnull String permission) {
        return PermissionsModule.get().hasPermission(playerRef.getUuid(), permission);
    }

    private void applyUnloadedToggleLabel(@Nonnull UICommandBuilder uiCommandBuilder) {
        uiCommandBuilder.set("#UnloadedToggleBtn.Text", this.showUnloaded ? "Hide unloaded" : "Show unloaded");
    }

    /**
     * If the world became loaded since the row was drawn, the list is simply redrawn, which
     * replaces the stale Load button.
     */
    private void loadWorldInPlace(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
            @Nonnull String worldName) {
        if (WorldRegistry.isLoaded(worldName)) {
            var uiCommandBuilder = new UICommandBuilder();
            var uiEventBuilder = new UIEventBuilder();
            renderWorldList(uiCommandBuilder, uiEventBuilder, store);
            sendUpdate(uiCommandBuilder, uiEventBuilder, false);
            return;
        }
        var sourceWorld = store.getExternalData().getWorld();
        playerRef.sendMessage(Messages.loadingWorld(worldName));
        // The future may complete on another thread, so after the result message the UI refresh is
        // handed to the player's original world through execute.
        WorldRegistry.resolveWorld(worldName).whenComplete((ignored, throwable) -> {
            if (throwable != null) {
                playerRef.sendMessage(Messages.couldNotLoadWorld(worldName));
                return;
            }
            playerRef.sendMessage(Messages.info("World \"%s\" loaded.".formatted(worldName)));
            // Without a known source world there is no thread to refresh on, so the player only
            // gets the chat message.
            if (sourceWorld == null) {
                return;
            }
            // refresh the list on the player's world thread
            sourceWorld.execute(() -> {
                // The player may have left or been removed while the world loaded, so nothing is
                // drawn for a dead reference.
                if (!ref.isValid()) {
                    return;
                }
                var uiCommandBuilder = new UICommandBuilder();
                var uiEventBuilder = new UIEventBuilder();
                renderWorldList(uiCommandBuilder, uiEventBuilder, store);
                sendUpdate(uiCommandBuilder, uiEventBuilder, false);
            });
        });
    }

    private void teleportToWorld(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
            @Nonnull String worldName) {
        // The source world is captured before closing because it is the executor that later
        // applies the teleport to this player's store.
        var sourceWorld = store.getExternalData().getWorld();
        close();
        // The loading notice is sent only when the world still has to be loaded; resolveWorld
        // handles both cases.
        if (!WorldRegistry.isLoaded(worldName)) {
            playerRef.sendMessage(Messages.loadingWorld(worldName));
        }
        WorldRegistry.resolveWorld(worldName).whenComplete((targetWorld, throwable) -> {
            if (throwable != null) {
                playerRef.sendMessage(Messages.couldNotLoadWorld(worldName));
                return;
            }
            // The saved or default transform for this player in the target world is looked up
            // asynchronously, and the Teleport component is added on the source world's executor,
            // where this store's entity lives.
            PlayerStorage.getTeleportTransform(targetWorld, playerRef.getUuid()).thenAcceptAsync(transform -> {
                if (!ref.isValid()) {
                    return;
                }
                store.putComponent(ref, Teleport.getComponentType(), Teleport.createForPlayer(targetWorld, transform));
            }, sourceWorld);
        });
    }

    /**
     * The world's folder is located through validateWorldPath and deleted only if it exists; any
     * failure is reported to the player rather than thrown, and the calling branch still forgets
     * the world and its warps.
     */
    private void deleteWorldData(@Nonnull String worldName) {
        try {
            Path worldPath = Universe.get().validateWorldPath(worldName);
            if (Files.exists(worldPath)) {
                FileUtil.deleteDirectory(worldPath);
            }
        } catch (Exception e) {
            playerRef.sendMessage(Messages.couldNotDeleteWorldData(worldName));
        }
    }

    /**
     * The event payload decoded by CODEC; either field stays null when its key is absent, which is
     * why handleDataEvent tests each one separately.
     */
    public static class PageData {
        /**
         * The keys here must match the EventData keys used in build and renderWorldList, or events
         * arrive with both fields null and do nothing.
         */
        public static final BuilderCodec<PageData> CODEC = BetterCodecBuilder.builder(PageData.class, PageData::new)
                .withString("@SearchQuery", (pageData, s) -> pageData.searchQuery = s,
                        pageData -> pageData.searchQuery, "The search query")
                .withString("Action", (pageData, s) -> pageData.action = s, pageData -> pageData.action,
                        "The action to perform")
                .build();

        public String searchQuery;
        public String action;
    }
}
