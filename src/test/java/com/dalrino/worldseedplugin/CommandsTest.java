/*
 * Drives the /seed command tree end to end through a StandIn server booted in a per-test temporary
 * directory, feeding it command lines and checking the tagged lines it returns, such as [chat],
 * [page], [me] and [suggestions]. Each test boots through boot(), which stores the server in the
 * field so the @AfterEach hook can close it. A test that boots directly, as showAndCopySeeds does,
 * must also assign the field, or stop() would throw on null. Several tests then read files under
 * the temp directory or query WorldRegistry and WarpStorage statically to confirm what a command
 * changed.
 */
package com.dalrino.worldseedplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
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

class CommandsTest {
    /**
     * JUnit supplies a fresh directory for every test method, so the worlds and data files each
     * test writes live in their own folder.
     */
    @TempDir
    Path dir;
    /**
     * Set by boot() or directly by a test; stop() closes whichever server the current test left
     * here.
     */
    StandIn server;

    @AfterEach
    void stop() throws Exception {
        // Runs after every test, failing ones included, so each booted server is shut down before
        // the next test boots its own.
        server.close();
    }

    /**
     * Boots in the test's temp directory and keeps the server in the field; returning it lets a
     * test chain its first run call on the same line.
     */
    private StandIn boot() throws Exception {
        server = StandIn.boot(dir);
        return server;
    }

    /** Job 4: warp names complete from the current world; caches are invalidated on changes, on entering a world and on a world's removal. */
    @Test
    void warpNamesCompleteAndCachesAreInvalidated() throws Exception {
        // Setting a warp is expected to invalidate the Warp name suggestion cache, and the
        // returned lines include that notice.
        List<String> set = boot().run("/seed warps set home");
        assertTrue(set.contains("[suggestions invalidated] Warp name"));
        // Completion filters by prefix: h matches home, while x matches nothing and yields a
        // single empty suggestions line rather than an empty list.
        assertEquals(List.of("[suggestions] home"), server.run("complete /seed warps go h"));
        assertEquals(List.of("[suggestions] "), server.run("complete /seed warps go x"));
        // Creating a world clears both the World and the Warp name caches; those lines are awaited
        // rather than taken from run's result.
        server.run("/seed create 1 --worldName other");
        server.await("[suggestions invalidated] World");
        server.await("[suggestions invalidated] Warp name");
        // Once the player is in other, completion draws on that world's warps, and it has none, so
        // h now finds nothing.
        server.meWith("world=other");
        assertEquals(List.of("[suggestions] "), server.run("complete /seed warps go h"));
        // Unloading a world invalidates the World cache again, which covers the removal case named
        // in the heading.
        assertTrue(server.run("/seed unload other").contains("[suggestions invalidated] World"));
    }

    /** Job 5. */
    @Test
    void seedAloneListsSubcommands() throws Exception {
        List<String> lines = boot().run("/seed");
        // Each subcommand line is indented and pairs the command with its description; only two of
        // them are checked.
        assertTrue(lines.contains("[chat]   /seed create - Create a world with a seed"));
        assertTrue(lines.contains("[chat]   /seed warps - Manage globally shared warps"));
    }

    /** Jobs 6 and 10: create with a seed and a name; a name with spaces and a seed that is no long are refused; show another world's seed. */
    @Test
    void createWithSeedMakesTheWorldAndMovesThePlayer() throws Exception {
        // The --worldName flag names the world, and meWith confirms the player was moved into it.
        boot().run("/seed create 563 --worldName alpha");
        server.meWith("world=alpha");
        assertTrue(server.run("/seed show").contains("[chat] [WorldSeed] Seed: 563"));
        // The seed is also persisted in the world's config.json under universe/worlds/<name>.
        assertTrue(server.read("universe/worlds/alpha/config.json").contains("\"Seed\": 563"));
        // The refusal of 12abc carries no [WorldSeed] prefix, unlike the plugin's own checks such
        // as the spaced name below.
        assertEquals(List.of("[chat] Could not parse \"12abc\" as a 64-bit integer."), server.run("/seed create 12abc"));
        assertEquals(List.of("[chat] [WorldSeed] World name cannot contain spaces."), server.run("/seed create 7 --worldName \"a b\""));
        // Without --worldName the name comes from the seed: -9000000000, beyond int range but
        // within long, gives seed--9000000000, with the doubled dash coming from the minus sign.
        server.run("/seed create -9000000000");
        server.meWith("world=seed--9000000000");
        // show with a world name reports that world's seed, 563, even though the player now stands
        // in another world.
        assertEquals(List.of("[chat] [WorldSeed] Seed: 563"), server.run("/seed show alpha"));
    }

