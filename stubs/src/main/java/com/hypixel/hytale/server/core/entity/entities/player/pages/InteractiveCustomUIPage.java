/*
 * Part of the stand-in Hytale server: stands in for Hytale's InteractiveCustomUIPage, a page the
 * server builds for one player and whose events come back decoded with the page's codec.
 */
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.bson.BsonDocument;

public abstract class InteractiveCustomUIPage<T> {
    protected final PlayerRef playerRef;
    private final BuilderCodec<T> codec;
    private volatile PageManager pageManager;

    protected InteractiveCustomUIPage(PlayerRef playerRef, CustomPageLifetime lifetime, BuilderCodec<T> codec) {
        this.playerRef = playerRef;
        this.codec = codec;
    }

    public abstract void build(Ref<EntityStore> ref, UICommandBuilder commandBuilder, UIEventBuilder eventBuilder,
                               Store<EntityStore> store);

    public void handleDataEvent(Ref<EntityStore> ref, Store<EntityStore> store, T data) {
    }

    protected void sendUpdate(UICommandBuilder commandBuilder, UIEventBuilder eventBuilder, boolean clear) {
        if (pageManager != null) {
            pageManager.update(this, commandBuilder, eventBuilder, clear);
        }
    }

    protected void sendUpdate(UICommandBuilder commandBuilder, boolean clear) {
        sendUpdate(commandBuilder, null, clear);
    }

    protected void close() {
        if (pageManager != null) {
            pageManager.close(this);
        }
    }

    void attach(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    void handle(Ref<EntityStore> ref, BsonDocument event) {
        handleDataEvent(ref, ref.getStore(), codec.decode(event, ExtraInfo.THREAD_LOCAL.get()));
    }
}
