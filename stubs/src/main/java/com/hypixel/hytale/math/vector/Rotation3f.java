/*
 * Part of the stand-in Hytale server: stands in for Hytale's Rotation3f (pitch, yaw, roll in
 * radians) and its codec.
 */
package com.hypixel.hytale.math.vector;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.BsonValue;

public class Rotation3f {
    public static final Codec<Rotation3f> CODEC = new Codec<>() {
        @Override
        public Rotation3f decode(BsonValue value, ExtraInfo extraInfo) {
            BsonDocument document = value.asDocument();
            return new Rotation3f(read(document, "Pitch"), read(document, "Yaw"), read(document, "Roll"));
        }

        @Override
        public BsonValue encode(Rotation3f value, ExtraInfo extraInfo) {
            return new BsonDocument("Pitch", new BsonDouble(value.pitch))
                    .append("Yaw", new BsonDouble(value.yaw))
                    .append("Roll", new BsonDouble(value.roll));
        }
    };

    private float pitch;
    private float yaw;
    private float roll;

    public Rotation3f() {
    }

    public Rotation3f(float pitch, float yaw, float roll) {
        this.pitch = pitch;
        this.yaw = yaw;
        this.roll = roll;
    }

    public Rotation3f(Rotation3f other) {
        this(other.pitch, other.yaw, other.roll);
    }

    static float read(BsonDocument document, String key) {
        BsonValue value = document.get(key);
        return value == null ? 0 : (float) value.asNumber().doubleValue();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Rotation3f r && r.pitch == pitch && r.yaw == yaw && r.roll == roll;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(pitch) * 961 + Float.hashCode(yaw) * 31 + Float.hashCode(roll);
    }

    @Override
    public String toString() {
        return "(%.2f, %.2f, %.2f)".formatted(pitch, yaw, roll);
    }
}
