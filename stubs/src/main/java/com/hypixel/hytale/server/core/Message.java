/*
 * Part of the stand-in Hytale server: stands in for Hytale's chat Message: raw text, a translation
 * key with parameters, or a join of messages. The console shows its plain text.
 */
package com.hypixel.hytale.server.core;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Message {
    private static final Properties TRANSLATIONS = new Properties();

    static {
        try (InputStream in = Message.class.getResourceAsStream("/standin/translations.properties")) {
            TRANSLATIONS.load(in);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private final String text;
    private final String translationKey;
    private final List<Message> children;
    private final Map<String, String> params = new LinkedHashMap<>();

    private Message(String text, String translationKey, List<Message> children) {
        this.text = text;
        this.translationKey = translationKey;
        this.children = children;
    }

    public static Message raw(String text) {
        return new Message(text, null, List.of());
    }

    public static Message translation(String key) {
        return new Message(null, key, List.of());
    }

    public static Message join(Message... messages) {
        return new Message(null, null, List.of(messages));
    }

    /** The text of a translation key, or the key itself when the stand-in has no text for it. */
    public static String translate(String key) {
        return TRANSLATIONS.getProperty(key, key);
    }

    /** The console shows no colour. */
    public Message color(Color color) {
        return this;
    }

    public Message param(String name, String value) {
        params.put(name, value);
        return this;
    }

    public String toPlainText() {
        if (translationKey != null) {
            String result = translate(translationKey);
            for (Map.Entry<String, String> param : params.entrySet()) {
                result = result.replace("{" + param.getKey() + "}", param.getValue());
            }
            return result;
        }
        StringBuilder builder = new StringBuilder(text == null ? "" : text);
        children.forEach(child -> builder.append(child.toPlainText()));
        return builder.toString();
    }
}
