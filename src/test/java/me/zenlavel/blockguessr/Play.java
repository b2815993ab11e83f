/*
 * Boots one console host for the whole test run, wiping the game directory first, and wraps it in
 * static helpers the tests import. The helpers type commands, read the open screen and drawn
 * texts, click buttons by label, add players, start matches by payload and wait in 0.05-second
 * ticks. Time passes only through tick, waitFor and until. reset puts the host back to a single
 * player, with no match and no screen, between tests.
 */
package me.zenlavel.blockguessr;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import host.ConsoleHost;
import me.zenlavel.blockguessr.net.StartMatchPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1041;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_8710;

/** One console host for the whole run: the mod is initialised once, as the game does it. */
final class Play {
    /**
     * Can be overridden with -Dgame.dir, as the start-up test does for its child process.
     */
    static final Path GAME_DIR = Path.of(System.getProperty("game.dir", "target/game"));
    /**
     * Field order matters: GAME_DIR must be set before boot deletes it, and ALEX is read only
     * after HOST exists.
     */
    static final ConsoleHost HOST = boot();
    static final class_3222 ALEX = HOST.player;

    private Play() {}

    private static ConsoleHost boot() {
        try {
            delete(GAME_DIR);
            return new ConsoleHost("Alex");
        } catch (Exception e) {
            // Checked exceptions cannot leave a static initializer, so they are wrapped.
            throw new IllegalStateException(e);
        }
    }

    static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> all = Files.walk(dir)) {
            // Reverse order deletes files before the directories that contain them, since a
            // directory must be empty to be deleted.
            for (Path p : all.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    static String run(String line) { return HOST.run(line); }

    static class_437 screen() { return HOST.client.field_1755; }

    static class_332 draw() { return HOST.client.render(); }

    static List<String> texts() { return draw().texts(); }

    static class_339 button(String label) {
        for (class_339 b : screen().buttons)
            if (class_332.plain(b.message().getString()).equals(label)) return b;
        throw new AssertionError("no button " + label + " on " + screen());
    }

    static String click(String label) {
        class_339 b = button(label);
        // Clicks the centre of the button's bounds.
        return run("click " + (b.method_46426() + b.method_25368() / 2) + " " + (b.method_46427() + b.height() / 2));
    }

    static class_3222 join(String name) {
        run("join " + name);
        return HOST.server.method_3760().byName(name);
    }

    static String as(class_3222 p, String command) { return run("as " + p.method_5820() + " /" + command); }

    /** What the custom panel's Start button sends, straight from the client. */
    static void start(int radius, int seconds, int rounds, boolean move, boolean blind, boolean night) {
        ClientPlayNetworking.send(new StartMatchPayload(radius, seconds, rounds, move, blind, night, true));
        tick();
    }

    static void tick() { waitFor(0.05); }

    static void waitFor(double seconds) {
        try {
            HOST.waitSeconds(seconds);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void until(BooleanSupplier done, double maxSeconds) {
        // The condition is checked before each tick, so one that is already true returns without
        // waiting; the test fails once the elapsed time passes maxSeconds.
        for (double t = 0; !done.getAsBoolean(); t += 0.05) {
            if (t > maxSeconds) fail("not reached in " + maxSeconds + " s");
            tick();
        }
    }

    /**
     * Text of the first boss bar, or "" when the player has none.
     */
    static String bar(class_3222 p) { return p.bossBars.isEmpty() ? "" : p.bossBars.get(0).toString(); }

    /** Waits for round n to begin: its boss bar shows, and players stand on the target. */
    static void untilRound(int n) { until(() -> bar(ALEX).startsWith("Round " + n + " "), 8); }

    static int targetX() { return (int) Math.floor(ALEX.method_23317()); }

    static int targetZ() { return (int) Math.floor(ALEX.method_23321()); }

    static <T extends class_8710> List<T> received(class_3222 p, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (class_8710 x : p.received) if (type.isInstance(x)) out.add(type.cast(x));
        return out;
    }

    /**
     * The most recent payload of that type; fails naming the player if none came.
     */
    static <T extends class_8710> T last(class_3222 p, Class<T> type) {
        List<T> all = received(p, type);
        if (all.isEmpty()) throw new AssertionError(p.method_5820() + " got no " + type.getSimpleName());
        return all.get(all.size() - 1);
    }

    /** Leaves no match, extra player, open screen or resized window behind. */
    static void reset() {
        // The match is stopped first, then extra players leave, the window is resized, and the
        // screen is closed.
        run("console /geo stop");
        for (class_3222 p : HOST.server.method_3760().method_14571()) if (p != ALEX) run("quit " + p.method_5820());
        HOST.client.method_22683().resize(class_1041.WIDTH, class_1041.HEIGHT);
        HOST.client.method_1507(null);
        run("look");
    }
}
