/*
 * A dismissible custom UI page for creating a world from a seed. build sends the layout, the
 * generator dropdown, any restored field values, the instance row and the event bindings.
 * handleDataEvent receives PageData from those bindings. A generator-only event refreshes the
 * instance row. Otherwise it goes back to the world list, randomises the seed, opens the instance
 * picker with the current inputs, or runs handleCreate. handleCreate validates the inputs, derives
 * a name, closes the page, starts world generation asynchronously and teleports the player once it
 * completes. Every partial update resends the instance row with a fresh set of bindings.
 */
package com.dalrino.worldseedplugin.pages;

import com.dalrino.worldseedplugin.WorldSeedCommands;
import com.dalrino.worldseedplugin.codec.BetterCodecBuilder;
import com.dalrino.worldseedplugin.common.Messages;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.DropdownEntryInfo;
import com.hypixel.hytale.server.core.ui.LocalizableString;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.SpawnUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.universe.world.worldgen.provider.IWorldGenProvider;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CreateSeedWorldPage extends InteractiveCustomUIPage<CreateSeedWorldPage.PageData> {
    /**
     * A dropdown value that means "build from an instance" instead of a registered generator; it
     * is always added last, labelled "Instance...".
     */
    public static final String INSTANCE_GENERATOR_VALUE = "__instance__";

    /**
     * Stops a second Create while one is in progress; it is reset only when generation throws or
     * fails, so after a success it stays set.
     */
    private boolean creating;
    /**
     * Starts at defaultGeneratorId() and follows every event that carries a non-blank generator.
     */
    private String selectedGenerator;
    /**
     * Only set by the constructor and only read when the instance value is selected.
     */
    private String selectedInstanceName;
    /**
     * Both restored values are applied once, in build; null leaves the layout's own value.
     */
    private String restoredWorldName;
    private String restoredSeed;

    public CreateSeedWorldPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CustomPageLifetime.CanDismiss, PageData.CODEC);
        this.selectedGenerator = defaultGeneratorId();
    }

    /**
     * Reopens the page with earlier inputs; a null or blank generator keeps the default chosen by
     * the delegated constructor.
     */
    public CreateSeedWorldPage(@Nonnull PlayerRef playerRef,
                               @Nullable String worldName,
                               @Nullable String seed,
                               @Nullable String generator,
                               @Nullable String instanceName) {
        this(playerRef);
        this.restoredWorldName = worldName;
        this.restoredSeed = seed;
        if (generator != null && !generator.isBlank()) {
            this.selectedGenerator = generator;
        }
        this.selectedInstanceName = instanceName;
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder uiCommandBuilder,
                      @Nonnull UIEventBuilder uiEventBuilder, @Nonnull Store<EntityStore> store) {
        // The layout is appended first, so the elements the later set calls target already exist.
        uiCommandBuilder.append("WorldCreatePage.ui");
        applyGeneratorDropdown(uiCommandBuilder);
        applyRestoredFields(uiCommandBuilder);
        applyInstanceRow(uiCommandBuilder);
        bindEvents(uiEventBuilder);
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull PageData data) {
        // A blank generator never overwrites the remembered choice.
        if (data.generator != null && !data.generator.isBlank()) {
            this.selectedGenerator = data.generator;
        }

        // Only the dropdown's ValueChanged binding sends no Action; it carries just the generator,
        // and the instance row is redrawn for it. An event with neither field does nothing.
        if (data.action == null) {
            if (data.generator != null) {
                UICommandBuilder uiCommandBuilder = new UICommandBuilder();
                UIEventBuilder uiEventBuilder = new UIEventBuilder();
                applyInstanceRow(uiCommandBuilder);
                bindEvents(uiEventBuilder);
                sendUpdate(uiCommandBuilder, uiEventBuilder, false);
            }
            return;
        }

        // Actions are ignored when the entity has no Player component, since every branch below
        // needs its page manager or the open page.
        Player player = store.getComponent(ref, Player.getComponentType());
        if (player == null) {
            return;
        }

        switch (data.action) {
            case "Back" -> player.getPageManager().openCustomPage(ref, store, new WorldListPage(this.playerRef));
            case "Randomize" -> randomizeSeed();
            // The typed name and seed plus the current generator are handed on, so they are not
            // lost when leaving this page.
            case "Browse" -> player.getPageManager().openCustomPage(ref, store, new InstancePickerPage(
                    this.playerRef, data.worldName, data.seed, selectedGenerator));
            case "Create" -> handleCreate(ref, store, data);
            default -> {
            }
        }
    }

    private void handleCreate(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                               @Nonnull PageData data) {
        // Ignores repeated Create presses while a creation is pending.
        if (this.creating) {
            return;
        }

        World world = store.getExternalData().getWorld();
        // Null becomes "", so the emptiness check below also covers fields missing from the event.
        String seedText = data.seed == null ? "" : data.seed.trim();
        String worldName = data.worldName == null ? "" : WorldSeedCommands.unquote(data.worldName.trim());
        // Prefers the generator sent with this event, falls back to the remembered one, and stores
        // the result either way.
        String generator = data.generator != null && !data.generator.isBlank() ? data.generator : selectedGenerator;
        this.selectedGenerator = generator;

        if (seedText.isEmpty()) {
            showStatus("Enter a seed number.");
            return;
        }

        long seed;
        try {
            // Parses a signed 64-bit value: "-42" gives -42, while "12.5" or
            // "99999999999999999999" (overflow) throws and shows the status message instead.
            seed = Long.parseLong(seedText);
        } catch (NumberFormatException exception) {
            showStatus("Seed must be a 64-bit integer.");
            return;
        }

        if (worldName.isEmpty()) {
            // The default name embeds the seed: seed 123 gives "seed-123" and seed -42 gives
            // "seed--42".
            worldName = "seed-%d".formatted(seed);
        } else if (WorldSeedCommands.worldNameContainsSpaces(worldName)) {
            showStatus("World name cannot contain spaces.");
            return;
        }

        // Refused if Universe already returns a world under this name, including the derived
        // default.
        if (Universe.get().getWorld(worldName) != null) {
            showStatus("World \"%s\" already exists.".formatted(worldName));
            return;
        }

        String instanceName = null;
        String generatorType = null;
        // Exactly one of instanceName and generatorType is non-null when passed to generateWorld.
        if (INSTANCE_GENERATOR_VALUE.equals(generator)) {
            if (selectedInstanceName == null || selectedInstanceName.isBlank()) {
                showStatus("Select an instance.");
                return;
            }
            instanceName = selectedInstanceName;
        } else {
            generatorType = generator;
        }

        // The flag is set and the page closed before the asynchronous work starts, so any later
        // failure reaches the player as a chat message rather than through the status label.
        this.creating = true;
        this.playerRef.sendMessage(Messages.CREATING_SEED_WORLD);
        this.close();

        try {
            CompletableFuture<World> worldFuture = WorldSeedCommands.generateWorld(
                    seed, worldName, generatorType, instanceName);

            worldFuture
                    .thenAccept(createdWorld -> SpawnUtil.teleportToSpawn(
                            ref,
                            this.playerRef.getUuid(),
                            createdWorld,
                            world,
                            null
                    ))
                    .exceptionally(throwable -> {
                        this.playerRef.sendMessage(Messages.SOMETHING_WENT_WRONG);
                        this.creating = false;
                        return null;
                    });
        } catch (IllegalArgumentException exception) {
            this.creating = false;
            this.playerRef.sendMessage(Messages.error(exception.getMessage()));
        }
    }

    private void randomizeSeed() {
        // nextInt yields a 32-bit value, so randomised seeds always lie in the int range even
        // though any long is accepted.
        int randomSeed = ThreadLocalRandom.current().nextInt();
        UICommandBuilder uiCommandBuilder = new UICommandBuilder();
        UIEventBuilder uiEventBuilder = new UIEventBuilder();
        uiCommandBuilder.set("#SeedInput.Value", Integer.toString(randomSeed));
        uiCommandBuilder.set("#StatusLabel.Visible", false);
        applyInstanceRow(uiCommandBuilder);
        bindEvents(uiEventBuilder);
        sendUpdate(uiCommandBuilder, uiEventBuilder, false);
    }

    /**
     * Validation failures keep the page open and show the text in the status label.
     */
    private void showStatus(@Nonnull String text) {
        UICommandBuilder uiCommandBuilder = new UICommandBuilder();
        UIEventBuilder uiEventBuilder = new UIEventBuilder();
        uiCommandBuilder.set("#StatusLabel.Text", text);
        uiCommandBuilder.set("#StatusLabel.Visible", true);
        applyInstanceRow(uiCommandBuilder);
        bindEvents(uiEventBuilder);
        sendUpdate(uiCommandBuilder, uiEventBuilder, false);
    }

    private void applyGeneratorDropdown(@Nonnull UICommandBuilder uiCommandBuilder) {
        ObjectArrayList<DropdownEntryInfo> entries = new ObjectArrayList<>();
        // Lists registered generator ids without the hidden ones, sorted case-insensitively, so
        // "alpha" comes before "Beta".
        IWorldGenProvider.CODEC
                .getRegisteredIds()
                .stream()
                .filter(id -> !isHiddenGenerator(id))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .forEach(id -> entries.add(new DropdownEntryInfo(
                        LocalizableString.fromString(id),
                        id
                )));
        entries.add(new DropdownEntryInfo(
                LocalizableString.fromString("Instance..."),
                INSTANCE_GENERATOR_VALUE
        ));
        uiCommandBuilder.set("#GeneratorDropdown.Entries", entries);
        // Restores the remembered choice as the selected entry.
        uiCommandBuilder.set("#GeneratorDropdown.Value", selectedGenerator);
    }

    private void applyRestoredFields(@Nonnull UICommandBuilder uiCommandBuilder) {
        if (restoredWorldName != null) {
            uiCommandBuilder.set("#WorldNameInput.Value", restoredWorldName);
        }
        if (restoredSeed != null) {
            uiCommandBuilder.set("#SeedInput.Value", restoredSeed);
        }
    }

    private void applyInstanceRow(@Nonnull UICommandBuilder uiCommandBuilder) {
        // The row is shown only in instance mode, with placeholder text until an instance name is
        // set.
        boolean instanceMode = INSTANCE_GENERATOR_VALUE.equals(selectedGenerator);
        uiCommandBuilder.set("#InstanceRow.Visible", instanceMode);
        if (!instanceMode) {
            return;
        }
        uiCommandBuilder.set("#InstanceName.Text",
                selectedInstanceName != null && !selectedInstanceName.isBlank()
                        ? selectedInstanceName
                        : "No instance selected");
    }

    private void bindEvents(@Nonnull UIEventBuilder uiEventBuilder) {
        // Create and Browse both send the current name, seed and generator, read from the
        // referenced element values under the keys PageData.CODEC decodes.
        uiEventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating, "#CreateBtn",
                new EventData()
                        .append("Action", "Create")
                        .append("@WorldName", "#WorldNameInput.Value")
                        .append("@Seed", "#SeedInput.Value")
                        .append("@Generator", "#GeneratorDropdown.Value"), false);

        // No Action key is sent here, which routes this event to the null-action branch of
        // handleDataEvent.
        uiEventBuilder.addEventBinding(
                CustomUIEventBindingType.ValueChanged, "#GeneratorDropdown",
                EventData.of("@Generator", "#GeneratorDropdown.Value"), false);

        uiEventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating, "#BrowseInstanceBtn",
                new EventData()
                        .append("Action", "Browse")
                        .append("@WorldName", "#WorldNameInput.Value")
                        .append("@Seed", "#SeedInput.Value")
                        .append("@Generator", "#GeneratorDropdown.Value"), false);

        uiEventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating, "#BackBtn",
                EventData.of("Action", "Back"), false);

        uiEventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating, "#RandomizeSeedBtn",
                EventData.of("Action", "Randomize"), false);
    }

    @Nonnull
    static String defaultGeneratorId() {
        String id = IWorldGenProvider.CODEC.getIdFor(IWorldGenProvider.CODEC.getDefault().getClass());
        if (id == null || isHiddenGenerator(id)) {
            return "Hytale";
        }
        return id;
    }

    private static boolean isHiddenGenerator(@Nonnull String id) {
        // Hidden ids are left out of both the dropdown and the default choice.
        return "HytaleGenerator".equals(id) || "Dummy".equals(id);
    }

    public static class PageData {
        /**
         * These keys must match the ones sent in bindEvents; fields absent from an event stay
         * null, which is what handleDataEvent tests.
         */
        public static final BuilderCodec<PageData> CODEC = BetterCodecBuilder
                .builder(PageData.class, PageData::new)
                .withString("Action",
                        (pageData, value) -> pageData.action = value,
                        pageData -> pageData.action,
                        "The action to perform")
                .withString("@WorldName",
                        (pageData, value) -> pageData.worldName = value,
                        pageData -> pageData.worldName,
                        "The world name")
                .withString("@Seed",
                        (pageData, value) -> pageData.seed = value,
                        pageData -> pageData.seed,
                        "The seed number")
                .withString("@Generator",
                        (pageData, value) -> pageData.generator = value,
                        pageData -> pageData.generator,
                        "World generator or instance")
                .build();

        public String action;
        public String worldName;
        public String seed;
        public String generator;
    }
}
