/*
 * Drives the mod end to end through the one shared console host from Play. Each test types
 * commands, clicks screen coordinates or sends payloads the way a player would, then advances time
 * tick by tick. It then checks server state (game mode, effects, world border, time of day, team,
 * history on disk) and client state (open screen, drawn texts, received payloads). Because every
 * test shares that host, tearDown resets it after each one. Most tests start a match with
 * start(...), wait with untilRound and untilMap, and read the target from Alex's position while
 * round start has him standing on it.
 */
package me.zenlavel.blockguessr;

import static me.zenlavel.blockguessr.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import me.zenlavel.blockguessr.client.DifficultySelectScreen;
import me.zenlavel.blockguessr.client.GuessMapScreen;
import me.zenlavel.blockguessr.client.HistoryScreen;
import me.zenlavel.blockguessr.client.MapReviewScreen;
import me.zenlavel.blockguessr.client.MatchOverScreen;
import me.zenlavel.blockguessr.client.MineGuessrMenuScreen;
import me.zenlavel.blockguessr.game.GeoHistory;
import me.zenlavel.blockguessr.net.CloseMapPayload;
import me.zenlavel.blockguessr.net.GuessProgressPayload;
import me.zenlavel.blockguessr.net.GuessStatus;
import me.zenlavel.blockguessr.net.MatchStatePayload;
import me.zenlavel.blockguessr.net.NextRoundPayload;
import me.zenlavel.blockguessr.net.OpenMapPayload;
import me.zenlavel.blockguessr.net.RequestMatchReviewPayload;
import me.zenlavel.blockguessr.net.RequestStopPayload;
import me.zenlavel.blockguessr.net.ShowResultPayload;
import me.zenlavel.blockguessr.net.Standing;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1267;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1934;
import net.minecraft.class_2663;
import net.minecraft.class_268;
import net.minecraft.class_270;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_433;
import net.minecraft.class_5888;
import net.minecraft.class_5903;

/** One test for each job of JOBS.md, started the way a player starts it. */
class JobsTest {
    /**
     * The chat text a refused /geo guess produces; tests look for it in the output a run returns.
     */
    static final String NO_GUESS = "error: Guess not accepted";
    /**
     * Read once at class load; touching Play.HOST here is also what boots the shared host.
     */
    static final class_3218 WORLD = HOST.server.world;

    /**
     * Without this reset, a running match, an extra player or an open screen would leak into the
     * next test.
     */
    @AfterEach
    void tearDown() { reset(); }

    /**
     * Expected round score for a guess at this distance: 5000 at distance 0, falling exponentially
     * with the distance measured against the diameter. Example for d = 5 and radius 16: exp(-50 /
     * 32) ≈ 0.2096, times 5000 is 1048.0, which rounds to 1048. For d = 10 it gives about 220.
     */
    static int score(double distance, int radius) { return (int) Math.round(5000 * Math.exp(-10 * distance / (2.0 * radius))); }

    /**
     * Polls one tick at a time for up to 4 seconds until the guess map is the open screen, then
     * returns it. The cast is safe only because the loop exits on that instanceof check.
     */
    static GuessMapScreen untilMap() {
        until(() -> screen() instanceof GuessMapScreen, 4);
        return (GuessMapScreen) screen();
    }

    /**
     * Returns the first drawn text that starts with prefix. The failure message lists every drawn
     * text so a near miss is easy to spot.
     */
    static String line(String prefix) {
        for (String t : texts()) if (t.startsWith(prefix)) return t;
        throw new AssertionError("no text " + prefix + " in " + texts());
    }

    @Test
    void job01_geoStartOpensTheDifficultyScreenForPlayersOnly() {
        assertTrue(run("/geo start").contains("[screen] DifficultySelectScreen \"Choose difficulty\""));
        assertInstanceOf(DifficultySelectScreen.class, screen());
        // The console is not a player, so the same command is refused there.
        assertTrue(run("console /geo start").contains("[console] error: This command can only be used by a player."));
    }

