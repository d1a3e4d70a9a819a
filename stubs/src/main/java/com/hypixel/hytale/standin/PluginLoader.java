/*
 * Part of the stand-in Hytale server: loads a plugin from its jar or folder: reads manifest.json,
 * registers its asset pack if it has one, constructs Main with a JavaPluginInit (data directory
 * <server folder>/mods/<Group>_<Name>) and runs its setup.
 */
package com.hypixel.hytale.standin;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.plugin.PluginManifest;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bson.BsonDocument;

public final class PluginLoader {
    private PluginLoader() {
    }

    /** True when the jar or folder holds a manifest.json. */
    public static boolean isPlugin(Path location) {
        try {
            return Files.exists(AssetPacks.root(location).resolve("manifest.json"));
        } catch (Exception exception) {
            return false;
        }
    }

    public static JavaPlugin load(Path location, Path modsDirectory) throws Exception {
        Path root = AssetPacks.root(location);
        PluginManifest manifest = new PluginManifest(BsonDocument.parse(Files.readString(root.resolve("manifest.json"))));
        if (manifest.includesAssetPack()) {
            AssetPacks.get().add(manifest.getGroup() + ":" + manifest.getName(), List.of(root));
        }
        URLClassLoader classLoader = new URLClassLoader(new URL[] {location.toUri().toURL()}, HytaleServer.class.getClassLoader());
        JavaPluginInit init = new JavaPluginInit(manifest, modsDirectory.resolve(manifest.getGroup() + "_" + manifest.getName()));
        JavaPlugin plugin = (JavaPlugin) classLoader.loadClass(manifest.getMain()).getConstructor(JavaPluginInit.class).newInstance(init);
        plugin.start();
        return plugin;
    }
}
