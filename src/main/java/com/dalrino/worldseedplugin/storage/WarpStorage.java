/*
 * Keeps all saved warps in one in-memory WarpSaveData, which initialize loads from a single file
 * and each change rewrites in full. Every public method is synchronized on the class, so changes
 * to the nested maps made through this API never interleave. Warp names are trimmed and
 * lower-cased before every lookup, while world names are used exactly as given. Each real change
 * also clears the command layer's warp name suggestions, and reads hand out clones of stored
 * warps.
 */
package com.dalrino.worldseedplugin.storage;

import com.dalrino.worldseedplugin.WorldSeedCommands;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.util.BsonUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.annotation.Nonnull;

import org.bson.BsonDocument;

public final class WarpStorage {
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    private static final String FILE_NAME = "teleports.json";
    private static Path saveFile;
    /**
     * Starts empty, so calls made before initialize work in memory only; persist skips the write
     * while saveFile is null.
     */
    private static WarpSaveData data = new WarpSaveData();

    private WarpStorage() {
    }

    public static synchronized void initialize(@Nonnull Path dataDirectory) {
        saveFile = dataDirectory.resolve(FILE_NAME);
        // Replaces the whole data set, so anything stored before initialize is discarded.
        data = load();
    }

    public static synchronized void set(@Nonnull String worldName, @Nonnull String warpName,
                                        @Nonnull Transform transform, @Nonnull Rotation3f headRotation) {
        // The per-world map is created on first use, and a warp with the same normalized name is
        // overwritten.
        data.getWarps()
                .computeIfAbsent(worldName, ignored -> new ConcurrentHashMap<>())
                .put(normalize(warpName), new SavedWarp(transform, headRotation));
        persist();
        WorldSeedCommands.invalidateWarpNameSuggestions();
    }

    public static synchronized Optional<SavedWarp> get(@Nonnull String worldName, @Nonnull String warpName) {
        Map<String, SavedWarp> worldWarps = data.getWarps().get(worldName);
        if (worldWarps == null) {
            return Optional.empty();
        }

        SavedWarp warp = worldWarps.get(normalize(warpName));
        return warp == null ? Optional.empty() : Optional.of(warp.clone());
    }

    public static synchronized boolean contains(@Nonnull String worldName, @Nonnull String warpName) {
        Map<String, SavedWarp> worldWarps = data.getWarps().get(worldName);
        return worldWarps != null && worldWarps.containsKey(normalize(warpName));
    }

    public static synchronized boolean delete(@Nonnull String worldName, @Nonnull String warpName) {
        Map<String, SavedWarp> worldWarps = data.getWarps().get(worldName);
        // Returns false without writing when either the world or the warp is absent.
        if (worldWarps == null || worldWarps.remove(normalize(warpName)) == null) {
            return false;
        }

        // Dropping an emptied world map keeps empty world groups out of the saved file.
        if (worldWarps.isEmpty()) {
            data.getWarps().remove(worldName);
        }
        persist();
        WorldSeedCommands.invalidateWarpNameSuggestions();
        return true;
    }

    @Nonnull
    public static synchronized List<WarpEntry> listWorld(@Nonnull String worldName) {
        Map<String, SavedWarp> worldWarps = data.getWarps().get(worldName);
        if (worldWarps == null) {
            return List.of();
        }

        // Entries carry clones and are sorted by name ignoring case; for example, keys Beta, alpha
        // and gamma list as alpha, Beta, gamma.
        return worldWarps.entrySet().stream()
                .map(entry -> new WarpEntry(worldName, entry.getKey(), entry.getValue().clone()))
                .sorted(Comparator.comparing(WarpEntry::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    @Nonnull
    public static synchronized List<WarpEntry> listAll() {
        return data.getWarps().entrySet().stream()
                .flatMap(worldEntry -> worldEntry.getValue().entrySet().stream()
                        .map(entry -> new WarpEntry(worldEntry.getKey(), entry.getKey(), entry.getValue().clone())))
                .sorted(Comparator.comparing(WarpEntry::name, String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(WarpEntry::worldName, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    public static synchronized void deleteWorld(@Nonnull String worldName) {
        // Writes and clears suggestions only when the world actually had warps.
        if (data.getWarps().remove(worldName) != null) {
            persist();
            WorldSeedCommands.invalidateWarpNameSuggestions();
        }
    }

    public static synchronized int count() {
        // Sums the per-world map sizes; for example, 2 warps in one world and 3 in another give 5.
        return data.getWarps().values().stream().mapToInt(Map::size).sum();
    }

    @Nonnull
    private static String normalize(@Nonnull String name) {
        // For example, ' Spawn ' becomes 'spawn'; Locale.ROOT keeps the result independent of the
        // server's default locale.
        return name.trim().toLowerCase(Locale.ROOT);
    }

    @Nonnull
    private static WarpSaveData load() {
        // A missing file, an empty read or any exception during decoding or validation yields an
        // empty data set, so initialize does not fail. A file that fails to load is first moved
        // aside to teleports.json.bak, so the next persist does not write over it.
        if (saveFile == null || !Files.exists(saveFile)) {
            return new WarpSaveData();
        }

        try {
            BsonDocument document = BsonUtil.readDocumentNow(saveFile);
            if (document == null) {
                return new WarpSaveData();
            }

            ExtraInfo extraInfo = ExtraInfo.THREAD_LOCAL.get();
            WarpSaveData loaded = WarpSaveData.CODEC.decode(document, extraInfo);
            extraInfo.getValidationResults().logOrThrowValidatorExceptions(LOGGER);
            return loaded;
        } catch (Exception exception) {
            LOGGER.at(Level.WARNING).withCause(exception).log("Failed to load global warps");
            try {
                Files.move(saveFile, saveFile.resolveSibling(FILE_NAME + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException moveException) {
                LOGGER.at(Level.WARNING).withCause(moveException).log("Failed to move global warps aside");
            }
            return new WarpSaveData();
        }
    }

    private static void persist() {
        if (saveFile == null) {
            return;
        }

        try {
            Path parent = saveFile.getParent();
            // Parent directories are created on demand; an IOException is only logged, and the
            // change stays in memory.
            if (parent != null && !Files.exists(parent)) {
                Files.createDirectories(parent);
            }
            BsonUtil.writeSync(saveFile, WarpSaveData.CODEC, data, LOGGER);
        } catch (IOException exception) {
            LOGGER.at(Level.WARNING).withCause(exception).log("Failed to save global warps");
        }
    }

    /**
     * A row returned by the list methods; warp is a clone, so changing it leaves stored data
     * alone.
     */
    public record WarpEntry(@Nonnull String worldName, @Nonnull String name, @Nonnull SavedWarp warp) {
    }
}
