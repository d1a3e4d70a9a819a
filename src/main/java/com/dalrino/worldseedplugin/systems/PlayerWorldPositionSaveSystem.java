package com.dalrino.worldseedplugin.systems;

import com.dalrino.worldseedplugin.storage.PlayerStorage;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

/**
 * Saves each player's world name, position and head rotation to PlayerStorage on a delayed tick.
 * The interval of SAVE_INTERVAL_SECONDS is passed to the base system. The query limits ticks to
 * entities with PlayerRef, TransformComponent and HeadRotation, and tick checks again for nulls
 * before reading them. Each save builds a new Transform from copies of the current values and tags
 * it with the world taken from the command buffer's external data.
 */
public class PlayerWorldPositionSaveSystem extends DelayedEntitySystem<EntityStore> {

    private static final float SAVE_INTERVAL_SECONDS = 1.0F;

    public PlayerWorldPositionSaveSystem() {
        // The base class receives the interval in seconds, here 1.0F.
        super(SAVE_INTERVAL_SECONDS);
    }

    @Override
    public void tick(
            float deltaSeconds,
            int index,
            @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
            @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer
    ) {
        PlayerRef playerRef = archetypeChunk.getComponent(index, PlayerRef.getComponentType());
        TransformComponent transformComponent = archetypeChunk.getComponent(index, TransformComponent.getComponentType());
        HeadRotation headRotation = archetypeChunk.getComponent(index, HeadRotation.getComponentType());
        // Returns without saving when any component is missing, even though the query already
        // requires all three.
        if (playerRef == null || transformComponent == null || headRotation == null) {
            return;
        }

        World world = commandBuffer.getExternalData().getWorld();
        // new Vector3d(...) copies the position, so the saved Transform does not change when the
        // entity moves afterward.
        Transform transform = new Transform(new Vector3d(transformComponent.getPosition()), new Rotation3f(headRotation.getRotation()));
        PlayerStorage.savePosition(playerRef.getUuid(), world.getName(), transform);
    }

    @Override
    @Nullable
    public Query<EntityStore> getQuery() {
        return Query.and(
                PlayerRef.getComponentType(),
                TransformComponent.getComponentType(),
                HeadRotation.getComponentType()
        );
    }

}
