/*
 * Part of the stand-in Hytale server: stands in for Hytale's FileBrowserConfig: the ids of the browser's elements and what it offers.
 */
package com.hypixel.hytale.server.core.ui.browser;

import java.nio.file.Path;
import java.util.function.Predicate;

public record FileBrowserConfig(String listElementId, String searchInputId, String currentPathId, int maxResults,
                                String assetPackPath, Predicate<Path> terminalDirectoryPredicate) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String listElementId;
        private String searchInputId;
        private String currentPathId;
        private int maxResults;
        private String assetPackPath;
        private Predicate<Path> terminalDirectoryPredicate = path -> false;

        public Builder listElementId(String id) {
            this.listElementId = id;
            return this;
        }

        public Builder searchInputId(String id) {
            this.searchInputId = id;
            return this;
        }

        public Builder currentPathId(String id) {
            this.currentPathId = id;
            return this;
        }

        /** The stand-in has no root selector. */
        public Builder enableRootSelector(boolean enabled) {
            return this;
        }

        /** The stand-in's browser always offers search. */
        public Builder enableSearch(boolean enabled) {
            return this;
        }

        /** The stand-in's browser always offers "..". */
        public Builder enableDirectoryNav(boolean enabled) {
            return this;
        }

        public Builder maxResults(int maxResults) {
            this.maxResults = maxResults;
            return this;
        }

        /** The stand-in's browser is always in asset pack mode. */
        public Builder assetPackMode(boolean enabled, String path) {
            this.assetPackPath = path;
            return this;
        }

        public Builder terminalDirectoryPredicate(Predicate<Path> predicate) {
            this.terminalDirectoryPredicate = predicate;
            return this;
        }

        public FileBrowserConfig build() {
            return new FileBrowserConfig(listElementId, searchInputId, currentPathId, maxResults, assetPackPath,
                    terminalDirectoryPredicate);
        }
    }
}
