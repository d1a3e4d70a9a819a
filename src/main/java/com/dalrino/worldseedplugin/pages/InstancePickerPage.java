/*
 * Lets a player browse instance folders under the Server/Instances asset pack path and pick one,
 * then hands the instance name back to CreateSeedWorldPage. ServerFileBrowser handles the listing,
 * search and folder navigation. selectedInstance holds the chosen virtual path and is shared
 * between event handling and applySelection, which renders the name label and enables the Select
 * button. handleDataEvent checks each event in a fixed order: search text, search result, file
 * click, then button action. Only one branch runs per event. The restore fields are passed back
 * unchanged, so the seed-world form keeps its values whether the player selects or cancels.
 */
package com.dalrino.worldseedplugin.pages;

import com.dalrino.worldseedplugin.codec.BetterCodecBuilder;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.EnumCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.browser.FileBrowserConfig;
import com.hypixel.hytale.server.core.ui.browser.FileBrowserEventData;
import com.hypixel.hytale.server.core.ui.browser.ServerFileBrowser;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class InstancePickerPage extends InteractiveCustomUIPage<InstancePickerPage.PageData> {
    /**
     * build sends these as their toString names, and the EnumCodec in PageData turns the "Action"
     * string back into the enum.
     */
    public enum Action {
        Select,
        Cancel
    }

    public static class PageData {
        public static final BuilderCodec<PageData> CODEC = BetterCodecBuilder.builder(PageData.class, PageData::new)
                .with("Action", new EnumCodec<>(Action.class), (pageData, value) -> pageData.action = value, pageData -> pageData.action, "The action to perform")
                .withString("File", (pageData, value) -> pageData.file = value, pageData -> pageData.file, "Selected file")
                .withString("@SearchQuery", (pageData, value) -> pageData.searchQuery = value, pageData -> pageData.searchQuery, "Search query")
                .withString("SearchResult", (pageData, value) -> pageData.searchResult = value, pageData -> pageData.searchResult, "Search result path")
                .build();

        public Action action;
        public String file;
        public String searchQuery;
        public String searchResult;
    }

    /**
     * The virtual path of the chosen instance, such as "Pack/Dungeons/Cave". Null means nothing is
     * chosen, which hides the name and disables Select. It is cleared whenever the browser
     * navigates.
     */
    @Nullable
    private String selectedInstance;
    @Nonnull
    private final ServerFileBrowser browser;
    @Nullable
    private final String restoreWorldName;
    @Nullable
    private final String restoreSeed;
    @Nonnull
    private final String restoreGenerator;

    public InstancePickerPage(@Nonnull PlayerRef playerRef,
                              @Nullable String restoreWorldName,
                              @Nullable String restoreSeed,
                              @Nullable String restoreGenerator) {
        super(playerRef, CustomPageLifetime.CanDismiss, PageData.CODEC);
        this.restoreWorldName = restoreWorldName;
        this.restoreSeed = restoreSeed;
        // A null or blank generator becomes "__instance__", so Cancel always passes a non-null
        // generator back.
        this.restoreGenerator = (restoreGenerator == null || restoreGenerator.isBlank())
                ? CreateSeedWorldPage.INSTANCE_GENERATOR_VALUE
                : restoreGenerator;

        // Directories that contain instance.bson are given to the browser as terminal directories;
        // search output is capped at 50 results, and root switching is turned off.
        final FileBrowserConfig config = FileBrowserConfig.builder()
                .listElementId("#List")
                .searchInputId("#SearchInput")
                .currentPathId("#CurrentPath")
                .enableRootSelector(false)
                .enableSearch(true)
                .enableDirectoryNav(true)
                .maxResults(50)
                .assetPackMode(true, "Server/Instances")
                .terminalDirectoryPredicate(path -> Files.exists(path.resolve("instance.bson")))
                .build();
        this.browser = new ServerFileBrowser(config);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref,
                      @Nonnull UICommandBuilder commandBuilder,
                      @Nonnull UIEventBuilder eventBuilder,
                      @Nonnull Store<EntityStore> store) {
        commandBuilder.append("InstancePickerPage.ui");

        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#SelectBtn",
                EventData.of("Action", Action.Select.toString()));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#CancelBtn",
                EventData.of("Action", Action.Cancel.toString()));

        browser.buildCurrentPath(commandBuilder);
        browser.buildSearchInput(commandBuilder, eventBuilder);
        browser.buildFileList(commandBuilder, eventBuilder);
        // Called last so that a full rebuild shows the current selection state alongside the fresh
        // list.
        applySelection(commandBuilder);
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref,
                                @Nonnull Store<EntityStore> store,
                                @Nonnull PageData data) {
        // Search text is trimmed and lower-cased before it is given to the browser. Only the path
        // and the list are resent; the selection is not touched.
        if (data.searchQuery != null) {
            browser.setSearchQuery(data.searchQuery.trim().toLowerCase(Locale.ROOT));
            final UICommandBuilder commandBuilder = new UICommandBuilder();
            final UIEventBuilder eventBuilder = new UIEventBuilder();
            browser.buildCurrentPath(commandBuilder);
            browser.buildFileList(commandBuilder, eventBuilder);
            this.sendUpdate(commandBuilder, eventBuilder, false);
            return;
        }

        if (data.searchResult != null) {
            // A search result is only adopted when it resolves to an instance directory; anything
            // else is dropped silently.
            final Path resolvedPath = browser.resolveAssetPackPath(data.searchResult);
            if (resolvedPath != null && isInstance(resolvedPath)) {
                updateSelection(data.searchResult);
            }
            return;
        }

        if (data.file != null) {
            final String fileName = data.file;
            // Going up, or any click the browser handles itself, changes the listing, so the
            // selection is cleared and the whole list, path and selection are resent.
            if ("..".equals(fileName)) {
                browser.navigateUp();
                selectedInstance = null;
                sendBrowserUpdate();
                return;
            }
            if (browser.handleEvent(FileBrowserEventData.file(fileName))) {
                selectedInstance = null;
                sendBrowserUpdate();
                return;
            }

            // Builds the clicked entry's virtual path from the browser's current folder. For
            // example, "Pack/Dungeons" plus "Cave" gives "Pack/Dungeons/Cave", and at the root it
            // is just "Cave".
            final String virtualPath = browser.getAssetPackCurrentPath().isEmpty()
                    ? fileName
                    : browser.getAssetPackCurrentPath() + "/" + fileName;
            final Path resolvedPath = browser.resolveAssetPackPath(virtualPath);
            // Clicking something that is not an instance folder leaves the selection unchanged.
            if (resolvedPath != null && isInstance(resolvedPath)) {
                updateSelection(virtualPath);
            }
            return;
        }

        if (data.action == null) {
            return;
        }

        final Player player = store.getComponent(ref, Player.getComponentType());
        if (player == null) {
            return;
        }

        switch (data.action) {
            case Select: {
                // With nothing selected, the name lookup returns null and Select does nothing.
                final String instanceName = getInstanceNameFromVirtualPath(selectedInstance);
                if (instanceName == null) {
                    return;
                }
                // The generator is forced to "__instance__" and the picked instance name is
                // passed, while the world name and seed are restored.
                player.getPageManager().openCustomPage(
                        ref,
                        store,
                        new CreateSeedWorldPage(playerRef, restoreWorldName, restoreSeed, CreateSeedWorldPage.INSTANCE_GENERATOR_VALUE, instanceName)
                );
                break;
            }
            case Cancel:
                // Returns to the form with the generator it had before and no instance.
                player.getPageManager().openCustomPage(
                        ref,
                        store,
                        new CreateSeedWorldPage(playerRef, restoreWorldName, restoreSeed, restoreGenerator, null)
                );
                break;
            default:
                break;
        }
    }

    /**
     * Full refresh after navigation: path, list with new bindings, and the selection state.
     */
    private void sendBrowserUpdate() {
        final UICommandBuilder commandBuilder = new UICommandBuilder();
        final UIEventBuilder eventBuilder = new UIEventBuilder();
        browser.buildCurrentPath(commandBuilder);
        browser.buildFileList(commandBuilder, eventBuilder);
        applySelection(commandBuilder);
        this.sendUpdate(commandBuilder, eventBuilder, false);
    }

    private boolean isInstance(@Nonnull Path path) {
        // An instance must be a directory and must also contain instance.bson.
        return Files.isDirectory(path) && Files.exists(path.resolve("instance.bson"));
    }

    /** Drops the leading asset pack segment from a virtual path to get the instance name. */
    @Nullable
    private String getInstanceNameFromVirtualPath(@Nullable String virtualPath) {
        if (virtualPath == null || virtualPath.isEmpty()) {
            return null;
        }
        final String normalizedPath = virtualPath.replace('\\', '/');
        // Backslashes are normalised first, then only the first segment is removed. For example,
        // "Pack/Dungeons/Cave" gives "Dungeons/Cave", "Pack\Cave" gives "Cave", and a path with no
        // separator is returned whole.
        final String[] parts = normalizedPath.split("/", 2);
        return parts.length > 1 ? parts[1] : normalizedPath;
    }

    private void updateSelection(@Nonnull String virtualPath) {
        selectedInstance = virtualPath;
        final UICommandBuilder commandBuilder = new UICommandBuilder();
        applySelection(commandBuilder);
        // Only the label and button state change here, so no event builder is sent and the list
        // bindings stay in place.
        this.sendUpdate(commandBuilder, false);
    }

    private void applySelection(@Nonnull UICommandBuilder commandBuilder) {
        String displayName = "";
        if (selectedInstance != null) {
            // Shows only the last segment, so "Pack/Dungeons/Cave" is displayed as "Cave".
            displayName = selectedInstance.contains("/")
                    ? selectedInstance.substring(selectedInstance.lastIndexOf('/') + 1)
                    : selectedInstance;
        }
        commandBuilder.set("#Name.Text", displayName);
        commandBuilder.set("#Name.Visible", selectedInstance != null);
        // Select stays disabled until a valid instance has been chosen.
        commandBuilder.set("#SelectBtn.Disabled", selectedInstance == null);
    }
}
