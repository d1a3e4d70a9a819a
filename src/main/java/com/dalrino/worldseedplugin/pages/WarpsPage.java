/*
 * Shows a player's warps, either for one world or, when no world name is given, for every world,
 * and lets them search, teleport to, or delete a warp. build draws the page once and binds its
 * controls. Each later event arrives in handleDataEvent as search text or an action string such as
 * "Go|world|warp". The handler updates this page's own state (query, unloaded toggle, pending
 * delete), redraws the list with renderList, and sends the changes, or opens another page.
 * Permissions are checked again on every event, so hidden buttons are not the only gate.
 */
package com.dalrino.worldseedplugin.pages;

import com.dalrino.worldseedplugin.codec.BetterCodecBuilder;
import com.dalrino.worldseedplugin.common.Messages;
import com.dalrino.worldseedplugin.common.PermissionNodes;
import com.dalrino.worldseedplugin.storage.WarpStorage;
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
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

public final class WarpsPage extends InteractiveCustomUIPage<WarpsPage.PageData> {

    /**
     * Null means the cross-world view. Several branches key off this, such as hiding the world
     * column, the unloaded toggle and the New button.
     */
    private final String worldName;
    /**
     * Starts empty so the first render matches every warp, because every string contains "".
     */
    private String searchQuery = "";
    /**
     * This and selectedWarpName hold the warp chosen by a Delete event until a later DeleteConfirm
     * event uses it. The two steps come in separate events, so the choice must live on the page.
     */
    private String selectedWorldName;
    private String selectedWarpName;
    /**
     * Only read in the cross-world view. A single-world list always shows its warps, even when
     * that world is unloaded.
     */
    private boolean showUnloaded = false;

    public WarpsPage(@Nonnull PlayerRef playerRef, String worldName) {
        super(playerRef, CustomPageLifetime.CanDismiss, PageData.CODEC);
        this.worldName = worldName;
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder uiCommandBuilder, @Nonnull UIEventBuilder uiEventBuilder, @Nonnull Store<EntityStore> store) {
        uiCommandBuilder.append("WarpsPage.ui");
        uiCommandBuilder.set("#Title #TitleText.Text", this.worldName == null ? "All warps" : "Warps for " + this.worldName);

        // The unloaded-warps toggle is only shown on the cross-world view.
        if (this.worldName != null) {
            uiCommandBuilder.set("#UnloadedToggleBtn.Visible", false);
        } else {
            this.applyUnloadedToggleLabel(uiCommandBuilder);
        }

        // The rows are drawn before the page-level bindings. Each row binds its own Go and Delete
        // buttons inside renderList.
        this.renderList(uiCommandBuilder, uiEventBuilder);

        // The "@SearchQuery" key must match the codec field name in PageData, or the typed text
        // never reaches handleDataEvent.
        uiEventBuilder.addEventBinding(CustomUIEventBindingType.ValueChanged, "#SearchInput", EventData.of("@SearchQuery", "#SearchInput.Value"), false);
        uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#BackBtn", EventData.of("Action", "Back"), false);
        if (this.worldName == null) {
            uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#UnloadedToggleBtn", EventData.of("Action", "ToggleUnloaded"), false);
        }
        uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#DeleteWarpConfirmation #ConfirmYesBtn", EventData.of("Action", "DeleteConfirm"), false);
        uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#DeleteWarpConfirmation #ConfirmNoBtn", EventData.of("Action", "DeleteCancel"), false);

        // In the cross-world view there is no world to create a warp in, so New and All are
        // hidden. In a world view All is always offered, and New needs the set permission.
        if (this.worldName == null) {
            uiCommandBuilder.set("#NewWarpBtn.Visible", false);
            uiCommandBuilder.set("#AllWarpsBtn.Visible", false);
        } else if (this.hasPermission(PermissionNodes.COMMAND_SEED_WARPS_SET)) {
            uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#NewWarpBtn", EventData.of("Action", "New"), false);
            uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#AllWarpsBtn", EventData.of("Action", "All"), false);
        } else {
            uiCommandBuilder.set("#NewWarpBtn.Visible", false);
            uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#AllWarpsBtn", EventData.of("Action", "All"), false);
        }
    }

