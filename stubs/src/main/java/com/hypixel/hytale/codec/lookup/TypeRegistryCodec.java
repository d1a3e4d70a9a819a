/*
 * Part of the stand-in Hytale server: stands in for Hytale's registry of typed codecs, where a
 * document's "Type" field names the registered codec that reads the rest of it.
 */
package com.hypixel.hytale.codec.lookup;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;

public class TypeRegistryCodec<T> implements Codec<T> {
    private final Map<String, BuilderCodec<? extends T>> codecs = new LinkedHashMap<>();
    private final Map<Class<?>, String> ids = new LinkedHashMap<>();
    private final String defaultId;

    public TypeRegistryCodec(String defaultId) {
        this.defaultId = defaultId;
    }

    public <S extends T> TypeRegistryCodec<T> register(String id, Class<S> type, BuilderCodec<S> codec) {
        codecs.put(id, codec);
        ids.put(type, id);
        return this;
    }

    public Codec<? extends T> getCodecFor(String id) {
        return codecs.get(id);
    }

    public Collection<String> getRegisteredIds() {
        return codecs.keySet();
    }

    public T getDefault() {
        return codecs.get(defaultId).getDefaultValue();
    }

    public String getIdFor(Class<? extends T> type) {
        return ids.get(type);
    }

    @Override
    public T decode(BsonValue value, ExtraInfo extraInfo) {
        String id = value.asDocument().getString("Type", new BsonString(defaultId)).getValue();
        BuilderCodec<? extends T> codec = codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Unknown type \"" + id + "\"");
        }
        return codec.decode(value, extraInfo);
    }

    @Override
    @SuppressWarnings("unchecked")
    public BsonValue encode(T value, ExtraInfo extraInfo) {
        String id = ids.get(value.getClass());
        BsonDocument document = new BsonDocument("Type", new BsonString(id));
        document.putAll(((BuilderCodec<T>) codecs.get(id)).encode(value, extraInfo).asDocument());
        return document;
    }
}
