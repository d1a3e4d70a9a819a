/*
 * Part of the stand-in Hytale server: stands in for Hytale's BooleanCodec (Boolean values as BSON). A value of
 * another BSON type fails the decode.
 */
package com.hypixel.hytale.codec.codecs.simple;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import org.bson.*;

public class BooleanCodec implements Codec<Boolean> {
    public static final BooleanCodec BOOLEAN = new BooleanCodec();

    @Override
    public Boolean decode(BsonValue value, ExtraInfo extraInfo) {
        return value.asBoolean().getValue();
    }

    @Override
    public BsonValue encode(Boolean value, ExtraInfo extraInfo) {
        return BsonBoolean.valueOf(value);
    }
}