    @Test
    void job02_aCardSendsItsPresetAndTheCustomPanelSendsItsValues() {
        run("/geo start");
        run("click 320 100");   // the Hard card: 5 rounds of 5 seconds
        // A card starts the match at once, so no screen is left open.
        assertNull(screen());
        untilRound(1);
        tick();
        // One tick into round one, the Hard preset shows 5 rounds and at most 5 seconds left.
        assertTrue(bar(ALEX).matches("Round 1 / 5 • [0-5] s left.*"), bar(ALEX));
        // Stopped from the console so the next /geo start in this test does not find a match
        // already running.
        run("console /geo stop");

        run("/geo start");
        // Alex's block centre before the match; it is compared with the border centre below to
        // show that teleport moved the area.
        double ax = Math.floor(ALEX.method_23317()) + 0.5, az = Math.floor(ALEX.method_23321()) + 0.5;
        // Move, Blind, Night, Time 10 -> 15, Rounds 5 -> 10 -> 1, Radius 150 -> 25 (the cycles wrap); Teleport stays on
        for (String at : List.of("225 219", "319 219", "413 219", "249 243", "391 243", "391 243", "391 267")) run("click " + at);
        // All option labels are checked before starting, so a wrong click coordinate fails here
        // and not somewhere inside the match.
        assertTrue(texts().containsAll(List.of("Move: Yes", "Blind: Yes", "Night: Yes", "Time: 15 s", "Rounds: 1", "Teleport: Yes", "Radius: 25")), texts().toString());
        run("click 320 296");   // Start match
        untilRound(1);
        tick();
        // 15 seconds less the tick just waited can show as 14 or 15.
        assertTrue(bar(ALEX).matches("Round 1 / 1 • 1[45] s left.*"), bar(ALEX));
        // A border size of 50 is twice the chosen radius of 25.
        assertEquals(50.0, WORLD.method_8621().size);
        assertNotEquals(List.of(ax, az), List.of(WORLD.method_8621().centerX, WORLD.method_8621().centerZ), "teleport: the area lies elsewhere");
        assertTrue(ALEX.effects.keySet().containsAll(List.of(class_1294.field_5919, class_1294.field_5904)));
        // The Night option puts the time of day inside this range.
        assertTrue(WORLD.method_8532() >= 14000 && WORLD.method_8532() < 22000);
        double x = ALEX.method_23317();
        run("walk 3 0");
        assertEquals(x + 3, ALEX.method_23317(), "with the move option nobody is put back");
        run("console /geo stop");

        run("/geo start");
        // Cancel closes the screen without starting anything; the tick lets the server settle
        // before the check that no match is active.
        click("Cancel");
        assertNull(screen());
        tick();
        assertFalse(BlockGuessr.GAME.isActive());
    }

    @Test
    void job03_aMatchTakesEveryOnlinePlayerInThenStartsRoundOne() {
        class_3222 bob = join("Bob");
        // Walks by the difference so Alex ends up at x 8.5, z 24.5, the point the border centre
        // must match when teleport is off.
        run("walk " + (8.5 - ALEX.method_23317()) + " " + (24.5 - ALEX.method_23321()));   // between a village and a mineshaft
        long time = WORLD.method_8532();
        run("/geo start");
        // Time 10 -> 0 (a free map comes with the round), Rounds 5 -> 10 -> 1, Teleport off, Radius 150 -> 25
        for (String at : List.of("249 243", "249 243", "249 243", "249 243", "391 243", "391 243", "249 267", "391 267")) run("click " + at);
        run("click 320 296");   // Start match
        // The screen is opened again while a match runs, to show that picking a card is then
        // refused.
        run("/geo start");
        run("click 320 80");    // the Normal card: refused, one is already running
        // Right after Start and before round one, both players already have the match game mode,
        // an effect, a status packet with byte 22 (the end of the match sends 23) and the
        // preparing overlay.
        for (class_3222 p : List.of(ALEX, bob)) {
            assertEquals(class_1934.field_9216, p.method_68876());
            assertTrue(p.effects.containsKey(class_1294.field_5905));
            assertTrue(p.field_13987.packets.contains(new class_2663(p, (byte) 22)));
            assertTrue(p.overlay.contains("Preparing the map..."));
        }
        // Bob's latest match-state payload says a match is on.
        assertEquals(new MatchStatePayload(true), last(bob, MatchStatePayload.class));
        assertTrue(bob.field_13987.packets.stream().anyMatch(o -> o instanceof class_5903 s && s.text().getString().equals("Preparing the map...")));
        class_268 team = HOST.server.method_3845().method_1153("blockguessr");
        // Members are listed in join order; the same team name is looked up again at match end to
        // check that the team was removed.
        assertEquals(List.of("Alex", "Bob"), new ArrayList<>(team.members));
        assertEquals(class_270.class_271.field_1435, team.nameTags);
        assertEquals(class_270.class_272.field_1443, team.collision);
        assertEquals(class_1267.field_5801, HOST.server.method_27728().method_207());
        // With Night off, the time of day is moved into the 1000 to 5000 range.
        assertNotEquals(time, WORLD.method_8532());
        assertTrue(WORLD.method_8532() >= 1000 && WORLD.method_8532() < 5000);
        // Before round one, the boss bar shows map loading progress instead of a round.
        assertTrue(bar(ALEX).startsWith("Loading map: "), bar(ALEX));

        // Sound count taken before waiting, so only sounds from the countdown are counted below.
        int sounds = WORLD.sounds.size();
        untilRound(1);
        assertTrue(WORLD.forcedChunks() >= 4);
        // Three plings per player, and there are two players, so six in all.
        assertEquals(6, WORLD.sounds.subList(sounds, WORLD.sounds.size()).stream().filter(s -> s.startsWith("pling")).count(), "3-2-1 for two players");
        assertEquals(50.0, WORLD.method_8621().size);
        assertEquals(List.of(8.5, 24.5), List.of(WORLD.method_8621().centerX, WORLD.method_8621().centerZ), "no teleport: the area lies where Alex stood");
        // Both players are placed on the same spot, which is the target.
        assertEquals(ALEX.method_23317(), bob.method_23317());
        assertEquals(ALEX.method_23321(), bob.method_23321());
        assertTrue(bob.field_13987.packets.contains(new class_5888(false)));
        // Whatever map a client had open is closed when the round begins.
        assertEquals(CloseMapPayload.INSTANCE, last(bob, CloseMapPayload.class));
        tick();
        assertTrue(bar(bob).startsWith("Round 1 / 1 • "), bar(bob));
        assertArrayEquals(new int[]{8, 8}, last(bob, OpenMapPayload.class).structures(), "the village is on the map, the mineshaft deep below is not");
    }

