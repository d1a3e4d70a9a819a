/*
 * Part of the stand-in Hytale server: stands in for Hytale's ArgCacheInvalidation packet, which tells a client to drop cached suggestions of some argument types.
 */
package com.hypixel.hytale.protocol.packets.interface_;

public class ArgCacheInvalidation {
    private final String[] ids;

    public ArgCacheInvalidation(String[] ids) {
        this.ids = ids;
    }

    public String[] getIds() {
        return ids;
    }
}
