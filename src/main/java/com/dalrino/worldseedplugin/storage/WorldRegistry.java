/*
 * Keeps a persisted, case-insensitive registry of known worlds (name, display name, seed, UUID and
 * a keep-unloaded flag) in world-registry.json and reconciles it with the live Universe.
 * initialize must run first: it sets the save file that load and persist depend on, then scans the
 * loaded worlds. Every mutation goes through the class lock and ends in persist, which rewrites
 * the whole file. World removal events set the keep-unloaded flag, and unloadParkedWorlds uses it
 * to unload those worlds again. resolveWorld loads or recreates a registered world and shares one
 * in-flight future per name through loadingWorlds.
 */
package com.dalrino.worldseedplugin.storage;

import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.WorldConfig;
import com.hypixel.hytale.server.core.universe.world.events.RemoveWorldEvent;
import com.hypixel.hytale.server.core.util.BsonUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.annotation.Nonnull;

import org.bson.BsonDocument;

public final class WorldRegistry {

    @Nonnull
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    @Nonnull
    private static final String FILE_NAME = "world-registry.json";

    /**
     * Stays null until initialize, and while null both load and persist do nothing, so earlier
     * changes exist only in memory.
     */
    private static Path saveFile;

    @Nonnull
    private static WorldRegistryData data = new WorldRegistryData();

    /**
     * Volatile because it is set and read without the class lock, possibly from different threads.
     */
    private static volatile boolean universeReady;

    /**
     * In-flight loads keyed by the lowercased world name, so concurrent resolveWorld calls for
     * "Nether" and "nether" share one future.
     */
    @Nonnull
    private static final ConcurrentHashMap<String, CompletableFuture<World>> loadingWorlds =
            new ConcurrentHashMap<>();

    private WorldRegistry() {
    }

    /**
     * Loads the persisted registry from the data directory and records every
     * world currently in the Universe.
     */
    public static synchronized void initialize(@Nonnull Path dataDirectory) {
        // The file must be set before load, which returns an empty registry while saveFile is
        // null.
        saveFile = dataDirectory.resolve(FILE_NAME);
        data = load();
        // The server default world must never stay marked keep-unloaded.
        clearKeepUnloadedForDefaultWorld();
        // Runs after the default-world cleanup; recordWorld also forces false for the default
        // world, but that only reaches worlds that are currently loaded.
        scanLoadedWorlds();
    }

    /**
     * Records every world currently loaded in the Universe.
     */
    public static synchronized void scanLoadedWorlds() {
        Universe.get().getWorlds().values().forEach(WorldRegistry::recordWorld);
    }

    public static void markUniverseReady() {
        universeReady = true;
    }

    public static boolean isUniverseReady() {
        return universeReady;
    }

    /**
     * Unloads every registered keep-unloaded world that is currently loaded,
     * except the server default world.
     */
    public static synchronized void unloadParkedWorlds() {
        // Iterates the sorted list from list() rather than the live map, so removals triggered by
        // unloadWorld do not disturb the loop. The UnloadResult is ignored, so a world that is
        // refused as the only loaded world simply stays loaded.
        for (WorldMetadata world : list()) {
            if (!world.isKeepUnloaded() || isDefaultWorld(world.getName()) || !isLoaded(world.getName())) {
                continue;
            }
            LOGGER.atInfo().log("Leaving world \"%s\" unloaded", world.getName());
            unloadWorld(world.getName());
        }
    }

    /**
     * Persist the keep-unloaded flag of a registered world. The server default
     * world can never be marked keep-unloaded.
     */
    public static synchronized void markKeepUnloaded(@Nonnull String name, boolean keepUnloaded) {
        if (keepUnloaded && isDefaultWorld(name)) {
            return;
        }
        // Unregistered names are ignored silently, so a world must be recorded before its flag can
        // be set.
        WorldMetadata existing = data.getWorlds().get(key(name));
        if (existing == null) {
            return;
        }
        existing.setKeepUnloaded(keepUnloaded);
        persist();
    }

    public static synchronized void onWorldRemoved(
            @Nonnull World world,
            @Nonnull RemoveWorldEvent.RemovalReason reason) {
        // Refreshes the snapshot first, keeping any existing flag. This guarantees the entry
        // exists for markKeepUnloaded below.
        recordWorld(world, false);
        // Only a GENERAL removal counts as a decision to keep the world unloaded; every other
        // reason just updates the snapshot.
        if (reason != RemoveWorldEvent.RemovalReason.GENERAL) {
            return;
        }
        // Removals during shutdown are not recorded as keep-unloaded.
        if (HytaleServer.get().isShuttingDown()) {
            return;
        }
        // Delete-on-remove worlds are not marked keep-unloaded.
        if (world.getWorldConfig().isDeleteOnRemove()) {
            return;
        }
        // The default world is recorded but never marked keep-unloaded.
        if (isDefaultWorld(world.getName())) {
            return;
        }
        markKeepUnloaded(world.getName(), true);
    }

