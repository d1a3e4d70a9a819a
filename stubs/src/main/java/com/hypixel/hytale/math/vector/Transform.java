/*
 * Part of the stand-in Hytale server: stands in for Hytale's Transform, a position with a rotation,
 * and its codec.
 */
package com.hypixel.hytale.math.vector;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.BsonValue;
import org.joml.Vector3d;

public class Transform implements Cloneable {
    public static final Codec<Transform> CODEC = new Codec<>() {
        @Override
        public Transform decode(BsonValue value, ExtraInfo extraInfo) {
            BsonDocument document = value.asDocument();
            Vector3d position = new Vector3d(number(document, "X"), number(document, "Y"), number(document, "Z"));
            return new Transform(position, Rotation3f.CODEC.decode(document, extraInfo));
        }

        @Override
        public BsonValue encode(Transform value, ExtraInfo extraInfo) {
            BsonDocument document = new BsonDocument("X", new BsonDouble(value.position.x))
                    .append("Y", new BsonDouble(value.position.y))
                    .append("Z", new BsonDouble(value.position.z));
            document.putAll(Rotation3f.CODEC.encode(value.rotation, extraInfo).asDocument());
            return document;
        }
    };

    private final Vector3d position;
    private final Rotation3f rotation;

    public Transform(Vector3d position, Rotation3f rotation) {
        this.position = position;
        this.rotation = rotation;
    }

    private static double number(BsonDocument document, String key) {
        BsonValue value = document.get(key);
        return value == null ? 0 : value.asNumber().doubleValue();
    }

    public Vector3d getPosition() {
        return position;
    }

    public Rotation3f getRotation() {
        return rotation;
    }

    @Override
    public Transform clone() {
        return new Transform(new Vector3d(position), new Rotation3f(rotation));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Transform t && t.position.equals(position) && t.rotation.equals(rotation);
    }

    @Override
    public int hashCode() {
        return position.hashCode() * 31 + rotation.hashCode();
    }
}
