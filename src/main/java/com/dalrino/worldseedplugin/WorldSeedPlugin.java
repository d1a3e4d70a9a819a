/*
 * Wires the plugin into the server during setup: it initialises player, warp and world storage
 * under the plugin's data directory, registers a permission, an entity system, global event
 * listeners and the seed command. World add and remove events keep WorldRegistry in step and clear
 * cached world-name suggestions. AllWorldsLoadedEvent flips the registry into its ready state, so
 * worlds added afterwards are recorded through a different call. When a player leaves a world,
 * their position and head rotation are saved for that world. When a player enters a world, their
 * cached warp-name suggestions are cleared.
 */
package com.dalrino.worldseedplugin;

import com.dalrino.worldseedplugin.common.PermissionNodes;
import com.dalrino.worldseedplugin.storage.PlayerStorage;
import com.dalrino.worldseedplugin.storage.WarpStorage;
import com.dalrino.worldseedplugin.storage.WorldRegistry;
import com.dalrino.worldseedplugin.systems.PlayerWorldPositionSaveSystem;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.event.events.player.AddPlayerToWorldEvent;
import com.hypixel.hytale.server.core.event.events.player.RemovedPlayerFromWorldEvent;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.events.AddWorldEvent;
import com.hypixel.hytale.server.core.universe.world.events.AllWorldsLoadedEvent;
import com.hypixel.hytale.server.core.universe.world.events.RemoveWorldEvent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

public class WorldSeedPlugin extends JavaPlugin {
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    public WorldSeedPlugin(JavaPluginInit init) {
        super(init);
        LOGGER.atInfo().log("Hello from %s version %s", this.getName(), this.getManifest().getVersion().toString());
    }

    @Override
    protected void setup() {
        // Player data gets its own "players" subdirectory, while warps and the world registry are
        // handed the data directory itself.
        PlayerStorage.initialize(this.getDataDirectory().resolve("players"));
        WarpStorage.initialize(this.getDataDirectory());
        WorldRegistry.initialize(this.getDataDirectory());
        PermissionsModule.registerPermission(PermissionNodes.COMMAND_SEED_WARPS_UI);
        this.getEntityStoreRegistry().registerSystem(new PlayerWorldPositionSaveSystem());
        this.getEventRegistry().registerGlobal(RemovedPlayerFromWorldEvent.class, this::onPlayerRemovedFromWorld);
        this.getEventRegistry().registerGlobal(AddPlayerToWorldEvent.class, this::onPlayerAddedToWorld);
        // Before AllWorldsLoadedEvent has run, isUniverseReady is false and the world goes through
        // recordWorld; from then on it goes through recordLoadedWorld.
        this.getEventRegistry().registerGlobal(AddWorldEvent.class, event -> {
            if (WorldRegistry.isUniverseReady()) {
                WorldRegistry.recordLoadedWorld(event.getWorld());
            } else {
                WorldRegistry.recordWorld(event.getWorld());
            }
            // Cleared on every add, so world-name completions are rebuilt and include the new
            // world.
            WorldSeedCommands.invalidateWorldNameSuggestions();
        });
        this.getEventRegistry().registerGlobal(RemoveWorldEvent.class, event -> {
            WorldRegistry.onWorldRemoved(event.getWorld(), event.getRemovalReason());
            WorldSeedCommands.invalidateWorldNameSuggestions();
        });
        // Readiness is set before parked worlds are unloaded, so any world added after this point
        // takes the recordLoadedWorld branch above.
        this.getEventRegistry().registerGlobal(AllWorldsLoadedEvent.class, event -> {
            WorldRegistry.markUniverseReady();
            WorldRegistry.unloadParkedWorlds();
        });
        this.getCommandRegistry().registerCommand(new WorldSeedCommands.SeedCommand());
    }

    private void onPlayerAddedToWorld(@Nonnull AddPlayerToWorldEvent event) {
        PlayerRef playerRef = event.getHolder().getComponent(PlayerRef.getComponentType());
        // Holders without a PlayerRef, meaning non-player entities, are skipped.
        if (playerRef == null) {
            return;
        }
        WorldSeedCommands.invalidateWarpNameSuggestions(playerRef);
    }

    private void onPlayerRemovedFromWorld(@Nonnull RemovedPlayerFromWorldEvent event) {
        Holder<EntityStore> holder = event.getHolder();
        PlayerRef playerRef = holder.getComponent(PlayerRef.getComponentType());
        TransformComponent transformComponent = holder.getComponent(TransformComponent.getComponentType());
        HeadRotation headRotation = holder.getComponent(HeadRotation.getComponentType());
        // Nothing is saved unless all three components are present on the departing entity.
        if (playerRef == null || transformComponent == null || headRotation == null) {
            return;
        }
        // The saved transform is built from new vector and rotation objects, using the head
        // rotation rather than the body's, instead of holding the component's own instances.
        Transform transform = new Transform(new Vector3d(transformComponent.getPosition()), new Rotation3f(headRotation.getRotation()));
        // The key is the player's UUID plus the world name, so each world keeps its own last
        // position for the same player.
        PlayerStorage.savePosition(playerRef.getUuid(), event.getWorld().getName(), transform);
    }
}
