/*
 * Part of the stand-in Hytale server: stands in for Hytale's IntegerCodec (Integer values as BSON). A value of
 * another BSON type fails the decode.
 */
package com.hypixel.hytale.codec.codecs.simple;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import org.bson.*;

public class IntegerCodec implements Codec<Integer> {
    public static final IntegerCodec INTEGER = new IntegerCodec();

    @Override
    public Integer decode(BsonValue value, ExtraInfo extraInfo) {
        return value.asNumber().intValue();
    }

    @Override
    public BsonValue encode(Integer value, ExtraInfo extraInfo) {
        return new BsonInt32(value);
    }
}
