/*
 * Part of the stand-in Hytale server: stands in for Hytale's SuggestionResult, the completions offered
 * for a partly typed token.
 */
package com.hypixel.hytale.server.core.command.system.suggestion;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult {
    private final List<String> suggestions = new ArrayList<>();

    public void suggest(String suggestion) {
        suggestions.add(suggestion);
    }

    public List<String> getSuggestions() {
        return suggestions;
    }
}