    /**
     * Outcome of a runtime-only unload attempt.
     */
    public enum UnloadResult {
        /** Removed from the Universe. */
        SUCCESS,
        /** Not currently loaded — nothing to do. */
        NOT_LOADED,
        /** Denied: it is the only loaded world. */
        ONLY_WORLD,
        /** Denied: it is the server default world. */
        DEFAULT_WORLD
    }

    /**
     * Remove a loaded world from the Universe without persisting any decision.
     * The default world and the only loaded world are never removed.
     */
    @Nonnull
    public static UnloadResult unloadWorld(@Nonnull String name) {
        if (isDefaultWorld(name)) {
            return UnloadResult.DEFAULT_WORLD;
        }
        World loaded = Universe.get().getWorld(name);
        if (loaded == null) {
            return UnloadResult.NOT_LOADED;
        }
        if (Universe.get().getWorlds().size() == 1) {
            return UnloadResult.ONLY_WORLD;
        }
        Universe.get().removeWorld(name);
        return UnloadResult.SUCCESS;
    }

    /** Add or refresh a world's metadata snapshot. Preserves an existing keep-unloaded flag. */
    public static synchronized void recordWorld(@Nonnull World world) {
        recordWorld(world, false);
    }

    /**
     * Add or refresh a world after it was loaded explicitly, clearing any
     * keep-unloaded flag.
     */
    public static synchronized void recordLoadedWorld(@Nonnull World world) {
        recordWorld(world, true);
    }

    private static synchronized void recordWorld(@Nonnull World world, boolean clearKeepUnloaded) {
        WorldConfig config = world.getWorldConfig();
        String name = world.getName();
        // A null or blank display name falls back to the world name, so a world "arena" with
        // display name "  " is stored with display name "arena".
        String displayName = config.getDisplayName() != null && !config.getDisplayName().isBlank()
                ? config.getDisplayName()
                : name;
        // The default world is never keep-unloaded.
        boolean keepUnloaded = false;
        if (!clearKeepUnloaded && !isDefaultWorld(name)) {
            WorldMetadata existing = data.getWorlds().get(key(name));
            // preserve the persisted flag
            keepUnloaded = existing != null && existing.isKeepUnloaded();
        }

        // Replaces the whole entry rather than editing it, so seed, UUID and display name always
        // match the live config.
        data.getWorlds().put(key(name), new WorldMetadata(
                name,
                displayName,
                config.getSeed(),
                config.getUuid(),
                keepUnloaded
        ));
        persist();
    }

