/*
 * Part of the stand-in Hytale server: stands in for Hytale's SuggestionUtil.
 */
package com.hypixel.hytale.server.core.command.system.suggestion;

import java.util.Collection;
import java.util.Locale;

public final class SuggestionUtil {
    private SuggestionUtil() {
    }

    /** Suggests the names that start with the typed text, ignoring case. */
    public static void suggestFiltered(Collection<String> names, String text, SuggestionResult result) {
        String prefix = text.toLowerCase(Locale.ROOT);
        names.stream().filter(name -> name.toLowerCase(Locale.ROOT).startsWith(prefix)).forEach(result::suggest);
    }
}
