/*
 * Part of the stand-in Hytale server: stands in for Hytale's CommandSender, who typed a command.
 */
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;

public interface CommandSender {
    void sendMessage(Message message);
}
