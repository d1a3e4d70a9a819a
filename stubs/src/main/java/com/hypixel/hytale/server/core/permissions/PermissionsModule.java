/*
 * Part of the stand-in Hytale server: stands in for Hytale's PermissionsModule. Each player has a set
 * of permission nodes; "*" grants every node.
 */
package com.hypixel.hytale.server.core.permissions;

import com.hypixel.hytale.server.core.HytaleServer;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionsModule {
    private final Map<UUID, Set<String>> nodes = new ConcurrentHashMap<>();

    public static PermissionsModule get() {
        return HytaleServer.get().getPermissionsModule();
    }

    /** The stand-in grants nodes per player and needs no list of known ones. */
    public static void registerPermission(String node) {
    }

    public void setPermissions(UUID uuid, Set<String> playerNodes) {
        nodes.put(uuid, Set.copyOf(playerNodes));
    }

    public boolean hasPermission(UUID uuid, String node) {
        Set<String> playerNodes = nodes.getOrDefault(uuid, Set.of());
        return playerNodes.contains("*") || playerNodes.contains(node);
    }
}