    /** Job 7: each random world gets a seed of its own. */
    @Test
    void createRandomMakesAWorldWithARandomSeed() throws Exception {
        // r and random both request a random seed, and the quoted name 'lucky' is expected to
        // become lucky without quotes.
        boot().run("/seed create r --worldName 'lucky'");
        server.meWith("world=lucky");
        server.run("/seed create random --worldName lucky2");
        server.meWith("world=lucky2");
        // The seeds are compared through the registry rather than through chat, so both worlds
        // must have been registered when they were created.
        assertNotEquals(WorldRegistry.get("lucky").orElseThrow().getSeed(), WorldRegistry.get("lucky2").orElseThrow().getSeed());
    }

    /** Jobs 8, 9 and 21: the pages open from their commands. */
    @Test
    void pageCommandsOpenTheirPages() throws Exception {
        // Each of these commands answers only with the page it opened, with nothing sent to chat.
        assertEquals(List.of("[page] opened WorldCreatePage.ui"), boot().run("/seed create ui"));
        assertEquals(List.of("[page] opened WorldListPage.ui"), server.run("/seed list"));
        assertEquals(List.of("[page] opened WarpsPage.ui"), server.run("/seed warps list"));
        // The page command dumps the elements of the open page, and the warps page title names the
        // current world, default.
        assertTrue(server.run("page").contains("[page]     Label #TitleText [0] Text=Warps for default"));
    }

    /** Jobs 10 and 11: show and copy, for the current world and for another, behind their .other nodes. */
    @Test
    void showAndCopySeeds() throws Exception {
        // Boots as player Limited with an explicit node list: show without show.other, copy with
        // copy.other, and no rtp node.
        server = StandIn.boot(dir, "Limited", "seedplugin.commands.seed,seedplugin.commands.seed.show,seedplugin.commands.seed.copy,seedplugin.commands.seed.copy.other");
        assertEquals(List.of("[chat] [WorldSeed] Seed: 0"), server.run("/seed show"));
        // Naming a world needs the .other node, which this player lacks for show.
        assertEquals(List.of("[chat] You do not have permission to use this command."), server.run("/seed show default"));
        // copy fills the chat input with the seed instead of printing it; the default world's seed
        // is 0 here.
        assertEquals(List.of("[chat input] 0"), server.run("/seed copy"));
        assertEquals(List.of("[chat input] 0"), server.run("/seed copy default"));
        // rtp has no granted node, so the generic permission refusal appears.
        assertEquals(List.of("[chat] You do not have permission to use this command."), server.run("/seed rtp"));
    }

    /** Job 13: rtp moves the player to a safe spot in the same world, never into the water (up to y 64). */
    @Test
    void rtpMovesWithinTheWorldOntoDryGround() throws Exception {
        // The first me line records the starting position, so the first jump can be compared
        // against it.
        String before = boot().run("me").get(0);
        for (int jump = 0; jump < 15; jump++) {
            // run takes several lines and returns their output together; index 0 being the me line
            // means a successful rtp prints nothing.
            String me = server.run("/seed rtp", "me").get(0);
            assertTrue(me.startsWith("[me] world=default") && !me.equals(before), me);
            // Splitting on ( or , gives the prefix, x, y and the rest, so element 2 is y; for
            // example position=(12.00, 70.00, ... yields 70.00, which must exceed 64.
            assertTrue(Double.parseDouble(me.split("[(,]")[2].trim()) > 64, me);
            // Each jump must land somewhere new compared with the previous one, not only with the
            // start.
            before = me;
        }
    }

    /** Job 13: in solid ground there is no safe spot, and the player is told so. */
    @Test
    void rtpSaysWhenNoSafeSpotExists() throws Exception {
        // Writes a world config by hand before boot: a flat world filled with stone from 0 to 320,
        // leaving no spot for rtp to stand in.
        Files.createDirectories(dir.resolve("universe/worlds/solid"));
        Files.writeString(dir.resolve("universe/worlds/solid/config.json"), """
                {"WorldGen": {"Type": "Flat", "Layers": [{"From": 0, "To": 320, "Environment": "E", "BlockType": "Rock_Stone"}]}}""");
        // tp loads the hand-made world solid from disk and moves the player there.
        boot().run("/seed tp solid");
        String there = server.meWith("world=solid");
        assertTrue(server.run("/seed rtp").contains("[chat] [WorldSeed] Could not find a safe location for teleportation."));
        // A failed rtp must leave the player's me line exactly as meWith returned it, rotation
        // included.
        assertEquals(there, server.run("me").get(0));
    }

    /** Job 14. */
    @Test
    void positionPrintsAndCopiesTheBlockPosition() throws Exception {
        boot();
        // Reads y from the me line the same way as the rtp test and truncates it to a block
        // coordinate; x and z are expected to be 0 at the spawn.
        int y = (int) Double.parseDouble(server.run("me").get(0).split("[(,]")[2].trim());
        assertEquals(List.of("[chat] [WorldSeed] Your position is 0, " + y + ", 0"), server.run("/seed pos"));
        // pos and position are aliases, and copy puts the same coordinates into the chat input
        // without the prefix.
        assertEquals(List.of("[chat input] 0, " + y + ", 0"), server.run("/seed position copy"));
    }