    private void renderList(@Nonnull UICommandBuilder uiCommandBuilder, @Nonnull UIEventBuilder uiEventBuilder) {
        // Clearing first lets this method run again on each event without stacking duplicate rows.
        uiCommandBuilder.clear("#WarpList");
        List<WarpStorage.WarpEntry> warps = this.worldName == null ? WarpStorage.listAll() : WarpStorage.listWorld(this.worldName);
        String query = this.searchQuery.toLowerCase(Locale.ROOT);
        // Counts only rows actually appended, so "#WarpList[" + index + "]" points at the element
        // just added. For example, if the first of three warps is filtered out, the second becomes
        // row 0.
        int index = 0;
        for (WarpStorage.WarpEntry entry : warps) {
            // In the cross-world view, warps in unloaded worlds are skipped unless the toggle is
            // on.
            if ((this.worldName == null) && !this.showUnloaded && !WorldRegistry.isLoaded(entry.worldName())) {
                continue;
            }
            // Case-insensitive match on either the warp name or its world name. A query of "Spa"
            // keeps a warp named "spawn", since both sides are lower-cased with the root locale.
            if (!entry.name().toLowerCase(Locale.ROOT).contains(query) && !entry.worldName().toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            uiCommandBuilder.append("#WarpList", "WarpListElement.ui");
            String selector = "#WarpList[" + index + "]";
            uiCommandBuilder.set(selector + " #WarpName.Text", entry.name());
            uiCommandBuilder.set(selector + " #WarpWorld.Text", entry.worldName());
            // Dim a row whose world is not currently loaded.
            if (!WorldRegistry.isLoaded(entry.worldName())) {
                uiCommandBuilder.set(selector + " #WarpName.Style.TextColor", "#6e7da1");
                uiCommandBuilder.set(selector + " #WarpWorld.Style.TextColor", "#6e7da1");
            }
            if (this.worldName != null) {
                uiCommandBuilder.set(selector + " #WarpWorld.Visible", false);
            }
            // This payload is sent after "Go|" or "Delete|" and split back into three parts in
            // handleDataEvent.
            String action = entry.worldName() + "|" + entry.name();
            // Without the permission the button is hidden and never bound. handleDataEvent still
            // checks again before acting.
            if (this.hasPermission(PermissionNodes.COMMAND_SEED_WARPS_USE)) {
                uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, selector + " #GoBtn", EventData.of("Action", "Go|" + action), false);
            } else {
                uiCommandBuilder.set(selector + " #GoBtn.Visible", false);
            }
            if (this.hasPermission(PermissionNodes.COMMAND_SEED_WARPS_DELETE)) {
                uiEventBuilder.addEventBinding(CustomUIEventBindingType.Activating, selector + " #DeleteBtn", EventData.of("Action", "Delete|" + action), false);
            } else {
                uiCommandBuilder.set(selector + " #DeleteBtn.Visible", false);
            }
            index++;
        }
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull PageData data) {
        // Fresh builders collect only this event's changes, and one sendUpdate at the end sends
        // them all.
        UICommandBuilder uiCommandBuilder = new UICommandBuilder();
        UIEventBuilder uiEventBuilder = new UIEventBuilder();

        // A search event re-renders the list with the new query. A single event may carry both a
        // query and an action.
        if (data.searchQuery != null) {
            this.searchQuery = data.searchQuery;
            this.renderList(uiCommandBuilder, uiEventBuilder);
        }

        if (data.action != null) {
            // The limit of 3 splits "Go|overworld|spawn" into ["Go", "overworld", "spawn"] and
            // leaves any further "|" inside the warp name. "Back" yields just ["Back"].
            String[] parts = data.action.split("\\|", 3);
            switch (parts[0]) {
                // The navigation cases return before sendUpdate because another page replaces this
                // one.
                case "Back" -> {
                    Player player = store.getComponent(ref, Player.getComponentType());
                    if (player != null) {
                        player.getPageManager().openCustomPage(ref, store, new WorldListPage(this.playerRef));
                    }
                    return;
                }
                case "New" -> {
                    Player player = store.getComponent(ref, Player.getComponentType());
                    if (player != null && this.worldName != null && this.hasPermission(PermissionNodes.COMMAND_SEED_WARPS_SET)) {
                        player.getPageManager().openCustomPage(ref, store, new CreateWarpPage(this.playerRef, this.worldName));
                    }
                    return;
                }
                case "All" -> {
                    Player player = store.getComponent(ref, Player.getComponentType());
                    if (player != null) {
                        player.getPageManager().openCustomPage(ref, store, new WarpsPage(this.playerRef, null));
                    }
                    return;
                }
                // This case does not return, so the new label and filtered list reach the client
                // through the sendUpdate below.
                case "ToggleUnloaded" -> {
                    this.showUnloaded = !this.showUnloaded;
                    this.applyUnloadedToggleLabel(uiCommandBuilder);
                    this.renderList(uiCommandBuilder, uiEventBuilder);
                }
                case "Go" -> {
                    // go closes this page, so the return skips sending an update to it. A
                    // malformed payload with fewer than three parts is ignored.
                    if (parts.length == 3 && this.hasPermission(PermissionNodes.COMMAND_SEED_WARPS_USE)) this.go(store, ref, parts[1], parts[2]);
                    return;
                }
                // Only records the target and shows the confirmation dialog. Nothing is deleted
                // until DeleteConfirm, which checks the permission again.
                case "Delete" -> {
                    if (parts.length == 3 && this.hasPermission(PermissionNodes.COMMAND_SEED_WARPS_DELETE)) {
                        this.selectedWorldName = parts[1];
                        this.selectedWarpName = parts[2];
                        uiCommandBuilder.set("#DeleteWarpConfirmation.Visible", true);
                    }
                }
                case "DeleteConfirm" -> {
                    // The selection is cleared after deleting, so a second confirm without a new
                    // Delete does nothing.
                    if (this.selectedWorldName != null && this.selectedWarpName != null && this.hasPermission(PermissionNodes.COMMAND_SEED_WARPS_DELETE)) {
                        WarpStorage.delete(this.selectedWorldName, this.selectedWarpName);
                        this.selectedWorldName = null;
                        this.selectedWarpName = null;
                        this.renderList(uiCommandBuilder, uiEventBuilder);
                    }
                    // The dialog is hidden whether or not the delete happened.
                    uiCommandBuilder.set("#DeleteWarpConfirmation.Visible", false);
                }
                case "DeleteCancel" -> uiCommandBuilder.set("#DeleteWarpConfirmation.Visible", false);
                default -> {
                }
            }
        }
        // Also runs for unknown actions, in which case the builders are empty.
        this.sendUpdate(uiCommandBuilder, uiEventBuilder, false);
    }

