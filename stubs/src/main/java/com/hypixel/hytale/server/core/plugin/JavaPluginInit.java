/*
 * Part of the stand-in Hytale server: stands in for Hytale's JavaPluginInit, what a plugin's
 * constructor receives.
 */
package com.hypixel.hytale.server.core.plugin;

import java.nio.file.Path;

public class JavaPluginInit {
    private final PluginManifest manifest;
    private final Path dataDirectory;

    public JavaPluginInit(PluginManifest manifest, Path dataDirectory) {
        this.manifest = manifest;
        this.dataDirectory = dataDirectory;
    }

    public PluginManifest getManifest() {
        return manifest;
    }

    public Path getDataDirectory() {
        return dataDirectory;
    }
}
