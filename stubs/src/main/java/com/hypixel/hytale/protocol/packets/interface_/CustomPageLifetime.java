/*
 * Part of the stand-in Hytale server: stands in for Hytale's CustomPageLifetime.
 */
package com.hypixel.hytale.protocol.packets.interface_;

public enum CustomPageLifetime {
    CanDismiss
}