    @Nonnull
    public static synchronized List<WorldMetadata> list() {
        // Sorted case-insensitively by name, so "alpha", "Beta" and "gamma" come back in that
        // order whatever their case.
        return data.getWorlds().values().stream()
                .map(WorldMetadata::copy)
                .sorted(Comparator.comparing(WorldMetadata::getName, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    @Nonnull
    public static synchronized Optional<WorldMetadata> get(@Nonnull String name) {
        WorldMetadata metadata = data.getWorlds().get(key(name));
        return metadata == null ? Optional.empty() : Optional.of(metadata.copy());
    }

    public static boolean isLoaded(@Nonnull String name) {
        return Universe.get().getWorld(name) != null;
    }

    /**
     * Any IllegalArgumentException from isWorldLoadable is reported as not on disk instead of
     * being thrown.
     */
    public static boolean isOnDisk(@Nonnull String name) {
        try {
            return Universe.get().isWorldLoadable(name);
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    @Nonnull
    public static synchronized CompletableFuture<World> resolveWorld(@Nonnull String name) {
        // Calls for an already-loaded world return at once and never touch the registry or the
        // flag.
        World loaded = Universe.get().getWorld(name);
        if (loaded != null) {
            return CompletableFuture.completedFuture(loaded);
        }

        String normalizedKey = key(name);
        CompletableFuture<World> existing = loadingWorlds.get(normalizedKey);
        if (existing != null) {
            return existing;
        }

        Optional<WorldMetadata> metadata = get(name);
        if (metadata.isEmpty()) {
            return CompletableFuture.failedFuture(new IllegalArgumentException("World \"" + name + "\" is not registered."));
        }

        WorldMetadata world = metadata.get();
        // Loading a world clears its keep-unloaded flag.
        markKeepUnloaded(world.getName(), false);
        CompletableFuture<World> future;
        try {
            Universe universe = Universe.get();
            // Existing world data on disk is loaded. Otherwise the world is created again from the
            // stored UUID, seed and display name, so its generation matches the registry.
            if (universe.isWorldLoadable(world.getName())) {
                future = universe.loadWorld(world.getName());
            } else {
                WorldConfig config = new WorldConfig();
                config.setUuid(world.getUuid());
                config.setSeed(world.getSeed());
                config.setDisplayName(world.getDisplayName());
                Path savePath = universe.validateWorldPath(world.getName());
                future = universe.makeWorld(world.getName(), savePath, config);
            }
        } catch (Throwable t) {
            return CompletableFuture.failedFuture(t);
        }

        CompletableFuture<World> previous = loadingWorlds.putIfAbsent(normalizedKey, future);
        if (previous != null) {
            return previous;
        }

        // A successful load records the world and clears its flag again. remove(key, future) only
        // drops the mapping while it still points to this future, so it never removes a newer load
        // for the same name.
        future.thenAccept(WorldRegistry::recordLoadedWorld)
                .whenComplete((ignored, throwable) -> loadingWorlds.remove(normalizedKey, future));
        return future;
    }

    public static synchronized void forgetWorld(@Nonnull String name) {
        if (data.getWorlds().remove(key(name)) != null) {
            persist();
        }
    }

    @Nonnull
    private static String key(@Nonnull String name) {
        // Locale.ROOT keeps the lowercase mapping the same on every system locale, so stored keys
        // do not depend on where the server runs.
        return name.toLowerCase(Locale.ROOT);
    }

    /** True when {@code name} is the server default world. */
    private static boolean isDefaultWorld(@Nonnull String name) {
        HytaleServer server = HytaleServer.get();
        // Any missing part of the server config is treated as "no default world", so every name is
        // then eligible for keep-unloaded.
        if (server == null || server.getConfig() == null || server.getConfig().getDefaults() == null) {
            return false;
        }
        String def = server.getConfig().getDefaults().getWorld();
        return def != null && def.equalsIgnoreCase(name);
    }

    /**
     * Clears a persisted keep-unloaded flag on the server default world.
     */
    private static void clearKeepUnloadedForDefaultWorld() {
        String def = null;
        HytaleServer server = HytaleServer.get();
        if (server != null && server.getConfig() != null && server.getConfig().getDefaults() != null) {
            def = server.getConfig().getDefaults().getWorld();
        }
        if (def == null) {
            return;
        }
        WorldMetadata existing = data.getWorlds().get(key(def));
        if (existing == null || !existing.isKeepUnloaded()) {
            return;
        }
        existing.setKeepUnloaded(false);
        persist();
    }

    @Nonnull
    private static WorldRegistryData load() {
        // A missing or unreadable file gives an empty registry; an unreadable one is first moved
        // aside to world-registry.json.bak, so the next persist does not write over it.
        if (saveFile == null || !Files.exists(saveFile)) {
            return new WorldRegistryData();
        }
        try {
            BsonDocument document = BsonUtil.readDocumentNow(saveFile);
            if (document == null) {
                return new WorldRegistryData();
            }

            ExtraInfo extraInfo = ExtraInfo.THREAD_LOCAL.get();
            WorldRegistryData loaded = WorldRegistryData.CODEC.decode(document, extraInfo);
            // Logs the decoder's validation results, or throws them. A thrown result is caught
            // below like any other failure.
            extraInfo.getValidationResults().logOrThrowValidatorExceptions(LOGGER);
            return loaded;
        } catch (Exception exception) {
            LOGGER.at(Level.WARNING).withCause(exception).log("Failed to load world registry");
            try {
                Files.move(saveFile, saveFile.resolveSibling(FILE_NAME + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException moveException) {
                LOGGER.at(Level.WARNING).withCause(moveException).log("Failed to move the world registry aside");
            }
            return new WorldRegistryData();
        }
    }

    private static synchronized void persist() {
        if (saveFile == null) {
            return;
        }

        try {
            Path parent = saveFile.getParent();
            if (parent != null && !Files.exists(parent)) {
                Files.createDirectories(parent);
            }
            // Writes the whole registry on every call. An IOException is only logged, so the
            // in-memory change stays even when the file is not updated.
            BsonUtil.writeSync(saveFile, WorldRegistryData.CODEC, data, LOGGER);
        } catch (IOException exception) {
            LOGGER.at(Level.WARNING).withCause(exception).log("Failed to save world registry");
        }
    }

}
