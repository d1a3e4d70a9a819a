/*
 * Part of the stand-in Hytale server: stands in for Hytale's SpawnUtil.
 */
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public final class SpawnUtil {
    private SpawnUtil() {
    }

    public static CompletableFuture<Transform> resolveSpawnPoint(World world, UUID playerUuid) {
        return CompletableFuture.completedFuture(world.getWorldConfig().getSpawnProvider().getSpawnPoint(world, playerUuid));
    }

    /**
     * Moves the entity, now in fromWorld, to the spawn of world. The plugin passes null as the last
     * argument, and the stand-in takes nothing from it.
     */
    public static void teleportToSpawn(Ref<EntityStore> ref, UUID playerUuid, World world, World fromWorld, Object unused) {
        resolveSpawnPoint(world, playerUuid).thenAcceptAsync(transform -> {
            if (ref.isValid()) {
                ref.getStore().addComponent(ref, Teleport.getComponentType(), Teleport.createForPlayer(world, transform));
            }
        }, fromWorld);
    }
}