    @Test
    void job04_exploringKeepsPlayersInPlaceThenOpensTheGuessMap() {
        class_3222 bob = join("Bob");
        // Radius 16, 2 seconds, 1 round, with the move, blind and night options all off.
        start(16, 2, 1, false, false, false);
        untilRound(1);
        long time = WORLD.method_8532();
        // Food and fire are changed on purpose, so the asserts below show that the round restores
        // food to 20 and clears fire ticks.
        ALEX.method_7344().method_7580(3);
        ALEX.fireTicks = 60;
        double x = ALEX.method_23317();
        String first = bar(ALEX);
        run("walk 3 0");
        assertEquals(x, ALEX.method_23317(), "put back");
        // The push back also zeroes velocity, not just position.
        assertEquals(0, ALEX.vx);
        assertEquals(20, ALEX.method_7344().food);
        assertEquals(0, ALEX.fireTicks);
        waitFor(1);
        // Time of day is frozen during the round: one second later it has not moved.
        assertEquals(time, WORLD.method_8532());
        assertNotEquals(first, bar(ALEX));
        // With 2 seconds and one of them waited, the bar shows 0 s left just before the map opens.
        assertTrue(bar(ALEX).startsWith("Round 1 / 1 • 0 s left"), bar(ALEX));
        untilMap();
        OpenMapPayload map = last(bob, OpenMapPayload.class);
        // The image is 192 × 192 pixels; size 32 is the area width, twice the radius of 16.
        assertEquals(192 * 192, map.pixels().length);
        assertEquals(32, map.size());
        // A timed round comes without the free map.
        assertFalse(map.freeMap());
    }

    @Test
    void job05_theMapTakesPinZoomPanConfirmAndCancel() {
        class_3222 bob = join("Bob");
        start(16, 1, 1, false, false, false);
        untilRound(1);
        // Read before the map opens, while round start still has Alex standing on the target.
        int tx = targetX(), tz = targetZ();
        untilMap();
        // Confirm stays disabled until a pin is placed: a left click places the pin and a right
        // click removes it.
        assertFalse(button("Confirm guess").field_22763);
        run("click 250 150");
        assertTrue(button("Confirm guess").field_22763);
        run("click 250 150 right");
        assertFalse(button("Confirm guess").field_22763);

        // The scale label ending in " blocks" changes when the map zooms.
        String before = texts().stream().filter(t -> t.endsWith(" blocks")).findFirst().orElseThrow();
        run("scroll 320 160 3");
        assertNotEquals(before, texts().stream().filter(t -> t.endsWith(" blocks")).findFirst().orElseThrow(), "zoomed in");
        // The x of the drawn "D" label moves when the map is panned, so it serves as the pan
        // probe.
        int dx = drawn("D").x();
        run("drag 350 200 250 110");
        assertNotEquals(dx, drawn("D").x(), "panned");

        run("click 300 150");
        click("Confirm guess");
        // Bob's view of guess progress marks Alex as done and Bob as not yet.
        assertEquals(List.of(new GuessStatus("Alex", true), new GuessStatus("Bob", false)), last(bob, GuessProgressPayload.class).players());
        assertTrue(draw().drawn.stream().anyMatch(e -> e.kind().equals("head") && e.text().equals("skins:bob")), "who has guessed");
        // Cancelling withdraws Alex's guess while the map stays open.
        click("Cancel guess");
        assertEquals(List.of(new GuessStatus("Alex", false), new GuessStatus("Bob", false)), last(bob, GuessProgressPayload.class).players());
        assertTrue(button("Confirm guess").field_22763, "the pin stays for a new guess");
        click("Confirm guess");
        // Bob guesses exactly on the target; with both players in, the round ends.
        as(bob, "geo guess " + tx + " " + tz);

        ShowResultPayload r = last(bob, ShowResultPayload.class);
        var alex = r.allGuesses().stream().filter(g -> g.name().equals("Alex")).findFirst().orElseThrow();
        // Alex's distance is recomputed from the guess the server reports; it gives his expected
        // score and the distance text, which is rounded with %.0f.
        double d = Math.hypot(alex.gx() - tx, alex.gz() - tz);
        assertTrue(r.standings().contains(new Standing("Alex", score(d, 16), false)), r.standings().toString());
        assertTrue(line("Distance: ").startsWith("Distance: " + String.format("%.0f", d) + " blocks • Score: " + score(d, 16)));
    }

