/*
 * Part of the stand-in Hytale server: stands in for Hytale's JavaPlugin, the base class of a plugin's
 * main class, with the registries it hands to the plugin.
 */
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Path;

public abstract class JavaPlugin {
    private final JavaPluginInit init;

    protected JavaPlugin(JavaPluginInit init) {
        this.init = init;
    }

    public String getName() {
        return init.getManifest().getName();
    }

    public PluginManifest getManifest() {
        return init.getManifest();
    }

    public Path getDataDirectory() {
        return init.getDataDirectory();
    }

    public EventRegistry getEventRegistry() {
        return HytaleServer.get().getEventRegistry();
    }

    public CommandManager getCommandRegistry() {
        return CommandManager.get();
    }

    public ComponentRegistry<EntityStore> getEntityStoreRegistry() {
        return HytaleServer.get().getEntityStoreRegistry();
    }

    /** Called by the server once the plugin is constructed. */
    public final void start() {
        setup();
    }

    protected void setup() {
    }
}
