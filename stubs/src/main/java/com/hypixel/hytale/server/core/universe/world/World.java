/*
 * Part of the stand-in Hytale server: stands in for Hytale's World. Each world runs its work on one
 * thread of its own and ticks every 50 ms: it applies Teleport components and runs the registered
 * entity systems on their interval.
 */
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.event.events.player.AddPlayerToWorldEvent;
import com.hypixel.hytale.server.core.event.events.player.RemovedPlayerFromWorldEvent;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.io.FileUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class World implements Executor {
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    private static final float TICK_SECONDS = 0.05f;

    private final String name;
    private final Path savePath;
    private final WorldConfig config;
    private final EntityStore entityStore = new EntityStore(this);
    private final ChunkStore chunkStore = new ChunkStore(this);
    private final Map<DelayedEntitySystem<EntityStore>, Float> elapsed = new ConcurrentHashMap<>();
    private final ScheduledExecutorService executor;
    private volatile Thread thread;

    public World(String name, Path savePath, WorldConfig config) {
        this.name = name;
        this.savePath = savePath;
        this.config = config;
        this.config.file = savePath.resolve("config.json");
        this.executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread worldThread = new Thread(runnable, "World-" + name);
            worldThread.setDaemon(true);
            thread = worldThread;
            return worldThread;
        });
        this.executor.scheduleAtFixedRate(() -> run(this::tick), 50, 50, TimeUnit.MILLISECONDS);
    }

    public String getName() {
        return name;
    }

    public Path getSavePath() {
        return savePath;
    }

    public WorldConfig getWorldConfig() {
        return config;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(() -> run(task));
    }

    public boolean isInThread() {
        return Thread.currentThread() == thread;
    }

    public ChunkStore getChunkStore() {
        return chunkStore;
    }

    public List<PlayerRef> getPlayerRefs() {
        Store<EntityStore> store = entityStore.getStore();
        return store.getRefs().stream()
                .map(ref -> store.getComponent(ref, PlayerRef.getComponentType()))
                .filter(playerRef -> playerRef != null)
                .toList();
    }

    /** Sends the message (when there is one) to each player and moves them to the target's spawn. */
    public void drainPlayersTo(World target, Collection<PlayerRef> playerRefs, Message message, boolean flag) {
        List<PlayerRef> players = List.copyOf(playerRefs);
        Runnable drain = () -> {
            Transform spawn = target.getWorldConfig().getSpawnProvider().getSpawnPoint(target, null);
            for (PlayerRef playerRef : players) {
                if (message != null) {
                    playerRef.sendMessage(message);
                }
                Ref<EntityStore> ref = playerRef.getReference();
                if (ref != null && ref.isValid() && ref.getStore() == entityStore.getStore()) {
                    transfer(ref, target, spawn.getPosition(), spawn.getRotation(), spawn.getRotation());
                }
            }
        };
        if (isInThread()) {
            drain.run();
        } else {
            execute(drain);
        }
    }

    /** Puts a player's entity into this world (on this world's thread) and fires AddPlayerToWorldEvent. */
    public Ref<EntityStore> addPlayer(Holder<EntityStore> holder) {
        Ref<EntityStore> ref = entityStore.getStore().addEntity(holder);
        holder.getComponent(PlayerRef.getComponentType()).setReference(ref);
        HytaleServer.get().getEventRegistry().dispatch(new AddPlayerToWorldEvent(holder));
        return ref;
    }

    /** Takes a player's entity out of this world (on this world's thread) and fires RemovedPlayerFromWorldEvent. */
    public Holder<EntityStore> removePlayer(Ref<EntityStore> ref) {
        Holder<EntityStore> holder = entityStore.getStore().removeEntity(ref);
        HytaleServer.get().getEventRegistry().dispatch(new RemovedPlayerFromWorldEvent(holder, this));
        return holder;
    }

    /** Stops the world once the work queued so far is done: players go to the fallback, files are deleted if asked. */
    public void stop(World fallback) {
        execute(() -> {
            if (fallback != null) {
                drainPlayersTo(fallback, getPlayerRefs(), null, false);
            }
            if (config.isDeleteOnRemove() && Files.exists(savePath)) {
                try {
                    FileUtil.deleteDirectory(savePath);
                } catch (IOException exception) {
                    LOGGER.at(Level.WARNING).withCause(exception).log("Could not delete world %s", name);
                }
            }
        });
        executor.shutdown();
    }

    public void awaitStopped() throws InterruptedException {
        executor.awaitTermination(10, TimeUnit.SECONDS);
    }

    private void tick() {
        Store<EntityStore> store = entityStore.getStore();
        for (Ref<EntityStore> ref : store.getRefs()) {
            Teleport teleport = store.removeComponent(ref, Teleport.getComponentType());
            if (teleport == null) {
                continue;
            }
            World target = teleport.getWorld() == null ? this : teleport.getWorld();
            if (target == this) {
                place(store.getHolder(ref), teleport.getPosition(), teleport.getRotation(), teleport.getHeadRotation());
            } else {
                transfer(ref, target, teleport.getPosition(), teleport.getRotation(), teleport.getHeadRotation());
            }
        }
        for (DelayedEntitySystem<EntityStore> system : HytaleServer.get().getEntityStoreRegistry().getSystems()) {
            float seconds = elapsed.merge(system, TICK_SECONDS, Float::sum);
            if (seconds < system.getIntervalSeconds()) {
                continue;
            }
            elapsed.put(system, 0f);
            List<Ref<EntityStore>> matching = store.getRefs().stream()
                    .filter(ref -> system.getQuery().test(store.getHolder(ref)))
                    .toList();
            ArchetypeChunk<EntityStore> chunk = new ArchetypeChunk<>(matching);
            CommandBuffer<EntityStore> commandBuffer = new CommandBuffer<>(store);
            for (int index = 0; index < chunk.size(); index++) {
                system.tick(seconds, index, chunk, store, commandBuffer);
            }
        }
    }

    private void transfer(Ref<EntityStore> ref, World target, org.joml.Vector3d position, Rotation3f rotation, Rotation3f headRotation) {
        Holder<EntityStore> holder = removePlayer(ref);
        place(holder, position, rotation, headRotation);
        target.execute(() -> target.addPlayer(holder));
    }

    private static void place(Holder<EntityStore> holder, org.joml.Vector3d position, Rotation3f rotation, Rotation3f headRotation) {
        holder.getComponent(TransformComponent.getComponentType()).teleport(position, rotation);
        if (headRotation != null) {
            holder.getComponent(HeadRotation.getComponentType()).setRotation(headRotation);
        }
    }

    private void run(Runnable task) {
        try {
            task.run();
        } catch (Throwable throwable) {
            LOGGER.at(Level.WARNING).withCause(throwable).log("Task failed in world %s", name);
        }
    }
}
