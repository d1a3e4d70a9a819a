/*
 * Part of the stand-in Hytale server: stands in for Hytale's ServerFileBrowser in asset pack mode. Its
 * root lists the packs that hold the configured folder, a pack lists its folders, ".." goes up. A
 * terminal folder is not entered, so the page can select it. With a search query, the list holds the
 * matching terminal folders of every pack.
 */
package com.hypixel.hytale.server.core.ui.browser;

import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.standin.AssetPacks;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.stream.Stream;

public class ServerFileBrowser {
    private static final String ROW_DOCUMENT = "StandInFileBrowserRow.ui";

    private final FileBrowserConfig config;
    private final List<String> currentPath = new ArrayList<>();
    private String searchQuery = "";

    public ServerFileBrowser(FileBrowserConfig config) {
        this.config = config;
    }

    public void buildCurrentPath(UICommandBuilder commands) {
        commands.set(config.currentPathId() + ".Text", "/" + getAssetPackCurrentPath());
    }

    public void buildSearchInput(UICommandBuilder commands, UIEventBuilder events) {
        commands.set(config.searchInputId() + ".Value", searchQuery);
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, config.searchInputId(),
                EventData.of("@SearchQuery", config.searchInputId() + ".Value"));
    }

    public void buildFileList(UICommandBuilder commands, UIEventBuilder events) {
        String list = config.listElementId();
        commands.clear(list);
        List<String[]> rows = new ArrayList<>();
        if (!searchQuery.isEmpty()) {
            searchResults().forEach(path -> rows.add(new String[] {path.substring(path.lastIndexOf('/') + 1), "SearchResult", path}));
        } else {
            if (!currentPath.isEmpty()) {
                rows.add(new String[] {"..", "File", ".."});
            }
            entries().forEach(name -> rows.add(new String[] {name, "File", name}));
        }
        for (int index = 0; index < rows.size(); index++) {
            String[] row = rows.get(index);
            commands.append(list, ROW_DOCUMENT);
            commands.set(list + "[" + index + "].Text", row[0]);
            events.addEventBinding(CustomUIEventBindingType.Activating, list + "[" + index + "]", EventData.of(row[1], row[2]));
        }
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void navigateUp() {
        if (!currentPath.isEmpty()) {
            currentPath.remove(currentPath.size() - 1);
        }
    }

    /** Goes into a pack or a folder that is not terminal; anything else is left to the page. */
    public boolean handleEvent(FileBrowserEventData event) {
        String name = event.getFile();
        if ("..".equals(name)) {
            navigateUp();
            return true;
        }
        String virtualPath = currentPath.isEmpty() ? name : getAssetPackCurrentPath() + "/" + name;
        Path path = resolveAssetPackPath(virtualPath);
        if (path == null || !Files.isDirectory(path) || config.terminalDirectoryPredicate().test(path)) {
            return false;
        }
        currentPath.add(name);
        return true;
    }

    /** The folder of a path "<pack>/<folders...>" under the configured folder of that pack, or null. */
    public Path resolveAssetPackPath(String virtualPath) {
        String[] parts = virtualPath.replace('\\', '/').split("/", 2);
        AssetPacks.Pack pack = AssetPacks.get().getPack(parts[0]);
        if (pack == null) {
            return null;
        }
        return pack.find(parts.length > 1 ? config.assetPackPath() + "/" + parts[1] : config.assetPackPath());
    }

    public String getAssetPackCurrentPath() {
        return String.join("/", currentPath);
    }

    private List<String> entries() {
        TreeSet<String> names = new TreeSet<>();
        if (currentPath.isEmpty()) {
            AssetPacks.get().getPacks().stream()
                    .filter(pack -> pack.find(config.assetPackPath()) != null)
                    .forEach(pack -> names.add(pack.name()));
            return new ArrayList<>(names);
        }
        AssetPacks.Pack pack = AssetPacks.get().getPack(currentPath.get(0));
        String relative = config.assetPackPath() + currentPath.stream().skip(1).map(part -> "/" + part).reduce("", String::concat);
        for (Path root : pack.roots()) {
            Path folder = root.resolve(relative);
            if (Files.isDirectory(folder)) {
                try (Stream<Path> list = Files.list(folder)) {
                    list.filter(Files::isDirectory).forEach(path -> names.add(path.getFileName().toString().replace("/", "")));
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
        return new ArrayList<>(names);
    }

    private List<String> searchResults() {
        List<String> results = new ArrayList<>();
        String query = searchQuery.toLowerCase(Locale.ROOT);
        for (AssetPacks.Pack pack : AssetPacks.get().getPacks()) {
            for (Path root : pack.roots()) {
                Path base = root.resolve(config.assetPackPath());
                if (!Files.isDirectory(base)) {
                    continue;
                }
                try (Stream<Path> walk = Files.walk(base)) {
                    walk.filter(path -> Files.isDirectory(path) && config.terminalDirectoryPredicate().test(path))
                            .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).contains(query))
                            .map(path -> pack.name() + "/" + base.relativize(path).toString().replace('\\', '/'))
                            .sorted()
                            .forEach(results::add);
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
        return results.subList(0, Math.min(results.size(), config.maxResults()));
    }
}
