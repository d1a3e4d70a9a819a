/*
 * Part of the stand-in Hytale server: stands in for Hytale's PacketHandler, the player's connection; the console shows each packet it writes.
 */
package com.hypixel.hytale.server.core.io;

import com.hypixel.hytale.protocol.packets.interface_.ArgCacheInvalidation;
import com.hypixel.hytale.protocol.packets.interface_.OpenChatWithCommand;
import com.hypixel.hytale.standin.Out;

public class PacketHandler {
    public void write(Object packet) {
        if (packet instanceof OpenChatWithCommand openChat) {
            Out.print("chat input", openChat.getCommand());
        } else if (packet instanceof ArgCacheInvalidation invalidation) {
            Out.print("suggestions invalidated", String.join(", ", invalidation.getIds()));
        } else {
            throw new IllegalArgumentException("Unknown packet " + packet);
        }
    }
}
