/*
 * Provides the /seed command tree for a Hytale server plugin: creating worlds from a chosen or
 * random seed, showing and copying seeds, teleporting between worlds, random teleport, unloading
 * and deleting worlds, an invisible-model toggle, and per-world named warps. SeedCommand builds
 * the tree by registering each nested command. Each execute reads its parsed arguments and the
 * caller's entity components, then calls WarpStorage, WorldRegistry, PlayerStorage or Universe.
 * World creation goes through generateWorld, which either copies an instance template or builds a
 * fresh WorldConfig with a resolved generator, and returns a future of the loaded world. Random
 * teleport chains chunk loads through tryRtpAttempt and evaluateRtpCandidate, probing blocks on
 * the world thread until findSafeY accepts a column or the attempt budget runs out.
 */
package com.dalrino.worldseedplugin;

import com.dalrino.worldseedplugin.common.Messages;
import com.dalrino.worldseedplugin.common.PermissionNodes;
import com.dalrino.worldseedplugin.pages.CreateSeedWorldPage;
import com.dalrino.worldseedplugin.pages.WarpsPage;
import com.dalrino.worldseedplugin.pages.WorldListPage;
import com.dalrino.worldseedplugin.storage.PlayerStorage;
import com.dalrino.worldseedplugin.storage.SavedWarp;
import com.dalrino.worldseedplugin.storage.WarpStorage;
import com.dalrino.worldseedplugin.storage.WorldRegistry;
import com.hypixel.hytale.builtin.hytalegenerator.plugin.HandleProvider;
import com.hypixel.hytale.builtin.instances.InstancesPlugin;
import com.hypixel.hytale.builtin.instances.config.InstanceWorldConfig;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.protocol.BlockMaterial;
import com.hypixel.hytale.protocol.packets.interface_.ArgCacheInvalidation;
import com.hypixel.hytale.protocol.packets.interface_.OpenChatWithCommand;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.fluid.Fluid;
import com.hypixel.hytale.server.core.asset.type.model.config.Model;
import com.hypixel.hytale.server.core.asset.type.model.config.ModelAsset;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.command.system.ParseResult;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.arguments.types.SingleArgumentType;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractTargetPlayerCommand;
import com.hypixel.hytale.server.core.command.system.suggestion.SuggestionResult;
import com.hypixel.hytale.server.core.command.system.suggestion.SuggestionUtil;
import com.hypixel.hytale.server.core.cosmetics.CosmeticsModule;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.collision.WorldUtil;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.ModelComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.player.PlayerSkinComponent;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.SpawnUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.WorldConfig;
import com.hypixel.hytale.server.core.universe.world.chunk.heightmap.HeightmapColumn;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.universe.world.worldgen.provider.FlatWorldGenProvider;
import com.hypixel.hytale.server.core.universe.world.worldgen.provider.IWorldGenProvider;
import com.hypixel.hytale.server.core.universe.world.worldgen.provider.VoidWorldGenProvider;
import com.hypixel.hytale.server.core.util.io.FileUtil;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

public class WorldSeedCommands {
    /**
     * Random-teleport limits, with distances in blocks from the player's X/Z. tryRtpAttempt stops
     * after RTP_ATTEMPTS tries. Attempts 0 to 19 draw their distance between RTP_MIN_DISTANCE and
     * RTP_NEAR_MAX_DISTANCE, and attempts 20 to 39 draw it between RTP_MIN_DISTANCE and
     * RTP_MAX_DISTANCE.
     */
    private static final int RTP_ATTEMPTS = 40;
    private static final double RTP_NEAR_MAX_DISTANCE = 4000;
    private static final double RTP_MIN_DISTANCE = 256;
    private static final double RTP_MAX_DISTANCE = 5000;

    /**
     * Root collection for /seed, so every command below is typed as "/seed <name> ...". Each
     * subcommand also declares its own permission node on top of this one.
     */
    public static class SeedCommand extends AbstractCommandCollection {
        public SeedCommand() {
            super("seed", "Prints the command list");

            this.requirePermission(PermissionNodes.COMMAND_SEED);

            this.addSubCommand(new SeedCreateCommand());

            this.addSubCommand(new SeedListCommand());

            this.addSubCommand(new SeedShowCommand());

            this.addSubCommand(new SeedCopyCommand());

            this.addSubCommand(new SeedTpCommand());

            this.addSubCommand(new SeedRTPCommand());

            this.addSubCommand(new SeedPositionCommand());

            this.addSubCommand(new SeedInvisibilityCommand());

            this.addSubCommand(new SeedDeleteCommand());

            this.addSubCommand(new SeedUnloadCommand());

            this.addSubCommand(new WarpsCommand());
        }
    }

    /**
     * Nested under /seed, so warps are reached as "/seed warps set|go|delete|list". Warps are
     * stored per world name.
     */
    public static class WarpsCommand extends AbstractCommandCollection {
        public WarpsCommand() {
            super("warps", "Manage globally shared warps");
            this.requirePermission(PermissionNodes.COMMAND_SEED_WARPS);
            this.addSubCommand(new WarpsSetCommand());
            this.addSubCommand(new WarpsGoCommand());
            this.addSubCommand(new WarpsDeleteCommand());
            this.addSubCommand(new WarpsListCommand());
        }
    }

    public static class WarpsListCommand extends AbstractPlayerCommand {
        public WarpsListCommand() {
            super("list", "Open warps for the current world");
            this.requirePermission(PermissionNodes.COMMAND_SEED_WARPS_UI);
        }

