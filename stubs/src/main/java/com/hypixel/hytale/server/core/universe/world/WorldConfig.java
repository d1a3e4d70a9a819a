/*
 * Part of the stand-in Hytale server: stands in for Hytale's WorldConfig and its config.json (an instance's instance.bson is the same JSON).
 */
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.builtin.instances.config.InstanceWorldConfig;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.simple.BooleanCodec;
import com.hypixel.hytale.codec.codecs.simple.LongCodec;
import com.hypixel.hytale.codec.codecs.simple.StringCodec;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.universe.world.spawn.SpawnProvider;
import com.hypixel.hytale.server.core.universe.world.worldgen.provider.IWorldGenProvider;
import com.hypixel.hytale.server.core.util.BsonUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.BsonDocument;
import org.bson.BsonValue;

public class WorldConfig {
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    /** The plugin config: {"Instance": {...}} holds the instances plugin's entry. */
    private static final Codec<Map<Class<?>, Object>> PLUGIN_CODEC = new Codec<>() {
        @Override
        public Map<Class<?>, Object> decode(BsonValue value, ExtraInfo extraInfo) {
            Map<Class<?>, Object> pluginConfig = new ConcurrentHashMap<>();
            BsonDocument instance = value.asDocument().getDocument("Instance", null);
            if (instance != null) {
                pluginConfig.put(InstanceWorldConfig.class, new InstanceWorldConfig(instance));
            }
            return pluginConfig;
        }

        @Override
        public BsonValue encode(Map<Class<?>, Object> value, ExtraInfo extraInfo) {
            BsonDocument document = new BsonDocument();
            if (value.get(InstanceWorldConfig.class) instanceof InstanceWorldConfig instance) {
                document.put("Instance", instance.getDocument());
            }
            return document;
        }
    };

    public static final BuilderCodec<WorldConfig> CODEC = BuilderCodec.builder(WorldConfig.class, WorldConfig::new)
            .addField(new KeyedCodec<>("UUID", StringCodec.STRING), (config, value) -> config.uuid = UUID.fromString(value), config -> config.uuid.toString())
            .addField(new KeyedCodec<>("Seed", LongCodec.LONG), WorldConfig::setSeed, WorldConfig::getSeed)
            .addField(new KeyedCodec<>("DisplayName", StringCodec.STRING), WorldConfig::setDisplayName, WorldConfig::getDisplayName)
            .addField(new KeyedCodec<>("WorldGen", IWorldGenProvider.CODEC), WorldConfig::setWorldGenProvider, WorldConfig::getWorldGenProvider)
            .addField(new KeyedCodec<>("DeleteOnRemove", BooleanCodec.BOOLEAN), WorldConfig::setDeleteOnRemove, WorldConfig::isDeleteOnRemove)
            .addField(new KeyedCodec<>("Plugin", PLUGIN_CODEC), (config, value) -> config.pluginConfig = value, WorldConfig::getPluginConfig)
            .build();

    private UUID uuid = UUID.randomUUID();
    private long seed;
    private String displayName;
    private IWorldGenProvider worldGenProvider = IWorldGenProvider.CODEC.getDefault();
    private boolean deleteOnRemove;
    private Map<Class<?>, Object> pluginConfig = new ConcurrentHashMap<>();
    private final SpawnProvider spawnProvider = new SpawnProvider();
    /** The config.json of the world this config belongs to, once the world is started. */
    volatile Path file;

    /** Reads a config file (config.json or an instance's instance.bson). */
    public static CompletableFuture<WorldConfig> load(Path path) {
        try {
            BsonDocument document = BsonUtil.readDocumentNow(path);
            return CompletableFuture.completedFuture(document == null ? new WorldConfig() : CODEC.decode(document, ExtraInfo.THREAD_LOCAL.get()));
        } catch (IOException | RuntimeException exception) {
            return CompletableFuture.failedFuture(exception);
        }
    }

    /** Writes config.json when this is the config of a started world. */
    public void markChanged() {
        if (file == null) {
            return;
        }
        try {
            BsonUtil.writeSync(file, CODEC, this, LOGGER);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public long getSeed() {
        return seed;
    }

    public void setSeed(long seed) {
        this.seed = seed;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public IWorldGenProvider getWorldGenProvider() {
        return worldGenProvider;
    }

    public void setWorldGenProvider(IWorldGenProvider worldGenProvider) {
        this.worldGenProvider = worldGenProvider;
    }

    public boolean isDeleteOnRemove() {
        return deleteOnRemove;
    }

    public void setDeleteOnRemove(boolean deleteOnRemove) {
        this.deleteOnRemove = deleteOnRemove;
    }

    public Map<Class<?>, Object> getPluginConfig() {
        return pluginConfig;
    }

    public SpawnProvider getSpawnProvider() {
        return spawnProvider;
    }
}