    private void go(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull String destinationWorldName, @Nonnull String warpName) {
        // The source world is read before the page closes. The teleport is later scheduled on that
        // world's executor.
        World sourceWorld = store.getExternalData().getWorld();
        this.close();

        // Tell the player when the destination world still has to be loaded; the teleport
        // then runs on the source world's thread once the world has been resolved.
        if (!WorldRegistry.isLoaded(destinationWorldName)) {
            // The warning is sent only when the world is not loaded yet. Loaded worlds resolve
            // with no message.
            this.playerRef.sendMessage(Messages.loadingWorld(destinationWorldName));
        }

        // If loading fails, the player gets a message. If the world loads but the warp is gone by
        // then, the Optional is empty and nothing happens.
        WorldRegistry.resolveWorld(destinationWorldName).whenComplete((destinationWorld, loadError) -> {
            if (loadError != null) {
                this.playerRef.sendMessage(Messages.couldNotLoadWorld(destinationWorldName));
                return;
            }
            // The component is added through sourceWorld.execute because the store belongs to the
            // source world. The ref is checked again since the player may have left while the
            // world was loading.
            WarpStorage.get(destinationWorldName, warpName).ifPresent(warp -> sourceWorld.execute(() -> {
                if (!ref.isValid()) return;
                // Adding a Teleport component carries out the move, using the destination world,
                // the warp's position and rotation, and its separate head rotation.
                store.addComponent(ref, Teleport.getComponentType(), new Teleport(destinationWorld, warp.getTransform().getPosition(), warp.getTransform().getRotation()).setHeadRotation(warp.getHeadRotation()));
            }));
        });
    }

    private boolean hasPermission(@Nonnull String permission) {
        // The lookup runs by player UUID on every call, so a permission change takes effect on the
        // next render or event.
        return PermissionsModule.get().hasPermission(this.playerRef.getUuid(), permission);
    }

    private void applyUnloadedToggleLabel(@Nonnull UICommandBuilder uiCommandBuilder) {
        // The label names the action the next press will take, not the current state.
        uiCommandBuilder.set("#UnloadedToggleBtn.Text", this.showUnloaded ? "Hide unloaded" : "Show unloaded");
    }

    public static final class PageData {
        /**
         * These keys must match the EventData keys bound in build and renderList. An event
         * normally fills just one field, and the other stays null.
         */
        public static final BuilderCodec<PageData> CODEC = BetterCodecBuilder.builder(PageData.class, PageData::new)
                .withString("@SearchQuery", (data, value) -> data.searchQuery = value, data -> data.searchQuery, "The warp search query")
                .withString("Action", (data, value) -> data.action = value, data -> data.action, "The action to perform").build();

        public String searchQuery;
        public String action;
    }
}
