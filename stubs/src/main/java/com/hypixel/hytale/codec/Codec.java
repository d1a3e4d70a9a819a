/*
 * Part of the stand-in Hytale server: stands in for Hytale's Codec, which turns a value into a BSON
 * value and back.
 */
package com.hypixel.hytale.codec;

import java.util.UUID;

import org.bson.BsonBinary;
import org.bson.BsonValue;

public interface Codec<T> {
    /** A UUID as BSON binary of subtype 4. */
    Codec<UUID> UUID_BINARY = new Codec<>() {
        @Override
        public UUID decode(BsonValue value, ExtraInfo extraInfo) {
            return value.asBinary().asUuid();
        }

        @Override
        public BsonValue encode(UUID value, ExtraInfo extraInfo) {
            return new BsonBinary(value);
        }
    };

    T decode(BsonValue value, ExtraInfo extraInfo);

    BsonValue encode(T value, ExtraInfo extraInfo);
}
