/*
 * Describes one world by its name, display name, generation seed, UUID and a keep-unloaded flag,
 * with a codec for persisting them and copy() for a separate duplicate. Only the keep-unloaded
 * flag can change after construction.
 */
package com.dalrino.worldseedplugin.storage;

import com.dalrino.worldseedplugin.codec.BetterCodecBuilder;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.simple.BooleanCodec;

import java.util.UUID;

import javax.annotation.Nonnull;

public final class WorldMetadata {
    /**
     * The UUID uses the binary UUID codec, and the KeepUnloaded setter turns a null decoded value
     * into false through Boolean.TRUE.equals, because the field is a primitive boolean.
     */
    public static final BuilderCodec<WorldMetadata> CODEC = BetterCodecBuilder.builder(WorldMetadata.class, WorldMetadata::new)
            .withString("Name", (metadata, value) -> metadata.name = value, metadata -> metadata.name, "World name")
            .withString("DisplayName", (metadata, value) -> metadata.displayName = value, metadata -> metadata.displayName, "World display name")
            .withLong("Seed", (metadata, value) -> metadata.seed = value, metadata -> metadata.seed, "World generation seed")
            .with("UUID", Codec.UUID_BINARY, (metadata, value) -> metadata.uuid = value, metadata -> metadata.uuid, "Stable world UUID")
            .withField("KeepUnloaded", BooleanCodec.BOOLEAN,
                    (metadata, value) -> metadata.keepUnloaded = Boolean.TRUE.equals(value),
                    metadata -> metadata.keepUnloaded)
            .build();

    /**
     * Names default to empty strings and the seed to 0 until a constructor or the decoder sets
     * them.
     */
    private String name = "";
    private String displayName = "";
    private long seed;
    /**
     * A fresh random UUID is the default, so each instance made by the no-argument constructor
     * starts with a different one until something assigns it.
     */
    private UUID uuid = UUID.randomUUID();
    private boolean keepUnloaded;

    public WorldMetadata() {
    }

    public WorldMetadata(@Nonnull String name, @Nonnull String displayName, long seed, @Nonnull UUID uuid) {
        this(name, displayName, seed, uuid, false);
    }

    public WorldMetadata(@Nonnull String name, @Nonnull String displayName, long seed,
                         @Nonnull UUID uuid, boolean keepUnloaded) {
        this.name = name;
        this.displayName = displayName;
        this.seed = seed;
        this.uuid = uuid;
        this.keepUnloaded = keepUnloaded;
    }

    @Nonnull
    public String getName() {
        return name;
    }

    @Nonnull
    public String getDisplayName() {
        return displayName;
    }

    public long getSeed() {
        return seed;
    }

    @Nonnull
    public UUID getUuid() {
        return uuid;
    }

    public boolean isKeepUnloaded() {
        return keepUnloaded;
    }

    public void setKeepUnloaded(boolean keepUnloaded) {
        this.keepUnloaded = keepUnloaded;
    }

    @Nonnull
    public WorldMetadata copy() {
        // Copies all five fields into a new instance, so a later setKeepUnloaded call on either
        // object does not affect the other.
        return new WorldMetadata(name, displayName, seed, uuid, keepUnloaded);
    }
}
