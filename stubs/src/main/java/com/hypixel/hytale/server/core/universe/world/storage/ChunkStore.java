/*
 * Part of the stand-in Hytale server: stands in for Hytale's ChunkStore: a world's chunks (32 x 32 columns, y 0..319 in 10 sections of 32), made on the world thread when first asked for. Their blocks are computed by standin.Terrain, not stored.
 */
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.heightmap.HeightmapColumn;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.standin.Terrain;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public class ChunkStore {
    private static final int SECTIONS = 10;

    private final World world;
    private final Store<ChunkStore> store = new Store<>(this);
    private final Map<Long, Ref<ChunkStore>> chunks = new ConcurrentHashMap<>();
    private final Map<Long, Ref<ChunkStore>[]> sections = new ConcurrentHashMap<>();

    public ChunkStore(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    public Store<ChunkStore> getStore() {
        return store;
    }

    /** The chunk, or null until it was made. */
    public Ref<ChunkStore> getChunkReference(long index) {
        return chunks.get(index);
    }

    public CompletableFuture<Ref<ChunkStore>> getChunkReferenceAsync(long index) {
        if (world.isInThread()) {
            return CompletableFuture.completedFuture(generate(index));
        }
        return CompletableFuture.supplyAsync(() -> generate(index), world);
    }

    public Ref<ChunkStore> getChunkSectionReferenceAtBlock(int x, int y, int z) {
        Ref<ChunkStore>[] chunkSections = sections.get(ChunkUtil.indexChunkFromBlock(x, z));
        if (chunkSections == null || y < 0 || y >= SECTIONS * 32) {
            return null;
        }
        return chunkSections[y >> 5];
    }

    @SuppressWarnings("unchecked")
    private Ref<ChunkStore> generate(long index) {
        Ref<ChunkStore> existing = chunks.get(index);
        if (existing != null) {
            return existing;
        }
        Terrain terrain = Terrain.of(world);
        Holder<ChunkStore> chunk = new Holder<>();
        chunk.putComponent(HeightmapColumn.getComponentType(), new HeightmapColumn(terrain, (int) (index >> 32) << 5, (int) index << 5));
        Ref<ChunkStore>[] chunkSections = new Ref[SECTIONS];
        for (int section = 0; section < SECTIONS; section++) {
            Holder<ChunkStore> holder = new Holder<>();
            holder.putComponent(BlockSection.getComponentType(), new BlockSection(terrain));
            chunkSections[section] = store.addEntity(holder);
        }
        sections.put(index, chunkSections);
        Ref<ChunkStore> ref = store.addEntity(chunk);
        chunks.put(index, ref);
        return ref;
    }
}
