/*
 * Lets a player name a warp and save their current position and facing under the world this page
 * was opened for, then returns them to the WarpsPage list. build sends the layout and binds Save
 * and Cancel. The Save binding carries the text field's value, and the event comes back into
 * handleDataEvent as a decoded PageData. Each validation failure only updates the status label, so
 * the page stays open for a retry. Either Cancel or a successful save reopens WarpsPage for the
 * same world.
 */
package com.dalrino.worldseedplugin.pages;

import com.dalrino.worldseedplugin.WorldSeedCommands;
import com.dalrino.worldseedplugin.codec.BetterCodecBuilder;
import com.dalrino.worldseedplugin.storage.WarpStorage;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

public final class CreateWarpPage extends InteractiveCustomUIPage<CreateWarpPage.PageData> {
    /**
     * The world whose warps this page edits; a save is refused unless the player is currently
     * standing in it.
     */
    private final String worldName;

    public CreateWarpPage(@Nonnull PlayerRef playerRef, @Nonnull String worldName) {
        super(playerRef, CustomPageLifetime.CanDismiss, PageData.CODEC);
        this.worldName = worldName;
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref,
                      @Nonnull UICommandBuilder uiCommandBuilder,
                      @Nonnull UIEventBuilder uiEventBuilder,
                      @Nonnull Store<EntityStore> store) {
        uiCommandBuilder.append("WarpCreatePage.ui");
        uiCommandBuilder.set("#WorldName.Text", this.worldName);

        // The "@WarpName" key is paired with the input's Value selector, so the text typed in
        // #WarpNameInput is sent along with the click; the key must match the codec field in
        // PageData.
        uiEventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating,
                "#SaveBtn",
                new EventData().append("Action", "Save").append("@WarpName", "#WarpNameInput.Value"),
                false
        );
        uiEventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating,
                "#CancelBtn",
                EventData.of("Action", "Cancel"),
                false
        );
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref,
                                @Nonnull Store<EntityStore> store,
                                @Nonnull PageData data) {
        // Events without an action, or with an action other than Cancel or Save, are ignored and
        // leave the page as it is.
        if (data.action == null) {
            return;
        }
        // The Player component is required to reach the page manager; if it is absent, nothing
        // happens.
        final Player player = store.getComponent(ref, Player.getComponentType());
        if (player == null) {
            return;
        }
        if ("Cancel".equals(data.action)) {
            player.getPageManager().openCustomPage(ref, store, new WarpsPage(this.playerRef, this.worldName));
            return;
        }
        if (!"Save".equals(data.action)) {
            return;
        }
        // A missing name becomes an empty string, and surrounding spaces are dropped, so "
        // north-gate " is validated and stored as "north-gate".
        final String warpName = data.warpName == null ? "" : data.warpName.trim();
        if (!WorldSeedCommands.isValidWarpName(warpName)) {
            showStatus("Use letters, numbers, and '-' only.");
            return;
        }

        // The position is read from the player's current world, so saving it under a different
        // world's name would store coordinates from the wrong world.
        final World currentWorld = store.getExternalData().getWorld();
        if (!currentWorld.getName().equals(this.worldName)) {
            showStatus("You must be in this world to save its position.");
            return;
        }

        final TransformComponent transformComponent = store.getComponent(ref, TransformComponent.getComponentType());
        if (transformComponent == null) {
            showStatus("Your position could not be read.");
            return;
        }
        final HeadRotation headRotation = store.getComponent(ref, HeadRotation.getComponentType());
        if (headRotation == null) {
            showStatus("Your head rotation could not be read.");
            return;
        }

        // The body transform (position plus rotation) and the head rotation are stored separately,
        // so the player's view direction is kept as well as their facing.
        WarpStorage.set(
                this.worldName,
                warpName,
                new Transform(transformComponent.getPosition(), transformComponent.getRotation()),
                headRotation.getRotation()
        );
        player.getPageManager().openCustomPage(ref, store, new WarpsPage(this.playerRef, this.worldName));
    }

    /**
     * Sends a partial update that only fills and shows the status label; passing no event builder
     * leaves the existing Save and Cancel bindings in place.
     */
    private void showStatus(@Nonnull String status) {
        final UICommandBuilder uiCommandBuilder = new UICommandBuilder();
        uiCommandBuilder.set("#StatusLabel.Text", status);
        uiCommandBuilder.set("#StatusLabel.Visible", true);
        this.sendUpdate(uiCommandBuilder, null, false);
    }

    /**
     * Decodes the Save and Cancel payloads; the keys here must match those written by the bindings
     * in build.
     */
    public static final class PageData {
        public static final BuilderCodec<PageData> CODEC = BetterCodecBuilder.builder(PageData.class, PageData::new)
                .withString("Action", (pageData, value) -> pageData.action = value, pageData -> pageData.action, "The action to perform")
                .withString("@WarpName", (pageData, value) -> pageData.warpName = value, pageData -> pageData.warpName, "The warp name")
                .build();

        public String action;
        public String warpName;
    }
}
