/*
 * Part of the stand-in Hytale server: stands in for Hytale's MapCodec, a map with string keys as a
 * BSON document. The stand-in does not use the last constructor flag.
 */
package com.hypixel.hytale.codec.codecs.map;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import java.util.Map;
import java.util.function.Supplier;

import org.bson.BsonDocument;
import org.bson.BsonValue;

public class MapCodec<V, M extends Map<String, V>> implements Codec<Map<String, V>> {
    private final Codec<V> valueCodec;
    private final Supplier<M> supplier;

    public MapCodec(Codec<V> valueCodec, Supplier<M> supplier, boolean flag) {
        this.valueCodec = valueCodec;
        this.supplier = supplier;
    }

    @Override
    public Map<String, V> decode(BsonValue value, ExtraInfo extraInfo) {
        M map = supplier.get();
        value.asDocument().forEach((key, entry) -> map.put(key, valueCodec.decode(entry, extraInfo)));
        return map;
    }

    @Override
    public BsonValue encode(Map<String, V> value, ExtraInfo extraInfo) {
        BsonDocument document = new BsonDocument();
        value.forEach((key, entry) -> document.put(key, valueCodec.encode(entry, extraInfo)));
        return document;
    }
}
