/*
 * Part of the stand-in Hytale server: stands in for Hytale's LongCodec (Long values as BSON). A value of
 * another BSON type fails the decode.
 */
package com.hypixel.hytale.codec.codecs.simple;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import org.bson.*;

public class LongCodec implements Codec<Long> {
    public static final LongCodec LONG = new LongCodec();

    @Override
    public Long decode(BsonValue value, ExtraInfo extraInfo) {
        return value.asNumber().longValue();
    }

    @Override
    public BsonValue encode(Long value, ExtraInfo extraInfo) {
        return new BsonInt64(value);
    }
}
