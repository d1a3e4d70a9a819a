/*
 * Exercises the plugin's UI pages through text sent to a StandIn server: click and type lines
 * drive page elements by selector, and page dumps the open page as lines in which the tests look
 * for labels, button states, colours and visibility. Indexed selectors such as #MapList[1] address
 * the rows of a list, so expectations depend on row order, and the default world sits in row 0 in
 * these tests. Each test boots into the server field, which the @AfterEach hook closes. makeWorld
 * prepares extra worlds and leaves the player back in default.
 */
package com.dalrino.worldseedplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrino.worldseedplugin.storage.WarpStorage;
import com.dalrino.worldseedplugin.storage.WorldRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PagesTest {
    @TempDir
    Path dir;
    StandIn server;

    @AfterEach
    void stop() throws Exception {
        server.close();
    }

    /**
     * Joins the dump into one string so contains can match text on any line; callers that need
     * per-line checks split it again with lines().
     */
    private String page() throws Exception {
        return String.join("\n", server.run("page"));
    }

    /** Creates a world, runs the lines in it and goes back to the default world. */
    private void makeWorld(String name, String... lines) throws Exception {
        // Every world is created with seed 8, and meWith confirms the player arrived before the
        // lines run, so any warps they set belong to that world.
        server.run("/seed create 8 --worldName " + name);
        server.meWith("world=" + name);
        server.run(lines);
        // Returning to default keeps later list rows and warp checks predictable.
        server.run("/seed tp default");
    }

    /** Job 22: rows, marks, tints, search and the unloaded toggle. */
    @Test
    void worldListShowsMarksAndFilters() throws Exception {
        server = StandIn.boot(dir);
        makeWorld("north");
        makeWorld("south");
        // south is unloaded before the list opens, so the first view, which hides unloaded worlds,
        // must not show it.
        server.run("/seed unload south", "/seed list");
        String list = page();
        assertTrue(list.contains("Label #WorldName [0] Text=[Default] default"));
        // The default world's row has its Delete button disabled.
        assertTrue(list.contains("Button #DeleteBtn [6] Text=Delete Disabled=true"));
        assertFalse(list.contains("south"));
        server.run("click #UnloadedToggleBtn");
        list = page();
        // After the toggle, the unloaded world appears tinted #6e7da1 and the toggle's label
        // switches to Hide unloaded.
        assertTrue(list.contains("Text=south Style.TextColor=#6e7da1"));
        assertTrue(list.contains("Button #UnloadedToggleBtn [2] Text=Hide unloaded"));
        // Moving south's folder off disk leaves it missing, and the next refresh tints it #c45c5c
        // instead.
        Files.move(dir.resolve("universe/worlds/south"), dir.resolve("south-moved"));
        // Search ignores case: SOU matches south but not north.
        server.run("type #SearchInput SOU");
        list = page();
        assertTrue(list.contains("Text=south Style.TextColor=#c45c5c"));
        assertFalse(list.contains("north"));
    }

    /** Job 22: buttons follow permissions. */
    @Test
    void worldListButtonsFollowPermissions() throws Exception {
        // Viewer holds only the list node, so the page must hide actions that need other nodes.
        server = StandIn.boot(dir, "Viewer", "seedplugin.commands.seed,seedplugin.commands.seed.list");
        server.run("/seed list");
        String list = page();
        // Create world is hidden along with the row buttons.
        assertTrue(list.contains("Button #CreateWorldBtn [3] Text=Create world Visible=false"));
        for (String button : List.of("#LoadBtn [2]", "#UnloadBtn [3]", "#TeleportBtn [4]", "#WarpsBtn [5]", "#DeleteBtn [6]")) {
            assertTrue(list.contains(button + " Text="), button);
            // Each button is checked on its own line, so a Visible=false belonging to another
            // element cannot satisfy the check.
            assertTrue(list.lines().anyMatch(line -> line.contains(button) && line.endsWith("Visible=false")), button);
        }
    }

    /** Job 22: Load, Unload, Teleport, Warps, Create and Back. */
    @Test
    void worldListRowActions() throws Exception {
        server = StandIn.boot(dir);
        makeWorld("east");
        // Once unloaded worlds are shown, east is row 1 because default occupies row 0.
        server.run("/seed unload east", "/seed list", "click #UnloadedToggleBtn", "click #MapList[1] #LoadBtn");
        // Loading finishes later, so the chat line is awaited and the page polled until east loses
        // its unloaded tint.
        server.await("[chat] [WorldSeed] World \"east\" loaded.");
        StandIn.eventually(() -> {
            try {
                return !page().contains("Text=east Style.TextColor");
            } catch (Exception exception) {
                // Any exception counts as not yet, so eventually keeps polling instead of failing.
                return false;
            }
        });
        // Unload from the row answers in chat the same way as the command.
        assertTrue(server.run("click #MapList[1] #UnloadBtn").contains("[chat] [WorldSeed] World \"east\" unloaded."));
        server.run("click #MapList[1] #TeleportBtn");
        server.meWith("world=east");
        // Each sub-page is opened from a freshly opened list, since the previous click left
        // another page open.
        assertTrue(server.run("/seed list", "click #MapList[0] #WarpsBtn").contains("[page] opened WarpsPage.ui"));
        assertTrue(server.run("/seed list", "click #CreateWorldBtn").contains("[page] opened WorldCreatePage.ui"));
        // Back on the world list closes the page instead of opening another.
        assertEquals(List.of("[page] opened WorldListPage.ui", "[page] closed"), server.run("/seed list", "click #BackBtn"));
    }

    /** Job 22: Delete asks first, for a loaded and for an unloaded world. */
    @Test
    void worldListDeletesAfterConfirmation() throws Exception {
        server = StandIn.boot(dir);
        // Each world gets one warp, so the test can check that deletion removes warps as well.
        makeWorld("loaded", "/seed warps set x");
        makeWorld("stored", "/seed warps set y");
        // With unloaded worlds shown, loaded is row 1 and stored comes after it; Delete opens a
        // confirmation group instead of deleting.
        server.run("/seed unload stored", "/seed list", "click #UnloadedToggleBtn", "click #MapList[1] #DeleteBtn");
        assertTrue(page().contains("Group #DeleteWorldConfirmation [6] Visible=true"));
        // No dismisses the confirmation and leaves the world in place.
        server.run("click #DeleteWorldConfirmation #ConfirmNoBtn");
        assertTrue(StandIn.world("loaded") != null);
        server.run("click #MapList[1] #DeleteBtn", "click #DeleteWorldConfirmation #ConfirmYesBtn");
        // Yes deletes the loaded world: it is unloaded at once, while its folder is polled with
        // eventually.
        assertNull(StandIn.world("loaded"));
        StandIn.eventually(() -> !Files.exists(dir.resolve("universe/worlds/loaded")));
        // stored has moved up to row 1; it is deleted without being loaded, and its folder is
        // checked at once.
        server.run("click #MapList[1] #DeleteBtn", "click #DeleteWorldConfirmation #ConfirmYesBtn");
        assertFalse(Files.exists(dir.resolve("universe/worlds/stored")));
        assertTrue(WorldRegistry.get("stored").isEmpty() && WorldRegistry.get("loaded").isEmpty());
        assertTrue(WarpStorage.listWorld("stored").isEmpty() && WarpStorage.listWorld("loaded").isEmpty());
        // The confirmation group is hidden again after the last deletion.
        assertTrue(page().contains("Group #DeleteWorldConfirmation [6] Visible=false"));
    }

    /** Job 23: generators, Randomize, the checks of Create, and a created world entered. */
    @Test
    void worldCreationChecksAndCreates() throws Exception {
        server = StandIn.boot(dir);
        server.run("/seed create ui");
        // The dropdown lists the generators alphabetically with Hytale selected, followed by an
        // Instance... entry whose value is __instance__.
        assertTrue(page().contains("Entries=[CubicTest=CubicTest, Flat=Flat, Hytale=Hytale, Void=Void, Instance...=__instance__] Value=Hytale"));
        server.run("click #RandomizeSeedBtn");
        // Randomize fills the seed field with a signed integer.
        assertTrue(page().lines().anyMatch(line -> line.matches("\\[page] +TextField #SeedInput \\[2] Value=-?\\d+")));
        // Each row holds the seed text, the world name and the status expected after Create; the
        // rows run in order on the same page, each typing over the previous values.
        String[][] checks = {
                {"", "x", "Enter a seed number."},
                {"12.5", "x", "Seed must be a 64-bit integer."},
                {"5", "a b", "World name cannot contain spaces."},
                {"5", "default", "World \"default\" already exists."},
        };
        for (String[] check : checks) {
            server.run("type #SeedInput " + check[0], "type #WorldNameInput " + check[1], "click #CreateBtn");
            assertTrue(page().contains("Label #StatusLabel [6] Text=" + check[2] + " Visible=true"), check[2]);
        }
        // The seed 5 from the last check remains; picking the instance generator without choosing
        // an instance asks for one and reveals the instance row.
        server.run("type #WorldNameInput fresh", "type #GeneratorDropdown __instance__", "click #CreateBtn");
        assertTrue(page().contains("Text=Select an instance. Visible=true"));
        assertTrue(page().contains("Group #InstanceRow [5] Visible=true"));
        // Flat with a fresh name succeeds and moves the player to the centre of block 0, 0,
        // standing on the grass at y 1.
        server.run("type #GeneratorDropdown Flat", "type #WorldNameInput plain", "click #CreateBtn");
        server.meWith("world=plain position=(0.50, 1.00, 0.50)");
        server.run("/seed create ui");
        // From the create page, Back leads to the world list.
        assertTrue(server.run("click #BackBtn").contains("[page] opened WorldListPage.ui"));
    }

    /** Job 24: browse packs and folders, search, go up, Select and Cancel. */
    @Test
    void instancePickerBrowsesAndSelects() throws Exception {
        // Adds an instance folder on disk so the picker has a Dungeons/Cave entry inside the
        // Hytale pack.
        Files.createDirectories(dir.resolve("assets/Server/Instances/Dungeons/Cave"));
        Files.writeString(dir.resolve("assets/Server/Instances/Dungeons/Cave/instance.bson"), "{}");
        server = StandIn.boot(dir);
        // Name and seed are typed before browsing so the test can check they survive the round
        // trip through the picker.
        server.run("/seed create ui", "type #WorldNameInput deep", "type #SeedInput 9", "type #GeneratorDropdown __instance__", "click #BrowseInstanceBtn");
        assertTrue(page().contains("Button #Entry [0] Text=Hytale"));
        // Row 0 opens the Hytale pack, then row 1 opens Dungeons, and the path label shows where
        // the browser is.
        server.run("click #List[0]", "click #List[1]");
        assertTrue(page().contains("Label #CurrentPath [0] Text=/Hytale/Dungeons"));
        // Clicking the folder that holds instance.bson selects it as an instance, showing its name
        // and enabling Select.
        server.run("click #List[1]");
        String picked = page();
        assertTrue(picked.contains("Label #Name [3] Text=Cave Visible=true") && picked.contains("Button #SelectBtn [4] Text=Select Disabled=false"));
        // Clicking row 0 here clears the selection, so Select is disabled again.
        server.run("click #List[0]");
        assertTrue(page().contains("Button #SelectBtn [4] Text=Select Disabled=true"));
        // Searching CA narrows the list so that row 0 is Cave, which is then selected and
        // confirmed.
        server.run("type #SearchInput CA", "click #List[0]", "click #SelectBtn");
        String form = page();
        // The chosen instance is shown by its path inside the pack, and the typed name and seed
        // are kept.
        assertTrue(form.contains("Label #InstanceName [0] Text=Dungeons/Cave"));
        assertTrue(form.contains("TextField #WorldNameInput [1] Value=deep") && form.contains("TextField #SeedInput [2] Value=9"));
        // Cancel returns without a choice, and the earlier selection is not kept.
        server.run("click #BrowseInstanceBtn", "click #CancelBtn");
        assertTrue(page().contains("Label #InstanceName [0] Text=No instance selected"));
    }

    /** Job 25: one world's warps or all; search; Go loads the world; Delete asks; New; All; unloaded toggle; Back. */
    @Test
    void warpsPageListsGoesAndDeletes() throws Exception {
        server = StandIn.boot(dir);
        server.run("/seed create 8 --worldName far");
        server.meWith("world=far");
        // camp is set while standing in far, and then the player returns to default.
        server.run("/seed warps set camp", "/seed tp default");
        server.meWith("world=default");
        // far is unloaded, so its warp only shows once unloaded worlds are included.
        server.run("/seed warps set home", "/seed warps set hill", "/seed unload far", "/seed warps list");
        String own = page();
        // The page starts with the current world's warps only.
        assertTrue(own.contains("Label #WarpName [0] Text=hill") && own.contains("Label #WarpName [0] Text=home") && !own.contains("camp"));
        server.run("type #SearchInput HOM");
        // Search HOM keeps home and drops hill, ignoring case.
        assertFalse(page().contains("hill"));
        server.run("click #AllWarpsBtn");
        // All warps still hides camp until the unloaded toggle is on.
        assertFalse(page().contains("camp"));
        server.run("click #UnloadedToggleBtn");
        assertTrue(page().contains("Label #WarpName [0] Text=camp Style.TextColor=#6e7da1"));
        // Deleting goes through the confirmation group, and the row removed here is hill.
        server.run("click #WarpList[1] #DeleteBtn", "click #DeleteWarpConfirmation #ConfirmYesBtn");
        assertFalse(WarpStorage.contains("default", "hill"));
        // Going to a warp in an unloaded world loads that world first, which is announced in chat.
        assertTrue(server.run("click #WarpList[0] #GoBtn").contains("[chat] [WorldSeed] Loading world \"far\"..."));
        server.meWith("world=far");
        assertTrue(server.run("/seed warps list", "click #NewWarpBtn").contains("[page] opened WarpCreatePage.ui"));
        // Back from the warps page leads to the world list.
        assertTrue(server.run("/seed warps list", "click #BackBtn").contains("[page] opened WorldListPage.ui"));
    }

    /** Job 26: a valid name, standing in that world; Save stores and returns, Cancel returns. */
    @Test
    void warpCreationSavesOnlyValidNamesInTheWorld() throws Exception {
        server = StandIn.boot(dir);
        makeWorld("elsewhere");
        // The warps page is opened for elsewhere while the player stands in default, so saving is
        // refused.
        server.run("/seed list", "click #MapList[1] #WarpsBtn", "click #NewWarpBtn", "type #WarpNameInput camp", "click #SaveBtn");
        assertTrue(page().contains("Text=You must be in this world to save its position. Visible=true"));
        // Opened from the command, the page is for the current world, where a spaced name fails
        // the character check.
        server.run("/seed warps list", "click #NewWarpBtn", "type #WarpNameInput bad name", "click #SaveBtn");
        assertTrue(page().contains("Text=Use letters, numbers, and '-' only. Visible=true"));
        // Surrounding spaces are trimmed before the check, so gate-2 is accepted and saved, and
        // the page returns to the warp list.
        assertTrue(server.run("type #WarpNameInput  gate-2 ", "click #SaveBtn").contains("[page] opened WarpsPage.ui"));
        assertTrue(WarpStorage.contains("default", "gate-2"));
        server.run("click #NewWarpBtn");
        // Cancel returns to the warp list without saving anything.
        assertTrue(server.run("click #CancelBtn").contains("[page] opened WarpsPage.ui"));
    }
}
