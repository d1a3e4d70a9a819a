/*
 * Part of the stand-in Hytale server: stands in for Hytale's CustomUIEventBindingType: a click or a changed value.
 */
package com.hypixel.hytale.protocol.packets.interface_;

public enum CustomUIEventBindingType {
    Activating,
    ValueChanged
}