    /** Where the screen draws this text. */
    static class_332.Entry drawn(String text) {
        // Matches only "text" entries with exactly this string; throws NoSuchElementException if
        // nothing like it is drawn.
        return draw().drawn.stream().filter(e -> e.kind().equals("text") && e.text().equals(text)).findFirst().orElseThrow();
    }

    @Test
    void job06_chatGuessCountsOnlyForAParticipantWhileGuessing() {
        // Refused because no match is running.
        assertTrue(run("/geo guess 1 2").contains(NO_GUESS), "no match");
        join("Bob");
        start(16, 1, 1, false, false, false);
        untilRound(1);
        int tx = targetX(), tz = targetZ();
        // Refused during exploring, before the map opens.
        assertTrue(run("/geo guess 1 2").contains(NO_GUESS), "still exploring");
        // Carl joins after the match started, so he is not a participant.
        class_3222 carl = join("Carl");
        untilMap();
        assertTrue(as(carl, "geo guess 1 2").contains("[chat Carl] " + NO_GUESS), "not a participant");
        // Alex's exact guess is accepted, which Bob's progress payload then confirms.
        assertFalse(run("/geo guess " + tx + " " + tz).contains(NO_GUESS));
        assertTrue(last(HOST.server.method_3760().byName("Bob"), GuessProgressPayload.class).players().contains(new GuessStatus("Alex", true)));
        // A second guess in the same round is refused.
        assertTrue(run("/geo guess 5 5").contains(NO_GUESS), "already guessed");
    }

    @Test
    void job07_theRoundResultReachesEveryoneThenEveryClientMovesOn() {
        class_3222 bob = join("Bob");
        // Two rounds, so this round's result is not the last one.
        start(16, 1, 2, false, false, false);
        untilRound(1);
        int tx = targetX(), tz = targetZ();
        untilMap();
        // Entity count before the guesses; the rise counts firework rockets.
        int rockets = WORLD.entities.size();
        as(bob, "geo guess " + tx + " " + tz);
        // Alex is 3 east and 4 south of the target: hypot(3, 4) = 5 blocks, which scores 1048 at
        // radius 16.
        run("/geo guess " + (tx + 3) + " " + (tz + 4));

        ShowResultPayload r = last(bob, ShowResultPayload.class);
        // This is the payload as Bob receives it: his guess equals the target, 5000 in round 1 of
        // 2, so the total is 5000 and this is not the last round.
        assertEquals(List.of(tx, tz, tx, tz, 5000, 1, 2, 5000, false), List.of(r.realX(), r.realZ(), r.guessX(), r.guessZ(), r.score(), r.round(), r.totalRounds(), r.totalScore(), r.lastRound()));
        // Standings are sorted by score, and the flag is true only for the exact guess.
        assertEquals(List.of(new Standing("Bob", 5000, true), new Standing("Alex", score(5, 16), false)), r.standings());
        assertEquals(2, r.allGuesses().size());
        assertEquals(4, WORLD.entities.size() - rockets, "fireworks for Bob's exact guess only");
        // Alex's own line shows 1048 as both round score and total, against a maximum of 10000 for
        // two rounds.
        assertEquals("Distance: 5 blocks • Score: " + score(5, 16) + " • Total: " + score(5, 16) + " / 10000", line("Distance: "));

        click("Next round");
        assertNull(screen());
        tick();
        // Alex clicked but Bob has not, so no round bar is shown yet.
        assertEquals("", bar(ALEX), "Bob is not ready yet");
        // Bob's Next round is handed straight to the server handler, as his client would send it.
        ServerPlayNetworking.receive(NextRoundPayload.INSTANCE, bob);
        tick();
        untilRound(2);
    }

