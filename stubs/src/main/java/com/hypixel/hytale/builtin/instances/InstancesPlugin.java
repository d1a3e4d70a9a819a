/*
 * Part of the stand-in Hytale server: stands in for Hytale's instances plugin: an instance is a folder Server/Instances/<name>/ holding instance.bson in one of the asset packs.
 */
package com.hypixel.hytale.builtin.instances;

import com.hypixel.hytale.standin.AssetPacks;

import java.nio.file.Files;
import java.nio.file.Path;

public final class InstancesPlugin {
    private InstancesPlugin() {
    }

    public static boolean doesInstanceAssetExist(String name) {
        return getInstanceAssetPath(name) != null;
    }

    /** The instance's folder in the first pack that has it, or null. */
    public static Path getInstanceAssetPath(String name) {
        Path path = AssetPacks.get().find("Server/Instances/" + name);
        return path != null && Files.exists(path.resolve("instance.bson")) ? path : null;
    }
}
