/*
 * Part of the stand-in Hytale server: stands in for Hytale's spawn provider: the top of the ground at the centre of block (0, 0), or y 64 where there is no ground.
 */
package com.hypixel.hytale.server.core.universe.world.spawn;

import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.standin.Terrain;

import java.util.UUID;

import org.joml.Vector3d;

public class SpawnProvider {
    public Transform getSpawnPoint(World world, UUID playerUuid) {
        int height = Terrain.of(world).height(0, 0);
        return new Transform(new Vector3d(0.5, height < 0 ? 64 : height + 1, 0.5), new Rotation3f());
    }
}