    @Test
    void job08_theMatchOverRestoresEverythingSavesItAndRanks() throws Exception {
        class_3222 bob = join("Bob");
        long time = WORLD.method_8532();
        // An empty history makes this match the first one, so it also sets the record.
        HistoryFile.write("");
        // 0 seconds means the map comes with the round, so guesses are accepted at once.
        start(16, 0, 1, false, false, false);
        untilRound(1);
        int tx = targetX(), tz = targetZ();
        // Border centre during the match; at the end both players are put back at this point.
        double cx = WORLD.method_8621().centerX, cz = WORLD.method_8621().centerZ;
        run("/geo guess " + tx + " " + tz);
        as(bob, "geo guess " + (tx + 10) + " " + tz);
        click("See results");   // the last round ends on one player's click
        tick();

        assertInstanceOf(MatchOverScreen.class, screen());
        List<String> texts = texts();
        // The ranking lists Alex, who scored 5000, above Bob, who scored 220 at 10 blocks.
        assertTrue(texts.indexOf("Alex") < texts.indexOf("Bob"));
        assertTrue(texts.containsAll(List.of("5000 pts", score(10, 16) + " pts", "New record! Alex, 5000 points", "Matches played: 1")), texts.toString());
        for (class_3222 p : List.of(ALEX, bob)) {
            assertEquals(class_1934.SURVIVAL, p.method_68876());
            assertTrue(p.effects.isEmpty());
            assertTrue(p.field_13987.packets.contains(new class_2663(p, (byte) 23)));
            assertEquals(cx, p.method_23317());
            assertEquals(cz, p.method_23321());
        }
        assertEquals(new MatchStatePayload(false), last(bob, MatchStatePayload.class));
        assertEquals(class_1267.NORMAL, HOST.server.method_27728().method_207());
        // Time of day goes back to its value before the match, give or take the few ticks that
        // passed.
        assertTrue(Math.abs(WORLD.method_8532() - time) <= 3);
        assertEquals(0, WORLD.forcedChunks());
        assertNull(HOST.server.method_3845().method_1153("blockguessr"));
        // The border is back to its default centre and size.
        assertEquals("centre 0.0 0.0, size 5.9999968E7", WORLD.method_8621().toString());
        // The saved match names its map file, which must be recorded in history.json and exist
        // under maps.
        GeoHistory.Match saved = BlockGuessr.HISTORY.getMatch(0);
        Path dir = GAME_DIR.resolve("config/blockguessr");
        assertTrue(Files.readString(dir.resolve("history.json")).contains("\"mapFile\": \"" + saved.mapFile + "\""));
        assertTrue(Files.exists(dir.resolve("maps").resolve(saved.mapFile)));
    }

    @Test
    void job09_theFreeMapOpensAtOnceAndTheKeyTogglesIt() {
        run("/geo start");
        // The Easy card gives the free map, so round one opens the guess map immediately.
        run("click 320 45");   // the Easy card: free map
        untilRound(1);
        GuessMapScreen map = (GuessMapScreen) screen();
        // M closes and reopens the very same map instance; after Escape, M brings it back again.
        run("key M");
        assertNull(screen());
        run("key M");
        assertSame(map, screen());
        run("key ESC");
        assertNull(screen());
        run("key M");
        assertSame(map, screen());
        run("click 250 150");
        click("Confirm guess");
        tick();
        // 25000 is 5 rounds × 5000, so the guess counted during exploring.
        assertTrue(line("Distance: ").contains(" / 25000"), "guessed while exploring");
        click("Next round");
        untilRound(2);
        // Round two opens a new map instance instead of the old one.
        assertNotSame(map, screen(), "the next round locks the old map");
        assertTrue(texts().contains("Round 2 / 5"));
        run("console /geo stop");
        // The screen is cleared first, so the null below shows that M no longer opens a map.
        HOST.client.method_1507(null);
        run("key M");
        assertNull(screen(), "the end of the match locks it");
    }

