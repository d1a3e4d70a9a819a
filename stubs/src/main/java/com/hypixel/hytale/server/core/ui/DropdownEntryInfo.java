/*
 * Part of the stand-in Hytale server: stands in for Hytale's DropdownEntryInfo, one entry of a dropdown: a label and a value.
 */
package com.hypixel.hytale.server.core.ui;

public class DropdownEntryInfo {
    private final LocalizableString label;
    private final String value;

    public DropdownEntryInfo(LocalizableString label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public String toString() {
        return label + "=" + value;
    }
}
