/*
 * Part of the stand-in Hytale server: stands in for Hytale's FileBrowserEventData, a click on a row of the file browser.
 */
package com.hypixel.hytale.server.core.ui.browser;

public class FileBrowserEventData {
    private final String file;

    private FileBrowserEventData(String file) {
        this.file = file;
    }

    public static FileBrowserEventData file(String file) {
        return new FileBrowserEventData(file);
    }

    public String getFile() {
        return file;
    }
}
