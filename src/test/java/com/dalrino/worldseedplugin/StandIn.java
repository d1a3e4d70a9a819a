/*
 * The `from` field is an index into the shared Out log that marks where the current window starts.
 * boot sets it before the server starts, and each run moves it, so run, await and meWith see only
 * output printed after that point. Lines left in the log by earlier servers in the same JVM are
 * excluded. eventually polls a condition and fails the test if it never holds. Instances close by
 * shutting the server down, so tests open them in try-with-resources.
 */
package com.dalrino.worldseedplugin;

import static org.junit.jupiter.api.Assertions.fail;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.standin.Console;
import com.hypixel.hytale.standin.Out;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Boots the stand-in server in a folder with the plugin from target/classes and drives it the way
 * its console does.
 */
final class StandIn implements AutoCloseable {
    /**
     * Relative to the server folder; tests resolve it against dir to reach files the plugin
     * writes, such as teleports.json and players/<uuid>.json.
     */
    static final String DATA = "mods/Dalrino_WorldSeed/";

    final Path dir;
    final HytaleServer server;
    private final Console console;
    /**
     * Start of the current window in Out.lines(); reset by every run.
     */
    private int from;

    private StandIn(Path dir, HytaleServer server, int from) {
        this.dir = dir;
        this.server = server;
        this.console = new Console(server);
        this.from = from;
    }

    static StandIn boot(Path dir) throws Exception {
        return boot(dir, "Player", "*");
    }

    static StandIn boot(Path dir, String player, String permissions) throws Exception {
        // Taken before booting so that output printed during boot is inside the first window.
        int from = Out.lines().size();
        // Permissions are split on commas, so "a,b" gives {a, b}; a duplicate such as "a,a" makes
        // Set.of throw IllegalArgumentException.
        HytaleServer server = HytaleServer.boot(dir, List.of(Path.of("target/classes")), player, Set.of(permissions.split(",")));
        return new StandIn(dir, server, from);
    }

    /** Runs console lines and returns what they printed. */
    List<String> run(String... lines) throws Exception {
        // Moving the window here means a later await matches only output from these lines onward.
        from = Out.lines().size();
        for (String line : lines) {
            console.handle(line);
        }
        // since returns a view of an immutable snapshot; copying gives the caller a mutable list
        // of its own.
        return new ArrayList<>(since(from));
    }

    /** Waits until a line printed since the last run (or boot) contains the text. */
    String await(String text) throws InterruptedException {
        eventually(() -> since(from).stream().anyMatch(line -> line.contains(text)));
        // Returns the first matching line in the window, not necessarily the newest one.
        return since(from).stream().filter(line -> line.contains(text)).findFirst().orElseThrow();
    }

    private static List<String> since(int index) {
        // Snapshot first so the subList bounds stay consistent while the server keeps printing.
        List<String> lines = List.copyOf(Out.lines());
        return lines.subList(index, lines.size());
    }

    /** The console's "me" line once it contains the text. */
    String meWith(String text) throws Exception {
        // A one-element array lets the lambda keep the last "me" line it read.
        String[] me = new String[1];
        eventually(() -> {
            try {
                // Each try calls run, which moves `from`, so a later await sees only lines after
                // the last "me"; checked exceptions are wrapped because BooleanSupplier cannot
                // throw them.
                me[0] = run("me").get(0);
            } catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
            return me[0].contains(text);
        });
        return me[0];
    }

    String read(String relative) throws Exception {
        return Files.readString(dir.resolve(relative));
    }

    static World world(String name) {
        return Universe.get().getWorld(name);
    }

    static void eventually(BooleanSupplier condition) throws InterruptedException {
        // 100 tries with 50 ms sleeps give the roughly 5 s named in the failure message.
        for (int tries = 0; tries < 100; tries++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // Shows the last eight lines of the whole log, not just the window; Math.max keeps the
        // index at zero when fewer lines exist.
        fail("condition not met in 5 s; last lines: " + since(Math.max(0, Out.lines().size() - 8)));
    }

    @Override
    public void close() throws Exception {
        server.shutdown();
    }
}
