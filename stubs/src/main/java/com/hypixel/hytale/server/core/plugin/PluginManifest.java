/*
 * Part of the stand-in Hytale server: stands in for Hytale's plugin manifest (manifest.json: Group,
 * Name, Version, Main, IncludesAssetPack).
 */
package com.hypixel.hytale.server.core.plugin;

import org.bson.BsonBoolean;
import org.bson.BsonDocument;

public class PluginManifest {
    private final String group;
    private final String name;
    private final String version;
    private final String main;
    private final boolean includesAssetPack;

    public PluginManifest(BsonDocument document) {
        this.group = document.getString("Group").getValue();
        this.name = document.getString("Name").getValue();
        this.version = document.getString("Version").getValue();
        this.main = document.getString("Main").getValue();
        this.includesAssetPack = document.getBoolean("IncludesAssetPack", BsonBoolean.FALSE).getValue();
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public boolean includesAssetPack() {
        return includesAssetPack;
    }
}
