/*
 * Part of the stand-in Hytale server: stands in for Hytale's Universe, the loaded worlds. Worlds live
 * in <server folder>/universe/worlds/<name>/ with their config.json.
 */
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.WorldConfig;
import com.hypixel.hytale.server.core.universe.world.events.AddWorldEvent;
import com.hypixel.hytale.server.core.universe.world.events.AllWorldsLoadedEvent;
import com.hypixel.hytale.server.core.universe.world.events.RemoveWorldEvent;
import com.hypixel.hytale.server.core.util.BsonUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

public class Universe {
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    private final Path worldsDirectory;
    private final Map<String, World> worlds = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<PlayerRef> players = new CopyOnWriteArrayList<>();

    public Universe(Path worldsDirectory) {
        this.worldsDirectory = worldsDirectory;
    }

    public static Universe get() {
        return HytaleServer.get().getUniverse();
    }

    public Map<String, World> getWorlds() {
        synchronized (worlds) {
            return Map.copyOf(worlds);
        }
    }

    public World getWorld(String name) {
        synchronized (worlds) {
            return worlds.values().stream().filter(world -> world.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
        }
    }

    /** The connected players, wherever they stand. */
    public List<PlayerRef> getPlayers() {
        return players;
    }

    public World getDefaultWorld() {
        return getWorld(HytaleServer.get().getConfig().getDefaults().getWorld());
    }

    public Path validateWorldPath(String name) {
        if (name == null || name.isBlank() || name.contains("/") || name.contains("\\") || name.contains("..")) {
            throw new IllegalArgumentException("Invalid world name \"" + name + "\"");
        }
        return worldsDirectory.resolve(name);
    }

    public boolean isWorldLoadable(String name) {
        return Files.exists(validateWorldPath(name).resolve("config.json"));
    }

    public CompletableFuture<World> makeWorld(String name, Path savePath, WorldConfig config) {
        if (getWorld(name) != null) {
            return CompletableFuture.failedFuture(new IllegalArgumentException("World \"" + name + "\" is already loaded"));
        }
        if (Files.exists(savePath.resolve("config.json"))) {
            return CompletableFuture.failedFuture(new IllegalArgumentException("World \"" + name + "\" already exists"));
        }
        return start(new World(name, savePath, config), true);
    }

    public CompletableFuture<World> loadWorld(String name) {
        Path savePath = validateWorldPath(name);
        return WorldConfig.load(savePath.resolve("config.json"))
                .thenCompose(config -> getWorld(name) != null
                        ? CompletableFuture.failedFuture(new IllegalArgumentException("World \"" + name + "\" is already loaded"))
                        : start(new World(name, savePath, config), false));
    }

    public boolean removeWorld(String name) {
        World world = getWorld(name);
        if (world == null) {
            return false;
        }
        worlds.remove(world.getName());
        HytaleServer.get().getEventRegistry().dispatch(new RemoveWorldEvent(world, RemoveWorldEvent.RemovalReason.GENERAL));
        world.stop(getDefaultWorld());
        return true;
    }

    /** Loads every world on disk, makes the default world when it is missing, then fires AllWorldsLoadedEvent. */
    public void boot() throws IOException {
        Files.createDirectories(worldsDirectory);
        List<Path> folders;
        try (Stream<Path> list = Files.list(worldsDirectory)) {
            folders = list.filter(folder -> Files.exists(folder.resolve("config.json"))).sorted().toList();
        }
        for (Path folder : folders) {
            loadWorld(folder.getFileName().toString()).join();
        }
        String defaultName = HytaleServer.get().getConfig().getDefaults().getWorld();
        if (getWorld(defaultName) == null) {
            WorldConfig config = new WorldConfig();
            config.setDisplayName(defaultName);
            makeWorld(defaultName, validateWorldPath(defaultName), config).join();
        }
        HytaleServer.get().getEventRegistry().dispatch(new AllWorldsLoadedEvent());
    }

    private CompletableFuture<World> start(World world, boolean writeConfig) {
        CompletableFuture<World> future = new CompletableFuture<>();
        world.execute(() -> {
            try {
                if (writeConfig) {
                    Files.createDirectories(world.getSavePath());
                    BsonUtil.writeSync(world.getSavePath().resolve("config.json"), WorldConfig.CODEC, world.getWorldConfig(), LOGGER);
                }
                worlds.put(world.getName(), world);
                HytaleServer.get().getEventRegistry().dispatch(new AddWorldEvent(world));
                future.complete(world);
            } catch (Throwable throwable) {
                world.stop(null);
                future.completeExceptionally(throwable);
            }
        });
        return future;
    }
}