    /** Plays one free-map round with Bob: Alex guesses alexOff blocks east of the target, Bob bobOff. */
    static void playFreeRound(class_3222 bob, int alexOff, int bobOff) {
        // The target is read from Alex's position, so this must run while he still stands on it at
        // round start.
        int tx = targetX(), tz = targetZ();
        // Bob guesses first, so Alex's guess completes the round and his client shows the result.
        as(bob, "geo guess " + (tx + bobOff) + " " + tz);
        run("/geo guess " + (tx + alexOff) + " " + tz);
    }

    @Test
    void job10_mapsReviewsTheLastMatchRoundByRound() {
        class_3222 bob = join("Bob");
        // 0 seconds: free-map rounds, so guesses go in right away.
        start(16, 0, 2, false, false, false);
        untilRound(1);
        playFreeRound(bob, 2, 10);
        click("Next round");
        ServerPlayNetworking.receive(NextRoundPayload.INSTANCE, bob);
        untilRound(2);
        playFreeRound(bob, 12, 1);
        click("See results");
        tick();
        click("Maps");
        tick();
        assertInstanceOf(MapReviewScreen.class, screen());
        List<String> texts = texts();
        // "2b" and "10b" are Alex's and Bob's round-one distances, listed closest first.
        assertTrue(texts.containsAll(List.of("Round 1 / 2", "Closest guesses", "2b", "10b")), texts.toString());
        assertTrue(texts.indexOf("2b") < texts.indexOf("10b"));
        // Head positions are the probe here; zoom and pan must both move them.
        List<class_332.Entry> heads = heads();
        run("scroll 320 160 3");
        assertNotEquals(heads, heads(), "zoomed");
        heads = heads();
        run("drag 320 160 270 110");
        assertNotEquals(heads, heads(), "panned");
        click("▶");
        assertTrue(texts().contains("Round 2 / 2"));
        // In round two Bob, at 1 block, comes before Alex at 12.
        assertTrue(texts().indexOf("1b") < texts().indexOf("12b"));
        click("▶");
        // Clicking ▶ on the last round stays on that round instead of wrapping to round one.
        assertTrue(texts().contains("Round 2 / 2"), "no wrap");
        click("Close");
        assertInstanceOf(MatchOverScreen.class, screen());
    }

    static List<class_332.Entry> heads() { return draw().drawn.stream().filter(e -> e.kind().equals("head")).toList(); }

    @Test
    void job11_historyListsMatchesByTabAndClosesBackToWhereItCameFrom() throws Exception {
        List<String> matches = new ArrayList<>();
        // Nine solo matches scoring 100 to 108, then one multiplayer match with two players.
        for (int i = 0; i < 9; i++) matches.add(HistoryFile.match("Solo" + i, 100 + i));
        matches.add(HistoryFile.match(true, "{\"name\":\"Ann\",\"score\":900},{\"name\":\"Ben\",\"score\":300}"));
        HistoryFile.write(String.join(",", matches));
        run("/geo history");
        assertInstanceOf(HistoryScreen.class, screen());
        List<String> texts = texts();
        // Each tab label counts its matches; the Multiplayer tab is the one open first.
        assertTrue(texts.containsAll(List.of("Multiplayer (1)", "Solo (9)")), texts.toString());
        // Two entries before the first player name is the match header, which ends with the rounds
        // and radius written by HistoryFile.match.
        assertTrue(texts.get(texts.indexOf("Ann") - 2).endsWith(" • 1 rounds • radius 16"));
        assertTrue(texts.indexOf("Ann") < texts.indexOf("Ben"));
        run("click 425 50");   // the Solo tab
        assertTrue(texts().contains("Solo8"));
        assertFalse(texts().contains("Ann"));
        int y = drawn("Solo7").y();
        run("scroll 320 150 -2");
        // A scroll of -2 moves the rows up by 28.
        assertEquals(y - 28, drawn("Solo7").y(), "scrolled");
        click("Close");
        assertNull(screen());

        // Opened from the match-over screen, History closes back to that screen, while opened by
        // /geo history above it closes to no screen.
        start(16, 0, 1, false, false, false);
        untilRound(1);
        run("/geo guess 0 0");
        click("See results");
        click("History");
        tick();
        click("Close");
        assertInstanceOf(MatchOverScreen.class, screen());
    }

