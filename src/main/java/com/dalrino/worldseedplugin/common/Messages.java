/*
 * Builds chat messages that share a coloured "[WorldSeed]" prefix. info appends green text and
 * error appends red text. The fixed constants and the formatted helpers all go through those two
 * methods.
 */
package com.dalrino.worldseedplugin.common;

import com.hypixel.hytale.server.core.Message;

import java.awt.Color;

public class Messages {
    /**
     * The bracket segments share one colour and the name gets a lighter one.
     */
    public static final Message PREFIX = Message.join(
            Message.raw("[").color(new Color(58, 149, 151)),
            Message.raw("WorldSeed").color(new Color(131, 243, 247)),
            Message.raw("] ").color(new Color(58, 149, 151))
    );

    public static Message info(String text) {
        return Message.join(PREFIX, Message.raw(text).color(Color.GREEN));
    }

    public static Message error(String text) {
        return Message.join(PREFIX, Message.raw(text).color(Color.RED));
    }

    /**
     * Static fields initialise in textual order, so PREFIX must stay above these constants;
     * declared earlier, it would still be null when info and error join it.
     */
    public static final Message INVISIBILITY_ENABLED = info("You are now invisible!");
    public static final Message INVISIBILITY_DISABLED = info("You are no longer invisible!");
    public static final Message CREATING_SEED_WORLD = info("Creating seed world...");
    public static final Message SAFE_POSITION_NOT_FOUND = error("Could not find a safe location for teleportation.");
    public static final Message SOMETHING_WENT_WRONG = error("Something went wrong!");
    public static final Message INVALID_WARP_NAME = error("Warp names may only contain letters, numbers, and '-'.");

    public static Message loadingWorld(String worldName) {
        // The world name is inserted between quotes, so an empty name still shows as "".
        return info("Loading world \"%s\"...".formatted(worldName));
    }

    public static Message couldNotLoadWorld(String worldName) {
        return error("Could not load world \"%s\".".formatted(worldName));
    }

    public static Message couldNotDeleteWorldData(String worldName) {
        return error("Could not delete world data for \"%s\".".formatted(worldName));
    }
}
