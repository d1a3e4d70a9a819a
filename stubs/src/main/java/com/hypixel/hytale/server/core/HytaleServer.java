/*
 * Part of the stand-in Hytale server: stands in for Hytale's HytaleServer, and boots the stand-in:
 * asset packs, plugins, the universe, then one player on the console.
 * Options: --dir D (server folder, default .), --mods M (default D/mods), --player NAME (default
 * Player), --permissions a,b,... (the player's permission nodes, default *).
 */
package com.hypixel.hytale.server.core;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.cosmetics.CosmeticsModule;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.ModelComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.player.PlayerSkinComponent;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.SpawnUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.standin.AssetPacks;
import com.hypixel.hytale.standin.Console;
import com.hypixel.hytale.standin.PluginLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public class HytaleServer {
    private static volatile HytaleServer instance;

    private final Config config = new Config();
    private final EventRegistry eventRegistry = new EventRegistry();
    private final CommandManager commandManager = new CommandManager();
    private final PermissionsModule permissionsModule = new PermissionsModule();
    private final ComponentRegistry<EntityStore> entityStoreRegistry = new ComponentRegistry<>();
    private final AssetPacks assetPacks = new AssetPacks();
    private final Universe universe;
    private volatile boolean shuttingDown;
    private PlayerRef player;

    private HytaleServer(Path directory) {
        this.universe = new Universe(directory.resolve("universe").resolve("worlds"));
    }

    public static HytaleServer get() {
        return instance;
    }

    public boolean isShuttingDown() {
        return shuttingDown;
    }

    public Config getConfig() {
        return config;
    }

    public EventRegistry getEventRegistry() {
        return eventRegistry;
    }

    public CommandManager getCommandManager() {
        return commandManager;
    }

    public PermissionsModule getPermissionsModule() {
        return permissionsModule;
    }

    public ComponentRegistry<EntityStore> getEntityStoreRegistry() {
        return entityStoreRegistry;
    }

    public AssetPacks getAssetPacks() {
        return assetPacks;
    }

    public Universe getUniverse() {
        return universe;
    }

    /** The console's player. */
    public PlayerRef getPlayer() {
        return player;
    }

    /** Boots a server in the folder with the plugins at those locations (jars or folders). */
    public static HytaleServer boot(Path directory, List<Path> plugins, String playerName, Set<String> permissions) throws Exception {
        HytaleServer server = new HytaleServer(directory);
        instance = server;
        List<Path> baseRoots = new ArrayList<>();
        if (Files.isDirectory(directory.resolve("assets"))) {
            baseRoots.add(directory.resolve("assets"));
        }
        baseRoots.add(AssetPacks.root(Path.of(HytaleServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())));
        server.assetPacks.add("Hytale", baseRoots);
        for (Path plugin : plugins) {
            PluginLoader.load(plugin, directory.resolve("mods"));
        }
        server.universe.boot();
        server.connect(playerName, permissions);
        return server;
    }

    private void connect(String playerName, Set<String> permissions) {
        player = new PlayerRef(UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8)), playerName);
        permissionsModule.setPermissions(player.getUuid(), permissions);
        universe.getPlayers().add(player);
        World world = universe.getDefaultWorld();
        Transform spawn = SpawnUtil.resolveSpawnPoint(world, player.getUuid()).join();
        Holder<EntityStore> holder = new Holder<>();
        holder.putComponent(PlayerRef.getComponentType(), player);
        holder.putComponent(Player.getComponentType(), new Player(new PageManager(player)));
        holder.putComponent(TransformComponent.getComponentType(), new TransformComponent(spawn.getPosition(), spawn.getRotation()));
        holder.putComponent(HeadRotation.getComponentType(), new HeadRotation(spawn.getRotation()));
        holder.putComponent(PlayerSkinComponent.getComponentType(), new PlayerSkinComponent(playerName));
        holder.putComponent(ModelComponent.getComponentType(), new ModelComponent(CosmeticsModule.get().createModel(playerName)));
        CompletableFuture.runAsync(() -> world.addPlayer(holder), world).join();
    }

    /** The console player's entity, once it is in a world (it is in none while it moves between two). */
    public Ref<EntityStore> awaitPlayerReference() throws InterruptedException {
        for (int tries = 0; tries < 200 && !player.getReference().isValid(); tries++) {
            Thread.sleep(10);
        }
        return player.getReference();
    }

    /** The player leaves their world and disconnects, then every world is removed and stopped. */
    public void shutdown() throws InterruptedException {
        shuttingDown = true;
        Ref<EntityStore> ref = awaitPlayerReference();
        World world = ref.getStore().getExternalData().getWorld();
        CompletableFuture.runAsync(() -> world.removePlayer(ref), world).join();
        universe.getPlayers().remove(player);
        List<World> worlds = List.copyOf(universe.getWorlds().values());
        for (World each : worlds) {
            universe.removeWorld(each.getName());
        }
        for (World each : worlds) {
            each.awaitStopped();
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int index = 0; index + 1 < args.length; index += 2) {
            options.put(args[index], args[index + 1]);
        }
        Path directory = Path.of(options.getOrDefault("--dir", "."));
        Path mods = options.containsKey("--mods") ? Path.of(options.get("--mods")) : directory.resolve("mods");
        List<Path> plugins = new ArrayList<>();
        if (Files.isDirectory(mods)) {
            try (Stream<Path> list = Files.list(mods)) {
                list.filter(path -> path.toString().endsWith(".jar") && PluginLoader.isPlugin(path)).sorted().forEach(plugins::add);
            }
        }
        HytaleServer server = boot(directory, plugins, options.getOrDefault("--player", "Player"),
                Set.of(options.getOrDefault("--permissions", "*").split(",")));
        new Console(server).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        System.exit(0);
    }

    public static class Config {
        private final Defaults defaults = new Defaults();

        public Defaults getDefaults() {
            return defaults;
        }
    }

    public static class Defaults {
        public String getWorld() {
            return "default";
        }
    }
}