    @Test
    void job12_aPastMatchOpensItsReviewFromThePngOrTheWorld() throws Exception {
        // One round with its target at (510, 505) and Alex's guess at (500, 500).
        GeoHistory.RoundData round = new GeoHistory.RoundData();
        round.tx = 510; round.tz = 505;
        round.guesses.add(new GeoHistory.GuessData("Alex", 500, 500));
        // 16 pixels form a 4 × 4 image of one colour, small enough to tell apart from a freshly
        // sampled map.
        int[] pixels = new int[16];
        java.util.Arrays.fill(pixels, 0xFF336699);
        HistoryFile.write(HistoryFile.match("Old", 5) + "," + HistoryFile.match(true, "{\"name\":\"Ann\",\"score\":9}"));
        // A solo match with time 3_000_000, which is why its image is match_3000000.png below.
        BlockGuessr.HISTORY.addMatch(500, 500, 20, 1, false, 3_000_000L, List.of(new Standing("Alex", 77, false)), List.of(round), pixels, 4);
        run("/geo history");   // the Multiplayer tab; the match to open is third in the history, first of the Solo tab
        run("click 425 50");   // the Solo tab; the newest match comes first
        // The first row of the Solo tab.
        run("click 320 75");
        assertInstanceOf(MapReviewScreen.class, screen());
        assertTrue(texts().contains("Round 1 / 1"));
        class_2960 tex = class_2960.method_60655("blockguessr", "map_review");
        // A width of 4 proves the review texture came from the saved PNG.
        assertEquals(4, HOST.client.method_1531().textures.get(tex).image().width, "from the saved PNG");
        click("Close");
        assertInstanceOf(HistoryScreen.class, screen());

        // Without the PNG, reopening the match samples the world again, which gives a 192-wide
        // image.
        Files.delete(GAME_DIR.resolve("config/blockguessr/maps/match_3000000.png"));
        run("click 320 75");
        assertEquals(192, HOST.client.method_1531().textures.get(tex).image().width, "sampled again");
        click("Close");

        // The history holds three matches, indexes 0 to 2, so index 3 is out of range.
        ClientPlayNetworking.send(new RequestMatchReviewPayload(3));
        tick();
        assertInstanceOf(HistoryScreen.class, screen(), "nothing comes back for an index out of range");
    }

    @Test
    void job13_recordsShowTheBestScoreAboveZeroAndTheMatchCount() throws Exception {
        HistoryFile.write("");
        // With no matches there is no record line, only the count.
        String none = run("/geo records");
        assertEquals("[chat Alex] Records:\n[chat Alex] Matches played: 0\n", none);
        HistoryFile.write(HistoryFile.match("Zed", 0) + "," + HistoryFile.match("Yan", 0));
        // Every score is 0, so no record line is printed.
        assertFalse(run("/geo records").contains("Record:"), "a best of 0 is no record");
        HistoryFile.write(HistoryFile.match("Zed", 4321) + "," + HistoryFile.match("Yan", 12));
        // The best score, Zed's 4321, is the record, and the count is 2.
        assertEquals("[chat Alex] Records:\n[chat Alex] Record: Zed, 4321 points\n[chat Alex] Matches played: 2\n", run("/geo records"));
    }

    @Test
    void job14_geoStopEndsTheMatchAndRestoresWithoutSaving() {
        class_3222 bob = join("Bob");
        int matches = BlockGuessr.HISTORY.matchCount();
        // Blind on with 5 seconds, so stopping must also undo the blind option.
        start(16, 5, 1, false, true, false);
        untilRound(1);
        assertTrue(run("/geo stop").contains("[chat Alex] Match stopped."));
        assertFalse(BlockGuessr.GAME.isActive());
        for (class_3222 p : List.of(ALEX, bob)) {
            assertEquals(class_1934.SURVIVAL, p.method_68876());
            assertTrue(p.effects.isEmpty());
            // The boss bars are removed too.
            assertTrue(p.bossBars.isEmpty());
        }
        assertEquals(new MatchStatePayload(false), last(bob, MatchStatePayload.class));
        assertEquals(class_1267.NORMAL, HOST.server.method_27728().method_207());
        assertEquals(0, WORLD.forcedChunks());
        assertNull(HOST.server.method_3845().method_1153("blockguessr"));
        // The border is back to full size.
        assertEquals(59_999_968.0, WORLD.method_8621().size);
        // Stopping saves nothing to history.
        assertEquals(matches, BlockGuessr.HISTORY.matchCount());

        // Second case: Bob, a participant, stops the match while the guess map is open.
        start(16, 1, 1, false, false, false);
        untilMap();
        run("as Bob /geo stop");
        assertNull(screen(), "the guess map, which Escape cannot close, is closed");
    }

