/*
 * Part of the stand-in Hytale server: stands in for Hytale's PlayerRef, one player's connection and the component that ties the player's entity to it. It is the player's CommandSender.
 */
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.io.PacketHandler;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.standin.Out;

import java.util.UUID;

public class PlayerRef implements CommandSender {
    private static final ComponentType<EntityStore, PlayerRef> TYPE = new ComponentType<>();

    private final UUID uuid;
    private final String username;
    private final PacketHandler packetHandler = new PacketHandler();
    private volatile Ref<EntityStore> reference;

    public PlayerRef(UUID uuid, String username) {
        this.uuid = uuid;
        this.username = username;
    }

    public static ComponentType<EntityStore, PlayerRef> getComponentType() {
        return TYPE;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    /** The player's entity in the world they are in now. */
    public Ref<EntityStore> getReference() {
        return reference;
    }

    public void setReference(Ref<EntityStore> reference) {
        this.reference = reference;
    }

    @Override
    public void sendMessage(Message message) {
        Out.print("chat", message.toPlainText());
    }

    public PacketHandler getPacketHandler() {
        return packetHandler;
    }
}
