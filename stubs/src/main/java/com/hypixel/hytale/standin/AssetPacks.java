/*
 * Part of the stand-in Hytale server: the asset packs. The base pack "Hytale" is the server folder's
 * assets/ plus the stand-in's own resources; a plugin whose manifest says IncludesAssetPack is a pack
 * named "<Group>:<Name>" (its jar or folder).
 */
package com.hypixel.hytale.standin;

import com.hypixel.hytale.server.core.HytaleServer;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AssetPacks {
    public record Pack(String name, List<Path> roots) {
        /** The first root's file or folder at that relative path, or null. */
        public Path find(String relative) {
            return roots.stream().map(root -> root.resolve(relative)).filter(Files::exists).findFirst().orElse(null);
        }
    }

    private final List<Pack> packs = new CopyOnWriteArrayList<>();

    public static AssetPacks get() {
        return HytaleServer.get().getAssetPacks();
    }

    public void add(String name, List<Path> roots) {
        packs.add(new Pack(name, roots));
    }

    public List<Pack> getPacks() {
        return packs;
    }

    public Pack getPack(String name) {
        return packs.stream().filter(pack -> pack.name().equals(name)).findFirst().orElse(null);
    }

    /** The path in the first pack that has it, or null. */
    public Path find(String relative) {
        return packs.stream().map(pack -> pack.find(relative)).filter(path -> path != null).findFirst().orElse(null);
    }

    /** The root of a plugin's folder, or of its jar's contents. */
    public static Path root(Path location) throws IOException {
        return Files.isDirectory(location) ? location : FileSystems.newFileSystem(location).getPath("/");
    }
}
