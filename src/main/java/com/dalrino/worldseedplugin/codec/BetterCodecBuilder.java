/*
 * A fluent wrapper around Hytale's BuilderCodec.Builder for declaring keyed fields. Start with
 * builder(class, supplier), chain typed helpers, then call build. Each typed helper only picks the
 * matching codec and delegates to with, which attaches documentation, or to withField, which has
 * none. Both store the builder returned by the underlying call and return this, so calls chain in
 * declaration order.
 */
package com.dalrino.worldseedplugin.codec;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.simple.BooleanCodec;
import com.hypixel.hytale.codec.codecs.simple.FloatCodec;
import com.hypixel.hytale.codec.codecs.simple.IntegerCodec;
import com.hypixel.hytale.codec.codecs.simple.LongCodec;
import com.hypixel.hytale.codec.codecs.simple.StringCodec;
import com.hypixel.hytale.math.vector.Transform;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

public class BetterCodecBuilder<T> {
    /**
     * Reassigned on every append, because the underlying calls return the builder to keep using.
     */
    private BuilderCodec.Builder<T> builderCodec;

    public BetterCodecBuilder(BuilderCodec.Builder<T> builderCodec) {
        this.builderCodec = builderCodec;
    }

    public BetterCodecBuilder<T> withString(String field, BiConsumer<T, String> setter, Function<T, String> getter, String documentation) {
        return this.with(field, StringCodec.STRING, setter, getter, documentation);
    }

    /**
     * String is the only type with a shortcut that skips documentation; other types without
     * documentation must call withField directly.
     */
    public BetterCodecBuilder<T> withStringField(String field, BiConsumer<T, String> setter, Function<T, String> getter) {
        return this.withField(field, StringCodec.STRING, setter, getter);
    }

    public BetterCodecBuilder<T> withInteger(String field, BiConsumer<T, Integer> setter, Function<T, Integer> getter, String documentation) {
        return this.with(field, IntegerCodec.INTEGER, setter, getter, documentation);
    }

    public BetterCodecBuilder<T> withFloat(String field, BiConsumer<T, Float> setter, Function<T, Float> getter, String documentation) {
        return this.with(field, FloatCodec.FLOAT, setter, getter, documentation);
    }

    public BetterCodecBuilder<T> withLong(String field, BiConsumer<T, Long> setter, Function<T, Long> getter, String documentation) {
        return this.with(field, LongCodec.LONG, setter, getter, documentation);
    }

    public BetterCodecBuilder<T> withTransform(String field, BiConsumer<T, Transform> setter, Function<T, Transform> getter, String documentation) {
        return this.with(field, Transform.CODEC, setter, getter, documentation);
    }

    public BetterCodecBuilder<T> withBoolean(String field, BiConsumer<T, Boolean> setter, Function<T, Boolean> getter, String documentation) {
        return this.with(field, BooleanCodec.BOOLEAN, setter, getter, documentation);
    }

    /**
     * append opens a per-field step where documentation is attached, and add() returns the parent
     * builder, which replaces the stored one.
     */
    public <S> BetterCodecBuilder<T> with(String field, Codec<S> codec, BiConsumer<T, S> setter, Function<T, S> getter, String documentation) {
        builderCodec = builderCodec.append(new KeyedCodec<>(field, codec), setter, getter)
                .documentation(documentation)
                .add();
        return this;
    }

    public <S> BetterCodecBuilder<T> withField(String field, Codec<S> codec, BiConsumer<T, S> setter, Function<T, S> getter) {
        // A single call with no documentation step, unlike with.
        builderCodec = builderCodec.addField(new KeyedCodec<>(field, codec), setter, getter);
        return this;
    }

    /**
     * Gives access to the wrapped builder for options this wrapper does not cover; further
     * chaining through the wrapper continues from whatever it holds.
     */
    public BuilderCodec.Builder<T> getBuilderCodec() {
        return this.builderCodec;
    }

    public BuilderCodec<T> build() {
        return this.builderCodec.build();
    }

    @Nonnull
    public static <T> BetterCodecBuilder<T> builder(Class<T> tClass, Supplier<T> supplier) {
        return new BetterCodecBuilder<>(BuilderCodec.builder(tClass, supplier));
    }
}