    @Test
    void job15_thePauseButtonOpensTheMenuOrStopsTheMatch() {
        // Escape with no screen open brings up the pause screen.
        run("key ESC");
        assertInstanceOf(class_433.class, screen());
        class_339 options = button("Options...");
        class_339 ours = button("MineGuessr");
        // The MineGuessr button sits 24 pixels below Options, with the same x and the same width.
        assertEquals(List.of(options.method_46426(), options.method_46427() + 24, options.method_25368()),
            List.of(ours.method_46426(), ours.method_46427(), ours.method_25368()));
        // Its icon is drawn 4 right of and 2 below the button's corner, at 16 × 16.
        assertTrue(draw().drawn.contains(new class_332.Entry("texture", "blockguessr:textures/gui/planet.png", ours.method_46426() + 4, ours.method_46427() + 2, 16, 16)));
        click("MineGuessr");
        assertInstanceOf(MineGuessrMenuScreen.class, screen());

        start(16, 5, 1, false, false, false);
        class_3222 carl = join("Carl");
        // Carl joined after the start, so his stop request is ignored.
        ServerPlayNetworking.receive(RequestStopPayload.INSTANCE, carl);
        tick();
        assertTrue(BlockGuessr.GAME.isActive(), "only a participant may stop it");
        // The menu screen is cleared; Escape then brings back the pause screen, which now offers
        // Stop match.
        HOST.client.method_1507(null);
        run("key ESC");
        click("Stop match");
        assertNull(screen());
        assertFalse(BlockGuessr.GAME.isActive());
    }

    @Test
    void job16_theMenuPlaysShowsHistoryOrCloses() {
        run("key ESC");
        click("MineGuessr");
        click("Play");
        assertInstanceOf(DifficultySelectScreen.class, screen());
        // The menu is reopened directly before each button is tried.
        HOST.client.method_1507(new MineGuessrMenuScreen());
        click("History");
        assertInstanceOf(HistoryScreen.class, screen());
        HOST.client.method_1507(new MineGuessrMenuScreen());
        click("Close");
        assertNull(screen());
    }

    @Test
    void job17_matchPlayersAreProtectedAndLeavingIsHandled() {
        class_3222 bob = join("Bob");
        class_3222 carl = join("Carl");
        start(16, 1, 1, false, false, false);
        untilRound(1);
        int tx = targetX(), tz = targetZ();
        untilMap();
        as(bob, "geo guess " + (tx + 3) + " " + tz);
        // While the match runs, participants take no damage.
        assertTrue(run("hurt Bob").contains("Bob took no damage"));
        assertEquals(20f, bob.health);
        // Dying takes Bob out of the match and back to survival mode.
        assertTrue(run("kill Bob").contains("[console] Bob died"));
        assertFalse(BlockGuessr.GAME.isMatchPlayer(bob));
        assertEquals(class_1934.SURVIVAL, bob.method_68876());
        // Alex guesses exactly, but the round still waits for Carl.
        run("/geo guess " + tx + " " + tz);
        assertFalse(texts().stream().anyMatch(t -> t.startsWith("Distance: ")), "Carl has not guessed");
        run("quit Carl");
        // Carl quitting ends the round, so Alex's result shows a distance of 0.
        assertTrue(line("Distance: ").startsWith("Distance: 0 blocks"), "Carl was the one the round waited for");
        assertTrue(texts().contains("3b"), "Bob guessed before he died, so his guess is shown");
        // Alex is the last participant left, so his death ends the match.
        run("kill Alex");
        assertFalse(BlockGuessr.GAME.isActive(), "the last player left");
        // With the match over, Bob takes damage again.
        run("hurt Bob");
        assertEquals(16f, bob.health);

        // A player who joins carrying an effect the match uses has it cleared on join.
        class_3222 dan = new class_3222("Dan", WORLD, 0, 70, 0);
        dan.method_6092(new class_1293(class_1294.field_5905, -1, 0, false, false));
        HOST.server.join(dan);
        assertTrue(dan.effects.isEmpty());
    }

    @Test
    void job18_historyOnDiskIsLoadedAtStartUp() throws Exception {
        // A sibling directory, so deleting it leaves the shared game directory alone.
        Path dir = GAME_DIR.resolveSibling("startup");
        delete(dir);
        Files.createDirectories(dir.resolve("config/blockguessr"));
        Files.writeString(dir.resolve("config/blockguessr/history.json"),
            "{\"matches\":[" + HistoryFile.match("Zoe", 7777) + "," + HistoryFile.match("Yan", 10) + "]}");
        // Uses the Surefire class path when present, otherwise this JVM's own class path.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", cp, "-Dgame.dir=" + dir, "host.ConsoleHost").redirectErrorStream(true).start();
        p.getOutputStream().write("/geo records\n".getBytes());
        // Closing stdin ends the host's input, so it exits after the one command.
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        assertTrue(out.contains("[chat Alex] Record: Zoe, 7777 points\n[chat Alex] Matches played: 2\n"), out);
    }
}
