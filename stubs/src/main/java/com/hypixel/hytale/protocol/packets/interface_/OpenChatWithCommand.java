/*
 * Part of the stand-in Hytale server: stands in for Hytale's OpenChatWithCommand packet, which opens the player's chat input filled with a text.
 */
package com.hypixel.hytale.protocol.packets.interface_;

public class OpenChatWithCommand {
    private final String command;

    public OpenChatWithCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
