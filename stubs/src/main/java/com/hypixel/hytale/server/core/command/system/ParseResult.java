/*
 * Part of the stand-in Hytale server: stands in for Hytale's ParseResult; an argument type records
 * here why it could not parse its input.
 */
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;

public class ParseResult {
    private Message failure;

    public void fail(Message message) {
        this.failure = message;
    }

    public boolean failed() {
        return failure != null;
    }

    public Message getFailure() {
        return failure;
    }
}
