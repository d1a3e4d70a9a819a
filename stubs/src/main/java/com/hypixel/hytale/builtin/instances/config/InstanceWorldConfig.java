/*
 * Part of the stand-in Hytale server: stands in for the instances plugin's per-world config (the "Instance" entry of a world's plugin config), kept as the document it was read from.
 */
package com.hypixel.hytale.builtin.instances.config;

import org.bson.BsonDocument;

public class InstanceWorldConfig {
    private final BsonDocument document;

    public InstanceWorldConfig(BsonDocument document) {
        this.document = document;
    }

    public BsonDocument getDocument() {
        return document;
    }
}
