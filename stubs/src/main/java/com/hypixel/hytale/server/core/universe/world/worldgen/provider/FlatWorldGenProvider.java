/*
 * Part of the stand-in Hytale server: stands in for Hytale's Flat world generator: layers of one block type each, from y (inclusive) to y (exclusive).
 */
package com.hypixel.hytale.server.core.universe.world.worldgen.provider;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.simple.StringCodec;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.bson.BsonValue;

public class FlatWorldGenProvider implements IWorldGenProvider {
    public static final String DEFAULT_TINT = "#5b9e28";

    private static final Codec<Layer[]> LAYERS_CODEC = new Codec<>() {
        @Override
        public Layer[] decode(BsonValue value, ExtraInfo extraInfo) {
            return value.asArray().stream().map(BsonValue::asDocument).map(layer -> new Layer(
                    layer.getInt32("From").getValue(),
                    layer.getInt32("To").getValue(),
                    layer.getString("Environment").getValue(),
                    layer.getString("BlockType").getValue())).toArray(Layer[]::new);
        }

        @Override
        public BsonValue encode(Layer[] value, ExtraInfo extraInfo) {
            BsonArray array = new BsonArray();
            for (Layer layer : value) {
                array.add(new BsonDocument("From", new BsonInt32(layer.from))
                        .append("To", new BsonInt32(layer.to))
                        .append("Environment", new BsonString(layer.environment))
                        .append("BlockType", new BsonString(layer.blockType)));
            }
            return array;
        }
    };

    public static final BuilderCodec<FlatWorldGenProvider> CODEC = BuilderCodec.builder(FlatWorldGenProvider.class, FlatWorldGenProvider::new)
            .addField(new KeyedCodec<>("Tint", StringCodec.STRING), (provider, value) -> provider.tint = value, provider -> provider.tint)
            .addField(new KeyedCodec<>("Layers", LAYERS_CODEC), (provider, value) -> provider.layers = value, provider -> provider.layers)
            .build();

    private String tint = DEFAULT_TINT;
    private Layer[] layers = new Layer[0];

    public FlatWorldGenProvider() {
    }

    public FlatWorldGenProvider(String tint, Layer[] layers) {
        this.tint = tint;
        this.layers = layers;
    }

    public Layer[] getLayers() {
        return layers;
    }

    public record Layer(int from, int to, String environment, String blockType) {
    }
}