        /**
         * Opens the warp page for the caller's current world only. It returns without a message
         * when the entity has no Player component.
         */
        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) {
                return;
            }
            player.getPageManager().openCustomPage(ref, store, new WarpsPage(playerRef, world.getName()));
        }
    }

    public static class WarpsSetCommand extends AbstractPlayerCommand {
        private final RequiredArg<String> nameArg;

        public WarpsSetCommand() {
            super("set", "Save a warp at your current position");
            this.requirePermission(PermissionNodes.COMMAND_SEED_WARPS_SET);
            this.nameArg = this.withRequiredArg("name", "Warp name", ArgTypes.STRING);
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            // The name is trimmed before validation, so " home " is stored as "home" instead of
            // failing the pattern check in isValidWarpName.
            String name = this.nameArg.get(commandContext).trim();
            if (!WorldSeedCommands.isValidWarpName(name)) {
                commandContext.sendMessage(Messages.INVALID_WARP_NAME);
                return;
            }

            // Both components are needed because a warp keeps the body transform and the head
            // rotation as separate values. If either one is missing, the command stops silently.
            TransformComponent transformComponent = store.getComponent(ref, TransformComponent.getComponentType());
            HeadRotation headRotation = store.getComponent(ref, HeadRotation.getComponentType());
            if (transformComponent == null || headRotation == null) {
                return;
            }

            // The warp is keyed by the current world's name plus the warp name. Go and delete find
            // it only when they resolve to that same world.
            WarpStorage.set(
                    world.getName(),
                    name,
                    new Transform(transformComponent.getPosition(), transformComponent.getRotation()),
                    headRotation.getRotation()
            );
            commandContext.sendMessage(Message.join(
                    Messages.PREFIX,
                    Message.raw("Warp \"%s\" saved in world \"%s\".".formatted(name, world.getName())).color(Color.GREEN)
            ));
        }
    }

    /**
     * Target-player command: the framework resolves which player is moved, and the sender may be
     * someone else or have no entity at all.
     */
    public static class WarpsGoCommand extends AbstractTargetPlayerCommand {
        private final RequiredArg<String> nameArg;
        private final OptionalArg<World> worldArg;

        public WarpsGoCommand() {
            super("go", "Send a player to a saved warp");
            this.requirePermission(PermissionNodes.COMMAND_SEED_WARPS_USE);
            // WARP_NAME_IN_PLAYER_WORLD accepts any string when parsing. Its tab suggestions come
            // from the sender's current world, even when a different world argument is given.
            this.nameArg = this.withRequiredArg("name", "Warp name", WARP_NAME_IN_PLAYER_WORLD);
            this.worldArg = this.withOptionalArg("world", "World containing the warp", ArgTypes.WORLD);
        }

        protected void execute(@Nonnull CommandContext commandContext,
                               @Nullable Ref<EntityStore> sourceRef,
                               @Nonnull Ref<EntityStore> targetRef,
                               @Nonnull PlayerRef targetPlayerRef,
                               @Nonnull World targetPlayerWorld,
                               @Nonnull Store<EntityStore> targetStore) {
            // Without a world argument, the lookup uses the target player's world, not the
            // sender's.
            World warpWorld = this.worldArg.provided(commandContext)
                    ? this.worldArg.get(commandContext)
                    : targetPlayerWorld;
            // The name is used exactly as typed. Unlike set, it is not trimmed or checked against
            // the warp-name pattern.
            String name = this.nameArg.get(commandContext);
            Optional<SavedWarp> warp = WarpStorage.get(warpWorld.getName(), name);
            if (warp.isEmpty()) {
                commandContext.sendMessage(Message.join(
                        Messages.PREFIX,
                        Message.raw("Warp \"%s\" does not exist in world \"%s\".".formatted(name, warpWorld.getName())).color(Color.RED)
                ));
                return;
            }

            // The Teleport carries the warp's world, so this can move the target across worlds.
            // Head rotation is applied separately from the body rotation, mirroring how set stored
            // it.
            targetStore.addComponent(
                    targetRef,
                    Teleport.getComponentType(),
                    new Teleport(warpWorld, warp.get().getTransform().getPosition(), warp.get().getTransform().getRotation())
                            .setHeadRotation(warp.get().getHeadRotation())
            );
            commandContext.sendMessage(Message.join(
                    Messages.PREFIX,
                    Message.raw("Warped %s to \"%s\" in world \"%s\".".formatted(targetPlayerRef.getUsername(), name, warpWorld.getName())).color(Color.GREEN)
            ));
        }
    }

    public static class WarpsDeleteCommand extends AbstractPlayerCommand {
        private final RequiredArg<String> nameArg;
        private final OptionalArg<World> worldArg;

        public WarpsDeleteCommand() {
            super("delete", "Delete a saved warp");
            this.requirePermission(PermissionNodes.COMMAND_SEED_WARPS_DELETE);
            this.nameArg = this.withRequiredArg("name", "Warp name", ArgTypes.STRING);
            this.worldArg = this.withOptionalArg("world", "World containing the warp", ArgTypes.WORLD);
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            // Without a world argument, the warp is looked up in the caller's current world.
            World warpWorld = this.worldArg.provided(commandContext)
                    ? this.worldArg.get(commandContext)
                    : world;

            String name = this.nameArg.get(commandContext);
            // A false result from delete means nothing was removed under that world and name, so
            // the caller gets the not-found message instead.
            if (!WarpStorage.delete(warpWorld.getName(), name)) {
                commandContext.sendMessage(Message.join(
                        Messages.PREFIX,
                        Message.raw("Warp \"%s\" does not exist in world \"%s\".".formatted(name, warpWorld.getName())).color(Color.RED)
                ));
                return;
            }

            commandContext.sendMessage(Message.join(
                    Messages.PREFIX,
                    Message.raw("Warp \"%s\" deleted from world \"%s\".".formatted(name, warpWorld.getName())).color(Color.GREEN)
            ));
        }
    }

    /**
     * Prints the caller's block position. The copy subcommand puts the same text into the chat
     * input instead.
     */
    public static class SeedPositionCommand extends AbstractPlayerCommand {
        public SeedPositionCommand() {
            super("position", "Display your position");

            this.addAliases("pos");

            this.requirePermission(PermissionNodes.COMMAND_SEED_POSITION);

            this.addSubCommand(new SeedPositionCopyCommand());
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            TransformComponent transformComponent = store.getComponent(ref, TransformComponent.getComponentType());

            if (transformComponent == null) { return; }

            Vector3d position = transformComponent.getPosition();

            // Casting to int truncates toward zero, so x = -3.7 shows as -3, while 12.9 shows as
            // 12. Negative coordinates therefore round differently from a floor.
            final int x = (int)position.x;
            final int y = (int)position.y;
            final int z = (int)position.z;

            playerRef.sendMessage(Message.join(
                    Messages.PREFIX,
                    Message.raw("Your position is %d, %d, %d".formatted(x, y, z)).color(Color.GREEN)));
        }
    }

    public static class SeedInvisibilityCommand extends AbstractPlayerCommand {
        /**
         * Players who currently have the invisible model. The set lives only in memory on this
         * command instance and is keyed by PlayerRef, so it starts empty after a restart.
         */
        private final HashSet<PlayerRef> invisibilitySet;

        public SeedInvisibilityCommand() {
            super("invisibility", "Toggle player model visibility");

            this.invisibilitySet = new HashSet<>();

            this.addAliases("invis");

            this.requirePermission(PermissionNodes.COMMAND_SEED_INVISIBILITY);
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {

            // Whether to hide or restore is decided only by membership in this set, not by the
            // model the player currently wears.
            if (this.invisibilitySet.contains(playerRef)) {

                PlayerSkinComponent playerSkinComponent = store.getComponent(ref, PlayerSkinComponent.getComponentType());

                if (playerSkinComponent == null) { return; }

                // Rebuilds the normal model from the player's stored skin through CosmeticsModule.
                // The skin component is then flagged as network-outdated so the skin is sent again
                // with the restored model.
                Model newModel = CosmeticsModule.get().createModel(playerSkinComponent.getPlayerSkin());
                store.putComponent(ref, ModelComponent.getComponentType(), new ModelComponent(newModel));
                playerSkinComponent.setNetworkOutdated();

                this.invisibilitySet.remove(playerRef);
                playerRef.sendMessage(Messages.INVISIBILITY_DISABLED);
            } else {

                // Replaces the model with the Player_Invisible asset at scale 1.0. The assert is
                // checked only when the JVM runs with assertions enabled.
                ModelAsset modelAsset = ModelAsset.getAssetMap().getAsset("Player_Invisible");

                assert modelAsset != null;

                Model model = Model.createScaledModel(modelAsset, 1.0f);

                store.putComponent(ref, ModelComponent.getComponentType(), new ModelComponent(model));

                // Recording the player here makes the next run take the restore branch.
                this.invisibilitySet.add(playerRef);
                playerRef.sendMessage(Messages.INVISIBILITY_ENABLED);
            }
        }
    }

    public static class SeedPositionCopyCommand extends AbstractPlayerCommand {
        public SeedPositionCopyCommand() {
            super("copy", "Prints your position in chat for copying");
            this.requirePermission(PermissionNodes.COMMAND_SEED_POSITION_COPY);
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {

            TransformComponent transformComponent = store.getComponent(ref, TransformComponent.getComponentType());

            if (transformComponent == null) { return; }

            Vector3d position = transformComponent.getPosition();

            final int x = (int)position.x;
            final int y = (int)position.y;
            final int z = (int)position.z;

            String posString = "%d, %d, %d".formatted(x, y, z);

            // OpenChatWithCommand makes the client open chat pre-filled with the text, for example
            // "12, 64, -3". The packet is written from the world's thread through world.execute.
            world.execute(() -> playerRef.getPacketHandler().write(new OpenChatWithCommand(posString)));
        }
    }

    /**
     * "/seed create random" and "/seed create ui" are subcommands. The numbered variant answers
     * "/seed create <seedNumber> [worldName]" when arguments follow create directly.
     */
    public static class SeedCreateCommand extends AbstractCommandCollection {
        public SeedCreateCommand() {
            super("create", "Create a world with a seed");

            this.requirePermission(PermissionNodes.COMMAND_SEED_CREATE);

            this.addSubCommand(new SeedCreateRandomCommand());

            this.addSubCommand(new SeedCreateUiCommand());

            this.addUsageVariant(new SeedCreateNumberedCommand());
        }
    }

    public static class SeedCreateRandomCommand extends AbstractPlayerCommand {
        private final OptionalArg<String> worldNameArg;

        public SeedCreateRandomCommand() {
            super("random", "Create a world with a random seed");

            this.addAliases("r");

            this.requirePermission(PermissionNodes.COMMAND_SEED_CREATE);

            this.worldNameArg = this.withOptionalArg("worldName", "Name of the world", ArgTypes.STRING);
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            // Any 64-bit value can come out here, including negative ones.
            final long seed = ThreadLocalRandom.current().nextLong();

			// The default name embeds the seed, so seed -42 gives "seed--42". unquote strips every
			// quote character, so 'alpha' becomes alpha. Spaces are kept and are rejected just
			// below.
			String seedWorldName = unquote(this.worldNameArg.provided(commandContext)
			? this.worldNameArg.get(commandContext)
			: "seed-%d".formatted(seed));
			
            if (worldNameContainsSpaces(seedWorldName)) {
                playerRef.sendMessage(Message.join(Messages.PREFIX, Message.raw("World name cannot contain spaces.").color(Color.RED)));
                return;
            }

            // The catch only sees IllegalArgumentException thrown synchronously by generateWorld
            // before a future exists. Later failures, such as an unknown generator, a missing
            // instance or a copy error, reach exceptionally and show the generic message.
            try {
                playerRef.sendMessage(Messages.CREATING_SEED_WORLD);
                // After the new world loads, teleportToSpawn moves the player from the current
                // world into it.
                generateWorld(seed, seedWorldName)
                .thenAccept(w -> SpawnUtil.teleportToSpawn(ref, playerRef.getUuid(), w, world, null))
                .exceptionally(throwable -> { playerRef.sendMessage(Messages.SOMETHING_WENT_WRONG); return null; });
            } catch (IllegalArgumentException e) {
                playerRef.sendMessage(Message.join(Messages.PREFIX, Message.raw(e.getMessage()).color(Color.RED)));
            }
        }
    }

    public static class SeedCreateUiCommand extends AbstractPlayerCommand {
        public SeedCreateUiCommand() {
            super("ui", "Open the seed world creation page");
            this.requirePermission(PermissionNodes.COMMAND_SEED_CREATE);
        }

        protected void execute(@Nonnull CommandContext commandContext,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            // The assert only runs with assertions enabled. The page then handles the rest of
            // world creation.
            Player playerComponent = store.getComponent(ref, Player.getComponentType());
            assert playerComponent != null;
            playerComponent.getPageManager().openCustomPage(ref, store, new CreateSeedWorldPage(playerRef));
        }
    }

    /**
     * Has no name of its own. It is the usage variant of create, chosen when a seed number follows
     * "/seed create".
     */
    public static class SeedCreateNumberedCommand extends AbstractPlayerCommand {
        private final RequiredArg<Long> seedNumberArg;
        private final OptionalArg<String> worldNameArg;

        public SeedCreateNumberedCommand() {
            super("Create a world with a personalized seed");

            this.requirePermission(PermissionNodes.COMMAND_SEED_CREATE);

            // Uses the LONG type from this class, so the whole 64-bit signed range parses, for
            // example "563" or "-9000000000".
            this.seedNumberArg = this.withRequiredArg("seedNumber", "The seed number as 64bit integer", LONG);

            this.worldNameArg = this.withOptionalArg("worldName", "Name of the world", ArgTypes.STRING);
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            Long seed = this.seedNumberArg.get(commandContext);

            // Same naming rule as the random command: without a name, seed 563 gives "seed-563",
            // and quote characters are removed.
            String seedWorldName = unquote(this.worldNameArg.provided(commandContext) ?
            this.worldNameArg.get(commandContext) : "seed-%d".formatted(seed));
			
			if (worldNameContainsSpaces(seedWorldName)) {
                playerRef.sendMessage(Message.join(Messages.PREFIX, Message.raw("World name cannot contain spaces.").color(Color.RED)));
                return;
            }

            // Same split as the random command: synchronous argument errors show their own text,
            // and asynchronous failures show SOMETHING_WENT_WRONG.
            try {
                playerRef.sendMessage(Messages.CREATING_SEED_WORLD);
                generateWorld(seed, seedWorldName)
                .thenAccept(w -> SpawnUtil.teleportToSpawn(ref, playerRef.getUuid(), w, world, null))
                .exceptionally(throwable -> { playerRef.sendMessage(Messages.SOMETHING_WENT_WRONG); return null; });
            } catch (IllegalArgumentException e) {
                playerRef.sendMessage(Message.join(Messages.PREFIX, Message.raw(e.getMessage()).color(Color.RED)));
            }
        }
    }

    /**
     * Shorthand that keeps the configuration's default generator and uses no instance template.
     */
    public static CompletableFuture<World> generateWorld(long seed, String seedWorldName) {
        return generateWorld(seed, seedWorldName, null, null);
    }

    /**
     * Creates and loads a world with the given seed and name. When an instance name is given, or
     * is implied by the CubicTest generator, it copies that instance template. Otherwise it builds
     * a new WorldConfig with the resolved generator. A name with a space throws immediately; every
     * later failure completes the returned future exceptionally.
     */
    @Nonnull
    public static CompletableFuture<World> generateWorld(
            long seed,
            String seedWorldName,
            @Nullable String generatorType,
            @Nullable String instanceName) {
        // Thrown synchronously rather than through the future, which is why the create commands
        // wrap the call in try/catch.
        if (worldNameContainsSpaces(seedWorldName)) {
            throw new IllegalArgumentException("World name cannot contain spaces.");
        }

        // Special case: the generator type "CubicTest" with no instance name switches to the
        // CubicTest instance template, but only if that instance asset exists. Otherwise it
        // continues as an ordinary generator type.
        if ((instanceName == null || instanceName.isBlank())
                && "CubicTest".equals(generatorType)
                && InstancesPlugin.doesInstanceAssetExist("CubicTest")) {
            instanceName = "CubicTest";
        }

        // An instance name takes priority, and generatorType is then ignored entirely.
        if (instanceName != null && !instanceName.isBlank()) {
            return generateWorldFromInstance(seed, seedWorldName, instanceName);
        }

        // The save path is resolved once, before the provider future, and captured by the lambda
        // below.
        Path savePath = Universe.get().validateWorldPath(seedWorldName);

        return resolveWorldGenProvider(generatorType, seed)
            .thenCompose(provider -> {
                WorldConfig worldConfig = new WorldConfig();
                worldConfig.setDisplayName(seedWorldName);
                worldConfig.setSeed(seed);
                // A null provider means the default generator was requested, so the WorldConfig
                // keeps its own generator.
                if (provider != null) {
                    worldConfig.setWorldGenProvider(provider);
                }

                return Universe.get().makeWorld(seedWorldName, savePath, worldConfig);
            });
    }

    @Nonnull
    private static CompletableFuture<IWorldGenProvider> resolveWorldGenProvider(
            @Nullable String generatorType,
            long seed) {
        // Null, blank or "default" all resolve to a null provider, which generateWorld reads as
        // "keep the config's generator".
        if (generatorType == null || generatorType.isBlank() || "default".equals(generatorType)) {
            return CompletableFuture.completedFuture(null);
        }

        // The generator type string is used as the codec id. A null codec means no generator is
        // registered under that id.
        BuilderCodec<? extends IWorldGenProvider> providerCodec = (BuilderCodec) IWorldGenProvider.CODEC.getCodecFor(generatorType);
        if (providerCodec == null) {
            // Returned as a failed future, not thrown, so create-command users see the generic
            // failure message rather than this text.
            return CompletableFuture.failedFuture(
                    new IllegalArgumentException("Unknown generator \"" + generatorType + "\"."));
        }

        // The codec's default value serves as the template that configureWorldGenProvider adjusts
        // or replaces.
        return CompletableFuture.completedFuture(
                configureWorldGenProvider(generatorType, providerCodec.getDefaultValue(), seed));
    }

    @Nonnull
    private static IWorldGenProvider configureWorldGenProvider(
            @Nonnull String generatorType,
            @Nonnull IWorldGenProvider provider,
            long seed) {
        // For HandleProvider, a blank structure name or "Default" becomes "Basic". The seed is
        // also passed as its decimal string, so 563 becomes "563".
        if (provider instanceof HandleProvider handleProvider) {
            String worldStructure = handleProvider.getWorldStructureName();
            if (worldStructure == null || worldStructure.isBlank() || "Default".equals(worldStructure)) {
                handleProvider.setWorldStructureName("Basic");
            }
            handleProvider.setSeedOverride(Long.toString(seed));
            return handleProvider;
        }

        // A flat provider's defaults are discarded and replaced with a single layer of Soil_Grass
        // using the Env_Default_Flat environment.
        if (provider instanceof FlatWorldGenProvider) {
            return new FlatWorldGenProvider(
                    FlatWorldGenProvider.DEFAULT_TINT,
                    new FlatWorldGenProvider.Layer[] {
                            new FlatWorldGenProvider.Layer(0, 1, "Env_Default_Flat", "Soil_Grass")
                    });
        }

        // A void provider is replaced by a new instance built with a null first argument and
        // "Default".
        if (provider instanceof VoidWorldGenProvider) {
            return new VoidWorldGenProvider(null, "Default");
        }

        // Any other generator is used exactly as its codec default produced it. The seed then
        // comes only from WorldConfig.setSeed.
        return provider;
    }

    /**
     * Builds a world from an instance template. It loads the template's instance.bson, rewrites
     * identity and seed fields, copies the template directory into the new world's path, and then
     * loads the world with the rewritten config.
     */
    @Nonnull
    private static CompletableFuture<World> generateWorldFromInstance(
            long seed,
            @Nonnull String seedWorldName,
            @Nonnull String instanceName) {
        // A missing asset becomes a failed future, not an exception, so callers only see it
        // through the future.
        if (!InstancesPlugin.doesInstanceAssetExist(instanceName)) {
            return CompletableFuture.failedFuture(
                    new IllegalArgumentException("Instance \"" + instanceName + "\" was not found."));
        }

        Universe universe = Universe.get();
        Path assetPath = InstancesPlugin.getInstanceAssetPath(instanceName);
        Path worldPath = universe.validateWorldPath(seedWorldName);

        // The rewrite and copy run in thenApplyAsync without an executor, so they use the common
        // ForkJoinPool, not a world thread.
        return WorldConfig.load(assetPath.resolve("instance.bson"))
                .thenApplyAsync(config -> {
                    // A fresh UUID gives the copy an identity separate from the template.
                    // deleteOnRemove stays false, so removal keeps the files; SeedDeleteCommand
                    // sets it to true before removing.
                    config.setUuid(UUID.randomUUID());
                    config.setSeed(seed);
                    config.setDisplayName(seedWorldName);
                    config.setDeleteOnRemove(false);
                    // Drops the instance plugin's entry from the copied config, leaving the
                    // remaining plugin settings in place.
                    config.getPluginConfig().remove(InstanceWorldConfig.class);

                    IWorldGenProvider worldGenProvider = config.getWorldGenProvider();
                    // Only a HandleProvider takes the seed as an override string. Other generators
                    // rely on setSeed above.
                    if (worldGenProvider instanceof HandleProvider handleProvider) {
                        handleProvider.setSeedOverride(Long.toString(seed));
                    }

                    config.markChanged();

                    // Files.walk visits a directory before its contents, so each directory is
                    // created before its files are copied. The template's own instance.bson is
                    // copied unchanged, but makeWorld receives the rewritten config.
                    try (Stream<Path> files = Files.walk(assetPath, FileUtil.DEFAULT_WALK_TREE_OPTIONS_ARRAY)) {
                        files.forEach(filePath -> {
                            try {
                                Path rel = assetPath.relativize(filePath);
                                // Resolving by string lets the relative path be joined onto
                                // worldPath even when it comes from a different filesystem
                                // provider. The root entry has an empty relative path and maps to
                                // worldPath itself.
                                Path toPath = worldPath.resolve(rel.toString());
                                if (Files.isDirectory(filePath)) {
                                    Files.createDirectories(toPath);
                                } else if (Files.isRegularFile(filePath)) {
                                    // Files.copy without options throws if the target file already
                                    // exists. That error fails the whole future through the wrap
                                    // below.
                                    Files.copy(filePath, toPath);
                                }
                            } catch (IOException fileException) {
                                // The lambda cannot throw checked exceptions, so IO errors are
                                // rethrown unchecked. This completes the future exceptionally, and
                                // makeWorld is then never called.
                                throw new UncheckedIOException(fileException);
                            }
                        });
                    } catch (IOException ioException) {
                        throw new UncheckedIOException(ioException);
                    }

                    return config;
                })
                .thenCompose(config -> universe.makeWorld(seedWorldName, worldPath, config));
    }

    /**
     * "/seed show" prints the seed of the caller's world. Its variant, "/seed show <world>", uses
     * a separate permission.
     */
    public static class SeedShowCommand extends AbstractPlayerCommand {
        public SeedShowCommand() {
            super("show", "Display the current world' seed");

            this.requirePermission(PermissionNodes.COMMAND_SEED_SHOW);

            this.addUsageVariant(new SeedShowWorldCommand());
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef,
        @Nonnull World world) {
            // The seed is read from the world's stored configuration, the same value generateWorld
            // wrote through setSeed.
            long seed = world.getWorldConfig().getSeed();

            playerRef.sendMessage(Message.join(
                    Messages.PREFIX,
                    Message.raw("Seed: %d".formatted(seed)).color(Color.GREEN)));
        }
    }

    /**
     * Variant chosen when a world argument follows "/seed show". It requires its own permission,
     * show.other.
     */
    public static class SeedShowWorldCommand extends AbstractPlayerCommand {
        private final RequiredArg<World> worldNameArg;

        public SeedShowWorldCommand() {
            super("Display another world' seed");

            this.requirePermission(PermissionNodes.COMMAND_SEED_SHOW_OTHER);

            this.worldNameArg = this.withRequiredArg("worldName", "Name of the world", ArgTypes.WORLD);
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            World other = this.worldNameArg.get(commandContext);

            // The world argument type is expected to resolve a loaded world. This check only stops
            // quietly when it yields null.
            if (other == null) { return; }

            long seed = other.getWorldConfig().getSeed();

            playerRef.sendMessage(Message.join(
                    Messages.PREFIX,
                    Message.raw("Seed: %d".formatted(seed)).color(Color.GREEN)));
        }
    }

    /**
     * Like show, but it pre-fills the caller's chat input with the seed instead of printing it.
     * The variant takes another world's name.
     */
    public static class SeedCopyCommand extends AbstractPlayerCommand {
        public SeedCopyCommand() {
            super("copy", "Prints the current world' seed in chat for copying");

            this.requirePermission(PermissionNodes.COMMAND_SEED_COPY);

            this.addUsageVariant(new SeedCopyWorldCommand());
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef,
        @Nonnull World world) {
            long seed = world.getWorldConfig().getSeed();

            // The seed is written as a plain decimal, for example -42 becomes "-42", so it can be
            // pasted straight into "/seed create <seedNumber>".
            world.execute(() -> playerRef.getPacketHandler().write(new OpenChatWithCommand("%d".formatted(seed))));
        }
    }

    /**
     * Variant chosen when a world argument follows "/seed copy"; it requires copy.other.
     */
    public static class SeedCopyWorldCommand extends AbstractPlayerCommand {
        private final RequiredArg<World> worldNameArg;

        public SeedCopyWorldCommand() {
            super("Prints another world' seed in chat for copying");

            this.requirePermission(PermissionNodes.COMMAND_SEED_COPY_OTHER);

            this.worldNameArg = this.withRequiredArg("worldName", "Name of the world", ArgTypes.WORLD);
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            World other = this.worldNameArg.get(commandContext);

            if (other == null) { return; }

            long seed = other.getWorldConfig().getSeed();

            // The packet is sent on the caller's world thread, even though the seed comes from the
            // other world.
            world.execute(() -> playerRef.getPacketHandler().write(new OpenChatWithCommand("%d".formatted(seed))));
        }
    }

    /**
     * Opens the world list page. The page itself produces the listing.
     */
    public static class SeedListCommand extends AbstractPlayerCommand {
        public SeedListCommand() {
            super("list", "List all worlds with their seed");
            this.requirePermission(PermissionNodes.COMMAND_SEED_LIST);
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            Player playerComponent = store.getComponent(ref, Player.getComponentType());
            assert playerComponent != null;
            // The assert guards the Player component only when assertions are enabled.
            playerComponent.getPageManager().openCustomPage(ref, store, new WorldListPage(playerRef));
        }
    }

    /**
     * Teleports the caller into another world at a position supplied by PlayerStorage for that
     * player and world.
     */
    public static class SeedTpCommand extends AbstractPlayerCommand {
        private final RequiredArg<World> worldNameArg;

        public SeedTpCommand() {
            super("tp", "Teleport to a world");

            this.addAliases("teleport");

            this.requirePermission(PermissionNodes.COMMAND_SEED_TELEPORT);

            this.worldNameArg = withRequiredArg("worldName", "World to teleport to", ArgTypes.WORLD);
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            final World other = this.worldNameArg.get(commandContext);

            // Worlds without a spawn provider are skipped with no message.
            if (other == null || other.getWorldConfig().getSpawnProvider() == null) { return; }

            // The transform arrives asynchronously. thenAcceptAsync with the caller's world as
            // executor adds the Teleport on that world's thread, where the caller's store is used.
            PlayerStorage.getTeleportTransform(other, playerRef.getUuid())
                .thenAcceptAsync(transform -> store.addComponent(
                        ref,
                        Teleport.getComponentType(),
                        Teleport.createForPlayer(other, transform)), world);
        }
    }

    /**
     * Unloads a world while keeping its files. WorldRegistry decides whether unloading is allowed.
     */
    public static class SeedUnloadCommand extends AbstractPlayerCommand {
        private final RequiredArg<World> worldNameArg;

        public SeedUnloadCommand() {
            super("unload", "Unload a world without deleting it");

            this.requirePermission(PermissionNodes.COMMAND_SEED_UNLOAD);

            this.worldNameArg = withRequiredArg("worldName", "World to unload", ArgTypes.WORLD);
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            final World target = this.worldNameArg.get(commandContext);

            if (target == null) {
                playerRef.sendMessage(Messages.error("World not found."));
                return;
            }

            final String worldName = target.getName();
            // Each result from unloadWorld maps to one message: not loaded, last remaining world,
            // default world, or success.
            switch (WorldRegistry.unloadWorld(worldName)) {
                case NOT_LOADED -> playerRef.sendMessage(Messages.error("World not found."));
                case ONLY_WORLD -> playerRef.sendMessage(Messages.error("Cannot unload the only loaded world."));
                case DEFAULT_WORLD -> playerRef.sendMessage(Messages.error("Cannot unload the default world."));
                case SUCCESS -> playerRef.sendMessage(Messages.info("World \"%s\" unloaded.".formatted(worldName)));
            }
        }
    }

    /**
     * Deletes a world's files and forgets its warps and registry entry. The default world is
     * always refused.
     */
    public static class SeedDeleteCommand extends AbstractPlayerCommand {
        private final RequiredArg<World> worldNameArg;

        public SeedDeleteCommand() {
            super("delete", "Delete a world");

            this.addAliases("remove");

            this.addAliases("rm");

            this.addAliases("del");

            this.requirePermission(PermissionNodes.COMMAND_SEED_DELETE);

            this.worldNameArg = withRequiredArg("worldName", "World to delete", ArgTypes.WORLD);
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {

            final World other = this.worldNameArg.get(commandContext);

            if (other == null) {
                return;
            }

            final String otherWorldName = other.getName();

            final World defaultWorld = Universe.get().getDefaultWorld();

            // Compared by equals against the universe's current default world.
            if (defaultWorld.equals(other)) {
                playerRef.sendMessage(Message.join(
                        Messages.PREFIX,
                        Message.raw("Cannot delete default world!").color(Color.RED)));
                return;
            }

            // Players still in the doomed world are moved to the default world with a notice
            // before removal is queued.
            other.drainPlayersTo(defaultWorld, other.getPlayerRefs(), Messages.info("World \"%s\" is being removed.".formatted(otherWorldName)), false);

            // Removal runs later on the default world's thread. The config is flagged
            // deleteOnRemove and marked changed before removeWorld, then warps and the registry
            // entry are dropped by name.
            defaultWorld.execute(() -> {
                other.getWorldConfig().setDeleteOnRemove(true);

                other.getWorldConfig().markChanged();

                Universe.get().removeWorld(otherWorldName);
                WarpStorage.deleteWorld(otherWorldName);
                WorldRegistry.forgetWorld(otherWorldName);
            });

            // Sent right away, before the queued removal has run, so "deleted" means the deletion
            // has been scheduled.
            playerRef.sendMessage(Message.join(
                    Messages.PREFIX,
                    Message.raw("World \"%s\" deleted!".formatted(otherWorldName)).color(Color.GREEN)));
        }
    }

    /**
     * Picks random columns around the caller's X/Z in the same world and teleports to the first
     * safe standing spot found.
     */
    public static class SeedRTPCommand extends AbstractPlayerCommand {
        /**
         * One Random shared by every invocation. Each rtp continues its sequence rather than
         * reseeding.
         */
        private static final Random RANDOM = new Random();

        public SeedRTPCommand() {
            super("rtp", "Randomly teleport in the current world");

            this.requirePermission(PermissionNodes.COMMAND_SEED_RANDOM_TELEPORT);
        }

        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {

            final TransformComponent currentTransform = store.getComponent(ref, TransformComponent.getComponentType());

            assert currentTransform != null : "Player position component should not be null";

            final Vector3d currentPos = currentTransform.getPosition();

            // The search overwrites this transform's position in place when it finds a spot. The
            // rotation stays the player's current rotation.
            Transform transform = new Transform(currentPos, currentTransform.getRotation());

            // The callback runs on the caller's world thread. If no attempt succeeds, the sender
            // gets SAFE_POSITION_NOT_FOUND and nothing moves.
            safeTeleportTransform(world, transform, currentPos.x, currentPos.z, RANDOM).thenAcceptAsync(success -> {
                if (!success) {
                    commandContext.sendMessage(Messages.SAFE_POSITION_NOT_FOUND);
                    return;
                }

                store.addComponent(
                        ref,
                        Teleport.getComponentType(),
            new Teleport(transform.getPosition(), transform.getRotation())
        );
    }, world);
        }
    }

    /**
     * Entry point of the search, always starting at attempt 0. The future resolves true once
     * targetTransform holds a safe position.
     */
    private static CompletableFuture<Boolean> safeTeleportTransform(@Nonnull World targetWorld, @Nonnull Transform targetTransform, double centerX, double centerZ, @Nonnull Random random) {
        return tryRtpAttempt(targetWorld, targetTransform, centerX, centerZ, random, 0);
    }

    /**
     * One search step. It draws a random column, then either evaluates it on a chunk that is
     * already loaded or loads the chunk first. Every failed column recurses with attempt + 1, so
     * at most RTP_ATTEMPTS columns are tried.
     */
    private static CompletableFuture<Boolean> tryRtpAttempt(@Nonnull World targetWorld, @Nonnull Transform targetTransform, double centerX, double centerZ, @Nonnull Random random, int attempt) {
        if (attempt >= RTP_ATTEMPTS) {
            return CompletableFuture.completedFuture(false);
        }

        // The angle is uniform over the full circle in radians.
        final double angle = random.nextDouble() * 2 * Math.PI;
        final double maxDistance = attempt < RTP_ATTEMPTS / 2 ? RTP_NEAR_MAX_DISTANCE : RTP_MAX_DISTANCE;
        // Worked values: at attempt 3 with r = 0.5, distance = 256 + 0.5 * (4000 - 256) = 2128.
        // At attempt 25 with r = 0.5, distance = 256 + 0.5 * (5000 - 256) = 2628.
        final double distance = RTP_MIN_DISTANCE + random.nextDouble() * (maxDistance - RTP_MIN_DISTANCE);
        // The int cast truncates toward zero. For example, center 10.0 with offset -2127.6 gives
        // -2117.
        final int blockX = (int) (centerX + Math.cos(angle) * distance);
        final int blockZ = (int) (centerZ + Math.sin(angle) * distance);
        final long chunkIndex = ChunkUtil.indexChunkFromBlock(blockX, blockZ);
        final ChunkStore chunkStore = targetWorld.getChunkStore();
        final Ref<ChunkStore> chunkRef = chunkStore.getChunkReference(chunkIndex);

        // A chunk reference that is already valid is probed right away, without waiting on a load.
        if (chunkRef != null && chunkRef.isValid()) {
            return evaluateRtpCandidate(targetWorld, targetTransform, blockX, blockZ, chunkStore, chunkRef, centerX, centerZ, random, attempt);
        }

        // A failed load becomes null, which counts as a used attempt and moves on to the next
        // column instead of failing the search.
        return chunkStore.getChunkReferenceAsync(chunkIndex)
                .exceptionally(throwable -> null)
                .thenCompose(loadedChunkRef -> {
                    if (loadedChunkRef == null || !loadedChunkRef.isValid()) {
                        return tryRtpAttempt(targetWorld, targetTransform, centerX, centerZ, random, attempt + 1);
                    }
                    return evaluateRtpCandidate(targetWorld, targetTransform, blockX, blockZ, chunkStore, loadedChunkRef, centerX, centerZ, random, attempt);
                });
    }

    /**
     * Checks one column. Block and heightmap reads must happen on the world's thread, so when
     * called from another thread it queues itself there and links a new future to the outcome of
     * later attempts.
     */
    private static CompletableFuture<Boolean> evaluateRtpCandidate(
            @Nonnull World targetWorld,
            @Nonnull Transform targetTransform,
            int blockX,
            int blockZ,
            @Nonnull ChunkStore chunkStore,
            @Nonnull Ref<ChunkStore> chunkRef,
            double centerX,
            double centerZ,
            @Nonnull Random random,
            int attempt) {
        // Already on the world thread, so the column is probed inline.
        if (targetWorld.isInThread()) {
            Double safeY = findSafeY(chunkStore, chunkRef, blockX, blockZ);
            if (safeY != null) {
                // Writes the result into the caller's transform, for example (2117, 65.0, -840).
                targetTransform.getPosition().set(blockX, safeY, blockZ);
                return CompletableFuture.completedFuture(true);
            }
            return tryRtpAttempt(targetWorld, targetTransform, centerX, centerZ, random, attempt + 1);
        }

        // This future is completed from inside the queued task, either with the result or with any
        // error from the following attempts.
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        targetWorld.execute(() -> {
            Double safeY = findSafeY(chunkStore, chunkRef, blockX, blockZ);
            if (safeY != null) {
                targetTransform.getPosition().set(blockX, safeY, blockZ);
                future.complete(true);
                return;
            }

            tryRtpAttempt(targetWorld, targetTransform, centerX, centerZ, random, attempt + 1)
                    .whenComplete((result, error) -> {
                        if (error != null) {
                            future.completeExceptionally(error);
                        } else {
                            future.complete(result);
                        }
                    });
        });

        return future;
    }

    /**
     * Returns the Y to stand at in column (x, z), or null when none was found and the block at y =
     * 0 is solid. It starts just above the heightmap surface and scans down to y = 1. When nothing
     * qualifies and y = 0 is not solid, or cannot be read, it returns 80.
     */
    @Nullable
    private static Double findSafeY(@Nonnull ChunkStore chunkStore, @Nonnull Ref<ChunkStore> chunkRef, int x, int z) {
        HeightmapColumn heightmapColumn = chunkStore.getStore().getComponent(chunkRef, HeightmapColumn.getComponentType());
        // A missing heightmap gives Integer.MIN_VALUE, which fails the range test below and makes
        // the scan start at 318.
        int surfaceHeight = heightmapColumn == null
                ? Integer.MIN_VALUE
                : heightmapColumn.getHeight(ChunkUtil.localCoordinate(x), ChunkUtil.localCoordinate(z));
        // Examples: surface 64 gives start 65; surface 318 gives min(319, 318) = 318; surface 0,
        // or 319 and above, gives 318.
        int startY = surfaceHeight > 0 && surfaceHeight < 319 ? Math.min(surfaceHeight + 1, 318) : 318;

        for (int spawnY = startY; spawnY >= 1; spawnY--) {
            if (isSafeRtpPosition(chunkStore, x, spawnY, z)) {
                return (double) spawnY;
            }
        }

        // Reached only when no Y from startY down to 1 qualified.
        BlockType bedrock = getBlockType(chunkStore, x, 0, z);
        if (bedrock != null && bedrock.getMaterial() == BlockMaterial.Solid) {
            return null;
        }

        // Fallback height returned without any block check at that height.
        return 80.0;
    }

    /**
     * True when the block below is Solid, the feet and head blocks are Empty, and none of the
     * three holds a fluid.
     */
    private static boolean isSafeRtpPosition(@Nonnull ChunkStore chunkStore, int x, int y, int z) {
        // Limiting y to 1..318 keeps y - 1 and y + 1 within 0..319, the range that getBlockType
        // and hasLiquid can read.
        if (y < 1 || y >= 319) {
            return false;
        }
        // Liquid is checked first, so a fluid in any of the three blocks rejects the spot whatever
        // their materials are.
        if (hasLiquid(chunkStore, x, y - 1, z) || hasLiquid(chunkStore, x, y, z) || hasLiquid(chunkStore, x, y + 1, z)) {
            return false;
        }

        BlockType groundBlock = getBlockType(chunkStore, x, y - 1, z);
        BlockType feetBlock = getBlockType(chunkStore, x, y, z);
        BlockType headBlock = getBlockType(chunkStore, x, y + 1, z);
        // An unreadable block, such as one in a missing section, counts as unsafe.
        if (groundBlock == null || feetBlock == null || headBlock == null) {
            return false;
        }

        return groundBlock.getMaterial() == BlockMaterial.Solid
                && feetBlock.getMaterial() == BlockMaterial.Empty
                && headBlock.getMaterial() == BlockMaterial.Empty;
    }

    /**
     * Fluid id 0 means no fluid. An id with no asset, or one that maps to Fluid.EMPTY, is also
     * treated as dry.
     */
    private static boolean hasLiquid(@Nonnull ChunkStore chunkStore, int x, int y, int z) {
        if (y < 0 || y >= 320) {
            return false;
        }

        int fluidId = WorldUtil.getFluidIdAtPosition(chunkStore, x, y, z);
        if (fluidId == 0) {
            return false;
        }

        Fluid fluid = Fluid.getAssetMap().getAsset(fluidId);
        return fluid != null && fluid != Fluid.EMPTY;
    }

    /**
     * Looks up the block type at an absolute position through its chunk section. It returns null
     * outside y 0..319, when the section is missing or invalid, or when the section has no
     * BlockSection component.
     */
    @Nullable
    private static BlockType getBlockType(@Nonnull ChunkStore chunkStore, int x, int y, int z) {
        if (y < 0 || y >= 320) {
            return null;
        }

        Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(x, y, z);
        if (sectionRef == null || !sectionRef.isValid()) {
            return null;
        }

        BlockSection blockSection = chunkStore.getStore().getComponent(sectionRef, BlockSection.getComponentType());
        if (blockSection == null) {
            return null;
        }

        // The section returns a numeric block id, which is mapped to its BlockType through the
        // asset map.
        return BlockType.getAssetMap().getAsset(blockSection.get(x, y, z));
    }

    /**
     * Removes every double and single quote anywhere in the string, not only at the ends, so
     * "it's" becomes "its".
     */
    public static String unquote(String str) {
        return str.replace("\"", "").replace("'", "");
    }

    public static boolean worldNameContainsSpaces(@Nonnull String worldName) {
        return worldName.contains(" ");
    }

    /**
     * String.matches must cover the whole name: "home-1" passes, while "home_1", "my home" and the
     * empty string fail.
     */
    public static boolean isValidWarpName(@Nonnull String warpName) {
        return warpName.matches("[A-Za-z0-9-]+");
    }

    /**
     * Warp-name argument. Parsing returns the raw input, and completion offers the saved warps of
     * the sender's current world.
     */
    public static final SingleArgumentType<String> WARP_NAME_IN_PLAYER_WORLD = new SingleArgumentType<>(
            "Warp name",
            "Name of a saved warp in your current world") {
        @Nullable
        @Override
        public String parse(String input, ParseResult parseResult) {
            return input;
        }

        @Override
        public void suggest(@Nonnull CommandSender sender, @Nonnull String textAlreadyEntered, int numParametersTyped,
                @Nonnull SuggestionResult result) {
            // Console and other non-player senders get no suggestions.
            if (!(sender instanceof PlayerRef playerRef)) {
                return;
            }

            var ref = playerRef.getReference();
            if (ref == null || !ref.isValid()) {
                return;
            }

            // The player's world comes from the external data of the entity store that holds the
            // player's reference.
            World world = ref.getStore().getExternalData().getWorld();
            if (world == null) {
                return;
            }

            // Suggestions always come from the sender's current world, even if the command also
            // takes a different world argument.
            List<String> names = WarpStorage.listWorld(world.getName()).stream()
                    .map(WarpStorage.WarpEntry::name)
                    .toList();
            SuggestionUtil.suggestFiltered(names, textAlreadyEntered, result);
        }

        @Override
        public int getSuggestionValueCount() {
            // Returns WarpStorage.count() as the suggestion value count.
            return WarpStorage.count();
        }
    };

    /**
     * Tells every connected client to drop its cached warp-name suggestions, so newly saved or
     * deleted warps show up in completion.
     */
    public static void invalidateWarpNameSuggestions() {
        invalidateArgSuggestions(WARP_NAME_IN_PLAYER_WORLD.getSuggestionTypeId());
    }

    /**
     * Same invalidation, but sent only to one player's connection, for example after that player
     * changes world.
     */
    public static void invalidateWarpNameSuggestions(@Nonnull PlayerRef playerRef) {
        playerRef.getPacketHandler().write(new ArgCacheInvalidation(new String[] {
                WARP_NAME_IN_PLAYER_WORLD.getSuggestionTypeId()
        }));
    }

    /**
     * Clears cached world-name suggestions on all clients, so created or removed worlds appear
     * correctly in completion.
     */
    public static void invalidateWorldNameSuggestions() {
        invalidateArgSuggestions(ArgTypes.WORLD.getSuggestionTypeId());
    }

    /**
     * Sends one invalidation for the given suggestion type id to all clients. It does nothing when
     * no CommandManager is available.
     */
    private static void invalidateArgSuggestions(@Nonnull String argTypeId) {
        CommandManager commandManager = CommandManager.get();
        if (commandManager == null) {
            return;
        }
        commandManager.broadcastArgCacheInvalidation(new String[] { argTypeId });
    }

    /**
     * Long argument type that uses the platform's translation keys for its name, usage and failure
     * text.
     */
    public static final SingleArgumentType<Long> LONG = new SingleArgumentType<>(
            "server.commands.parsing.argtype.long.name",
            "server.commands.parsing.argtype.long.usage",
            "-56", "0", "563"
    ) {
        @Nullable
        @Override
        public Long parse(@Nonnull String s, ParseResult parseResult) {
            try {
                // Accepts the full signed 64-bit range. Anything else, such as "12abc" or
                // "9223372036854775808", records the fail message with the input and returns null.
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                parseResult.fail(Message.translation(
                        "server.commands.parsing.argtype.long.fail")
                        .param("input", s)
                );
                return null;
            }
        }
    };
}
