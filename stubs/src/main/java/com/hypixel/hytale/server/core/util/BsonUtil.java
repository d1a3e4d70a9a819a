/*
 * Part of the stand-in Hytale server: stands in for Hytale's BsonUtil, which reads and writes BSON
 * documents as JSON files.
 */
package com.hypixel.hytale.server.core.util;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.logger.HytaleLogger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bson.BsonDocument;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

public final class BsonUtil {
    private static final JsonWriterSettings SETTINGS = JsonWriterSettings.builder()
            .indent(true)
            .outputMode(JsonMode.RELAXED)
            .build();

    private BsonUtil() {
    }

    /** The file's document, or null when the file holds nothing. */
    public static BsonDocument readDocumentNow(Path path) throws IOException {
        String json = Files.readString(path);
        return json.isBlank() ? null : BsonDocument.parse(json);
    }

    public static <T> void writeSync(Path path, Codec<T> codec, T value, HytaleLogger logger) throws IOException {
        BsonDocument document = codec.encode(value, ExtraInfo.THREAD_LOCAL.get()).asDocument();
        Files.writeString(path, document.toJson(SETTINGS));
    }
}
