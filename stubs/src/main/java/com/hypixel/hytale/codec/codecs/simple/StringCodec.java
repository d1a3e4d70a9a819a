/*
 * Part of the stand-in Hytale server: stands in for Hytale's StringCodec (String values as BSON). A value of
 * another BSON type fails the decode.
 */
package com.hypixel.hytale.codec.codecs.simple;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import org.bson.*;

public class StringCodec implements Codec<String> {
    public static final StringCodec STRING = new StringCodec();

    @Override
    public String decode(BsonValue value, ExtraInfo extraInfo) {
        return value.asString().getValue();
    }

    @Override
    public BsonValue encode(String value, ExtraInfo extraInfo) {
        return new BsonString(value);
    }
}
