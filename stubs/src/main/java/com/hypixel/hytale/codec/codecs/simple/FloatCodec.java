/*
 * Part of the stand-in Hytale server: stands in for Hytale's FloatCodec (Float values as BSON). A value of
 * another BSON type fails the decode.
 */
package com.hypixel.hytale.codec.codecs.simple;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import org.bson.*;

public class FloatCodec implements Codec<Float> {
    public static final FloatCodec FLOAT = new FloatCodec();

    @Override
    public Float decode(BsonValue value, ExtraInfo extraInfo) {
        return (float) value.asNumber().doubleValue();
    }

    @Override
    public BsonValue encode(Float value, ExtraInfo extraInfo) {
        return new BsonDouble(value);
    }
}
