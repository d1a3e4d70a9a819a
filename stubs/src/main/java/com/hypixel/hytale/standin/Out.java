/*
 * Part of the stand-in Hytale server: the console's output. Every line is printed as "[tag] text"
 * and kept, so that a test can read what the player and the log received.
 */
package com.hypixel.hytale.standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Out {
    private static final List<String> LINES = new CopyOnWriteArrayList<>();

    private Out() {
    }

    public static void print(String tag, String text) {
        String line = "[" + tag + "] " + text;
        LINES.add(line);
        System.out.println(line);
    }

    public static List<String> lines() {
        return LINES;
    }
}
