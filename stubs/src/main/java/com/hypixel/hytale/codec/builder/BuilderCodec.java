/*
 * Part of the stand-in Hytale server: stands in for Hytale's BuilderCodec, which reads and writes an
 * object as a BSON document with one field per key. Absent keys keep the new object's default.
 */
package com.hypixel.hytale.codec.builder;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bson.BsonDocument;
import org.bson.BsonValue;

public class BuilderCodec<T> implements Codec<T> {
    private final Supplier<T> supplier;
    private final List<Field<T, ?>> fields;

    private BuilderCodec(Supplier<T> supplier, List<Field<T, ?>> fields) {
        this.supplier = supplier;
        this.fields = List.copyOf(fields);
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> supplier) {
        return new Builder<>(supplier);
    }

    public T getDefaultValue() {
        return supplier.get();
    }

    @Override
    public T decode(BsonValue value, ExtraInfo extraInfo) {
        BsonDocument document = value.asDocument();
        T object = supplier.get();
        for (Field<T, ?> field : fields) {
            field.read(object, document, extraInfo);
        }
        return object;
    }

    @Override
    public BsonValue encode(T value, ExtraInfo extraInfo) {
        BsonDocument document = new BsonDocument();
        for (Field<T, ?> field : fields) {
            field.write(value, document, extraInfo);
        }
        return document;
    }

    private record Field<T, F>(KeyedCodec<F> codec, BiConsumer<T, F> setter, Function<T, F> getter) {
        void read(T object, BsonDocument document, ExtraInfo extraInfo) {
            BsonValue value = document.get(codec.getKey());
            if (value != null && !value.isNull()) {
                setter.accept(object, codec.getChildCodec().decode(value, extraInfo));
            }
        }

        void write(T object, BsonDocument document, ExtraInfo extraInfo) {
            F value = getter.apply(object);
            if (value != null) {
                document.put(codec.getKey(), codec.getChildCodec().encode(value, extraInfo));
            }
        }
    }

    public static class Builder<T> {
        private final Supplier<T> supplier;
        private final List<Field<T, ?>> fields = new ArrayList<>();

        private Builder(Supplier<T> supplier) {
            this.supplier = supplier;
        }

        public <F> FieldBuilder<T, F> append(KeyedCodec<F> codec, BiConsumer<T, F> setter, Function<T, F> getter) {
            return new FieldBuilder<>(this, new Field<>(codec, setter, getter));
        }

        public <F> Builder<T> addField(KeyedCodec<F> codec, BiConsumer<T, F> setter, Function<T, F> getter) {
            fields.add(new Field<>(codec, setter, getter));
            return this;
        }

        public BuilderCodec<T> build() {
            return new BuilderCodec<>(supplier, fields);
        }
    }

    /** One field being declared; add() puts it on the parent builder. */
    public static class FieldBuilder<T, F> {
        private final Builder<T> parent;
        private final Field<T, F> field;

        private FieldBuilder(Builder<T> parent, Field<T, F> field) {
            this.parent = parent;
            this.field = field;
        }

        /** The stand-in keeps no field documentation. */
        public FieldBuilder<T, F> documentation(String documentation) {
            return this;
        }

        public Builder<T> add() {
            parent.fields.add(field);
            return parent;
        }
    }
}
