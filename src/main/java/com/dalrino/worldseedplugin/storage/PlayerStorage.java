/*
 * Keeps per-player saved positions in a process-wide cache, backed by one file per player UUID in
 * the directory passed to initialize. Every read goes through getOrLoad, which loads a player's
 * file on first access and keeps the result. savePosition updates the cached map and then rewrites
 * that player's file straight away. getTeleportTransform prefers the saved position for a world
 * and otherwise falls back to the world's spawn resolution. Until initialize runs, loads yield
 * empty data and saves are dropped, so it should run before the first lookup.
 */
package com.dalrino.worldseedplugin.storage;

import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.universe.world.SpawnUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.util.BsonUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.annotation.Nonnull;

import org.bson.BsonDocument;

public final class PlayerStorage {
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    /**
     * Null until initialize is called; loading, saving and file paths all depend on it.
     */
    private static Path saveDirectory;
    /**
     * One entry per player UUID that has been looked up; nothing here removes entries, so
     * computeIfAbsent reads a player's file at most once while the process runs.
     */
    private static final ConcurrentHashMap<UUID, PlayerSaveData> cache = new ConcurrentHashMap<>();

    private PlayerStorage() {
    }

    public static void initialize(@Nonnull Path dataDirectory) {
        saveDirectory = dataDirectory;
    }

    @Nonnull
    public static CompletableFuture<Transform> getTeleportTransform(@Nonnull World targetWorld, @Nonnull UUID playerUuid) {
        // A saved position completes at once; otherwise SpawnUtil resolves the spawn point, and
        // its future may complete later.
        Optional<Transform> savedTransform = getPosition(playerUuid, targetWorld.getName());
        if (savedTransform.isPresent()) {
            return CompletableFuture.completedFuture(savedTransform.get());
        }

        return SpawnUtil.resolveSpawnPoint(targetWorld, playerUuid);
    }

    @Nonnull
    public static Optional<Transform> getPosition(@Nonnull UUID playerUuid, @Nonnull String worldName) {
        Transform transform = getOrLoad(playerUuid).getPerWorldPositions().get(worldName);
        // Returns a clone rather than the cached transform, so callers cannot change stored data.
        return transform == null ? Optional.empty() : Optional.of(transform.clone());
    }

    public static void savePosition(@Nonnull UUID playerUuid, @Nonnull String worldName, @Nonnull Transform transform) {
        if (saveDirectory == null) {
            return;
        }

        PlayerSaveData data = getOrLoad(playerUuid);
        Transform existing = data.getPerWorldPositions().get(worldName);
        // An unchanged position skips both the map update and the file write.
        if (existing != null && existing.equals(transform)) {
            return;
        }

        // Stores a clone, so later changes to the caller's transform do not reach the cache.
        data.getPerWorldPositions().put(worldName, transform.clone());
        persist(playerUuid, data);
    }

    @Nonnull
    private static PlayerSaveData getOrLoad(@Nonnull UUID playerUuid) {
        return cache.computeIfAbsent(playerUuid, PlayerStorage::load);
    }

    @Nonnull
    private static PlayerSaveData load(@Nonnull UUID playerUuid) {
        if (saveDirectory == null) {
            return new PlayerSaveData();
        }

        Path file = getPlayerFile(playerUuid);
        if (!Files.exists(file)) {
            return new PlayerSaveData();
        }

        try {
            BsonDocument document = BsonUtil.readDocumentNow(file);
            if (document == null) {
                return new PlayerSaveData();
            }

            ExtraInfo extraInfo = ExtraInfo.THREAD_LOCAL.get();
            PlayerSaveData data = PlayerSaveData.CODEC.decode(document, extraInfo);
            // If validation throws here, the catch below turns it into empty data for that player,
            // just like a read or decode failure, and moves the file aside to <uuid>.json.bak so
            // the next save does not write over it.
            extraInfo.getValidationResults().logOrThrowValidatorExceptions(LOGGER);
            return data;
        } catch (Exception exception) {
            LOGGER.at(Level.WARNING).withCause(exception).log("Failed to load player data for %s", playerUuid);
            try {
                Files.move(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException moveException) {
                LOGGER.at(Level.WARNING).withCause(moveException).log("Failed to move player data aside for %s", playerUuid);
            }
            return new PlayerSaveData();
        }
    }

    private static void persist(@Nonnull UUID playerUuid, @Nonnull PlayerSaveData data) {
        if (saveDirectory == null) {
            return;
        }

        try {
            // The directory is created on the first write; only IOException is caught, so other
            // failures reach the caller of savePosition.
            if (!Files.exists(saveDirectory)) {
                Files.createDirectories(saveDirectory);
            }

            BsonUtil.writeSync(getPlayerFile(playerUuid), PlayerSaveData.CODEC, data, LOGGER);
        } catch (IOException exception) {
            LOGGER.at(Level.WARNING).withCause(exception).log("Failed to save player data for %s", playerUuid);
        }
    }

    @Nonnull
    private static Path getPlayerFile(@Nonnull UUID playerUuid) {
        // The file name is the UUID's string form followed by .json, inside saveDirectory.
        return saveDirectory.resolve(playerUuid + ".json");
    }
}