    /** Job 15. */
    @Test
    void invisibilityToggles() throws Exception {
        // invis and invisibility are aliases of one toggle: the first call turns it on and the
        // second turns it off, and the me line reports the model swap.
        assertEquals(List.of("[chat] [WorldSeed] You are now invisible!"), boot().run("/seed invis"));
        assertTrue(server.run("me").get(0).endsWith("model=Player_Invisible"));
        assertEquals(List.of("[chat] [WorldSeed] You are no longer invisible!"), server.run("/seed invisibility"));
        assertTrue(server.run("me").get(0).endsWith("model=Player"));
    }

    /** Job 16: delete moves the player out and removes files, warps and the registry entry; never the default world. */
    @Test
    void deleteRemovesTheWorldAndItsData() throws Exception {
        boot().run("/seed create 9 --worldName doomed");
        server.meWith("world=doomed");
        server.run("/seed warps set spot");
        // rm is an alias of delete; the player stands inside doomed, so the command must move them
        // out, which meWith then confirms.
        assertTrue(server.run("/seed rm doomed").contains("[chat] [WorldSeed] World \"doomed\" deleted!"));
        server.meWith("world=default");
        // The folder check polls with eventually, while the warp and registry checks are made
        // once, directly.
        StandIn.eventually(() -> !Files.exists(dir.resolve("universe/worlds/doomed")));
        assertTrue(WarpStorage.listWorld("doomed").isEmpty());
        assertTrue(WorldRegistry.get("doomed").isEmpty());
        // The default world is refused under the delete spelling too.
        assertEquals(List.of("[chat] [WorldSeed] Cannot delete default world!"), server.run("/seed delete default"));
    }

    /** Job 17: unload keeps the files and marks the world; the default world is refused. */
    @Test
    void unloadKeepsTheFiles() throws Exception {
        boot().run("/seed create 9 --worldName parked");
        server.meWith("world=parked");
        // Unloading the world the player stands in is allowed; the later meWith shows the player
        // ended up in default.
        assertTrue(server.run("/seed unload parked").contains("[chat] [WorldSeed] World \"parked\" unloaded."));
        // world returns null for a world that is not loaded, while its config stays on disk.
        assertNull(StandIn.world("parked"));
        assertTrue(Files.exists(dir.resolve("universe/worlds/parked/config.json")));
        // This keep-unloaded mark in the registry is what RegistryBootTest shows being honoured at
        // the next boot.
        assertTrue(WorldRegistry.get("parked").orElseThrow().isKeepUnloaded());
        server.meWith("world=default");
        assertEquals(List.of("[chat] [WorldSeed] Cannot unload the default world."), server.run("/seed unload default"));
    }

    /** Jobs 18 to 20: set, go (across worlds, for a named player) and delete warps. */
    @Test
    void warpsSetGoAndDelete() throws Exception {
        boot().run("/seed create 2 --worldName camp");
        server.meWith("world=camp");
        // The underscore is refused; only letters, digits and '-' pass.
        assertEquals(List.of("[chat] [WorldSeed] Warp names may only contain letters, numbers, and '-'."),
                server.run("/seed warps set bad_name"));
        // rtp first, so the warp records a spot away from spawn; there keeps that me line for the
        // later comparison.
        String there = server.run("/seed rtp", "me").get(0);
        server.run("/seed warps set Fire-1");
        // Names are stored lower-cased in teleports.json under the plugin's data folder, so Fire-1
        // becomes fire-1.
        assertTrue(server.read(StandIn.DATA + "teleports.json").contains("\"fire-1\""));
        server.run("/seed tp default");
        // Warp lookup is per world: from default, fire-1 is not found even though camp has it.
        assertEquals(List.of("[chat] [WorldSeed] Warp \"fire-1\" does not exist in world \"default\"."), server.run("/seed warps go fire-1"));
        // --world and --player warp a named player across worlds; the lookup ignores case, but the
        // message echoes FIRE-1 as typed.
        assertTrue(server.run("/seed warps go FIRE-1 --world camp --player player")
                .contains("[chat] [WorldSeed] Warped Player to \"FIRE-1\" in world \"camp\"."));
        // Only the world and position before rotation are compared; the cut index comes from there
        // and is applied to both lines.
        assertEquals(there.substring(0, there.indexOf(" rotation")), server.run("me").get(0).substring(0, there.indexOf(" rotation")));
        assertEquals(List.of("[chat] [WorldSeed] Warp \"nope\" does not exist in world \"camp\"."), server.run("/seed warps delete nope"));
        server.run("/seed warps delete fire-1");
        // Deleting with the stored lower-case name removes the entry from storage.
        assertFalse(WarpStorage.contains("camp", "fire-1"));
    }
}
