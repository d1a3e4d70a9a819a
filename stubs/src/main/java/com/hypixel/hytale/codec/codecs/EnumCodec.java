/*
 * Part of the stand-in Hytale server: stands in for Hytale's EnumCodec, an enum constant by its name.
 */
package com.hypixel.hytale.codec.codecs;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import org.bson.BsonString;
import org.bson.BsonValue;

public class EnumCodec<E extends Enum<E>> implements Codec<E> {
    private final Class<E> type;

    public EnumCodec(Class<E> type) {
        this.type = type;
    }

    @Override
    public E decode(BsonValue value, ExtraInfo extraInfo) {
        return Enum.valueOf(type, value.asString().getValue());
    }

    @Override
    public BsonValue encode(E value, ExtraInfo extraInfo) {
        return new BsonString(value.name());
    }
}
