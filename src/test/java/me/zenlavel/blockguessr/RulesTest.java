/*
 * Checks the game's rules through the shared host: payloads survive their codecs, the server
 * clamps match settings, scores follow the formula, rounds resolve and advance on time, a record
 * needs a strictly higher score, and the history trims, loads and lists as it should. Most tests
 * play through the statically imported Play helpers, and tearDown resets the host after each one.
 * The history tests build a GeoHistory in a folder of their own, and the target and chunk tests
 * build a MinecraftServer of their own. Those server tests still start matches through the one
 * BlockGuessr.GAME, so they stop it in finally.
 */
package me.zenlavel.blockguessr;

import static me.zenlavel.blockguessr.JobsTest.line;
import static me.zenlavel.blockguessr.JobsTest.score;
import static me.zenlavel.blockguessr.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.RecordComponent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import me.zenlavel.blockguessr.client.MatchOverScreen;
import me.zenlavel.blockguessr.game.GeoGame;
import me.zenlavel.blockguessr.game.GeoHistory;
import me.zenlavel.blockguessr.game.MatchSettings;
import me.zenlavel.blockguessr.net.*;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1041;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_339;
import net.minecraft.class_8710;
import net.minecraft.class_3449;
import net.minecraft.class_3620;
import net.minecraft.server.MinecraftServer;

/** The rules the jobs rest on. */
class RulesTest {
    /** The mod is initialised once, from fabric.mod.json, before any rule is tried, as the game does. */
    @BeforeAll
    static void loadTheMod() { assertNotNull(HOST); }

    /**
     * Runs after every test, so no test starts from where the previous one left the shared host.
     */
    @AfterEach
    void tearDown() { reset(); }

    @Test
    void everyPayloadComesThroughItsCodecUnchanged() throws Exception {
        // The values reach the edges a codec can get wrong: negative numbers, an int with its sign
        // bit set, non-ASCII letters, a long timestamp, empty lists and both booleans.
        List<class_8710> s2c = List.of(
            new OpenMapPayload(-7, 12, 300, 3, new int[]{1, -5, 0x80FFFFFF}, 2, 5, new int[]{40, -41}, true),
            new ShowResultPayload(1, -2, 3, 4, 5.25, 6, 7, 8, 9, true, List.of(new Standing("Añá", 10, true)), List.of(new ReviewGuess("Bob", -1, 2))),
            new MatchOverPayload(3, List.of(new Standing("A", 5, false), new Standing("B", 1, true)), true, "Rec", 99, 300),
            new OpenHistoryPayload(List.of(new HistoryMatch(299, 1_700_000_000_000L, true, 20, 150, List.of(new HistoryEntry("x", 5))))),
            new MapReviewPayload(1, 2, 40, 2, new int[]{1, 2, 3, 4}, List.of(new ReviewRound(5, 6, List.of(new ReviewGuess("g", 1, 2))), new ReviewRound(0, 0, List.of()))),
            new GuessProgressPayload(List.of(new GuessStatus("a", true), new GuessStatus("b", false))),
            new OpenStartMenuPayload(), new MatchStatePayload(true), CloseMapPayload.INSTANCE);
        List<class_8710> c2s = List.of(
            new StartMatchPayload(100, 20, 3, true, false, true, false), RequestStopPayload.INSTANCE,
            new SubmitGuessPayload(-5, 70_000), NextRoundPayload.INSTANCE, CancelGuessPayload.INSTANCE,
            RequestHistoryPayload.INSTANCE, RequestMapReviewPayload.INSTANCE, new RequestMatchReviewPayload(42));
        for (class_8710 p : s2c) assertRoundTrip(p, PayloadTypeRegistry.playS2C());
        for (class_8710 p : c2s) assertRoundTrip(p, PayloadTypeRegistry.playC2S());
    }

    /** Compared component by component, so arrays count by their contents. */
    private static void assertRoundTrip(class_8710 p, PayloadTypeRegistry direction) throws Exception {
        class_8710 back = direction.transfer(p);
        // The class is checked first because the accessors taken from p's class are then invoked
        // on back, which would throw for an object of another class.
        assertEquals(p.getClass(), back.getClass());
        // Record equals would compare the int[] components by reference and fail. Each payload
        // must be a record, because for any other class getRecordComponents returns null and the
        // loop throws.
        for (RecordComponent c : p.getClass().getRecordComponents())
            assertTrue(Objects.deepEquals(c.getAccessor().invoke(p), c.getAccessor().invoke(back)), p + " " + c.getName());
    }

    @Test
    void theServerClampsWhatTheClientAsksFor() {
        // Each value is past a limit. The checks expect 0 rounds to become 1, 9999 s to show as
        // 599 s left after a tick, and radius 500 to give a border 300 wide.
        start(500, 9999, 0, false, false, false);
        untilRound(1);
        tick();
        assertTrue(bar(ALEX).startsWith("Round 1 / 1 • 599 s left"), bar(ALEX));
        assertEquals(300.0, HOST.server.world.method_8621().size);
        run("console /geo stop");
        // From below: radius 1 gives a border 32 wide, 99 rounds show as 20, and -5 s gives a free
        // map.
        start(1, -5, 99, false, false, false);
        untilRound(1);
        assertTrue(bar(ALEX).startsWith("Round 1 / 20 • Free map"), bar(ALEX));
        assertEquals(32.0, HOST.server.world.method_8621().size);
    }

    @Test
    void scoresFollowTheFormula() {
        class_3222 bob = join("Bob"), carl = join("Carl"), dan = join("Dan");
        start(16, 0, 1, false, false, false);
        untilRound(1);
        int tx = targetX(), tz = targetZ();
        // Bob misses by 8 blocks, Carl hits, Dan misses by 1000, and Alex misses by 16, guessing
        // last so that the round resolves.
        as(bob, "geo guess " + (tx + 8) + " " + tz);
        as(carl, "geo guess " + tx + " " + tz);
        as(dan, "geo guess " + (tx - 1000) + " " + tz);
        run("/geo guess " + tx + " " + (tz + 16));
        // With one round, Bob's total equals his round score, and both must equal score(8, 16) for
        // his 8-block miss.
        assertEquals(List.of(score(8, 16), score(8, 16)), List.of(last(bob, ShowResultPayload.class).score(), last(bob, ShowResultPayload.class).totalScore()));
        // A hit is worth the full 5000, and a miss far past the radius of 16 is worth 0.
        assertEquals(5000, last(carl, ShowResultPayload.class).score());
        assertEquals(0, last(dan, ShowResultPayload.class).score());
        assertTrue(last(dan, ShowResultPayload.class).standings().contains(new Standing("Alex", 34, false)));
    }

    @Test
    void aFreeMapRoundResolvesWhenThePlayerItWaitedForLeaves() {
        join("Bob");
        start(16, 0, 2, false, false, false);
        untilRound(1);
        run("/geo guess " + targetX() + " " + targetZ());
        // Alex has guessed but Bob, still in the match, has not, so no result is shown yet.
        assertFalse(texts().stream().anyMatch(t -> t.startsWith("Distance: ")));
        // Once Bob leaves, everyone left in the match has guessed, and the round resolves with
        // Alex's hit.
        run("quit Bob");
        assertTrue(line("Distance: ").startsWith("Distance: 0 blocks"));
    }

    @Test
    void theNextRoundStartsByItselfTenSecondsAfterTheResult() {
        start(16, 0, 2, false, false, false);
        untilRound(1);
        run("/geo guess 0 0");
        // The bar is empty 9.5 s after the result and shows round 2 at 10.1 s, which places the
        // automatic start between the two.
        waitFor(9.5);
        assertEquals("", bar(ALEX));
        waitFor(0.6);
        assertTrue(bar(ALEX).startsWith("Round 2 / 2"), bar(ALEX));
    }

    /** A solo one-round match guessed on target: 5000 points. */
    private static List<String> matchOverTexts() {
        start(16, 0, 1, false, false, false);
        untilRound(1);
        run("/geo guess " + targetX() + " " + targetZ());
        click("See results");
        assertInstanceOf(MatchOverScreen.class, screen());
        return texts();
    }

    @Test
    void onlyAStrictlyGreaterScoreIsANewRecord() throws Exception {
        // A stored 5000 ties Alex's 5000, so the old record stands. Once the file holds 4999
        // instead, Alex's 5000 is strictly greater and becomes the record.
        HistoryFile.write(HistoryFile.match("Ref", 5000));
        assertTrue(matchOverTexts().contains("Record: Ref, 5000 points"));
        HistoryFile.write(HistoryFile.match("Ref", 4999));
        assertTrue(matchOverTexts().contains("New record! Alex, 5000 points"));
    }

    /** A history of its own, in a folder of its own. */
    private static GeoHistory history(String dir) throws Exception {
        // The folder sits beside GAME_DIR and is deleted first, so nothing from an earlier run is
        // counted.
        Path game = GAME_DIR.resolveSibling(dir);
        delete(game);
        String was = System.getProperty("game.dir");
        // The property is set only while the GeoHistory is built, which is when it takes its
        // folder. The finally block restores it even if the constructor throws.
        System.setProperty("game.dir", game.toString());
        try {
            return new GeoHistory();
        } finally {
            System.setProperty("game.dir", was);
        }
    }

    @Test
    void historyKeepsTheNewest300AndDeletesTheDroppedMaps() throws Exception {
        GeoHistory h = history("trim");
        // This adds 301 matches with times 0 to 300 and one-pixel maps, one more than the 300
        // kept, so only the match with time 0 should go.
        for (int i = 0; i < 301; i++)
            h.addMatch(0, 0, 16, 1, false, i, List.of(new Standing("P", i, false)), null, new int[]{0xFF000000 | i}, 1);
        Path maps = GAME_DIR.resolveSibling("trim").resolve("config/blockguessr/maps");
        assertEquals(300, h.matchCount());
        assertEquals(1, h.getMatch(0).time);
        assertFalse(Files.exists(maps.resolve("match_0.png")));
        assertTrue(Files.exists(maps.resolve("match_1.png")));
        assertEquals(300, h.bestScore());
    }

    @Test
    void aMissingOrUnreadableHistoryFileLeavesTheHistoryEmpty() throws Exception {
        GeoHistory h = history("broken");
        h.load();
        assertEquals(0, h.matchCount());
        Path file = GAME_DIR.resolveSibling("broken").resolve("config/blockguessr/history.json");
        Files.createDirectories(file.getParent());
        // Broken JSON, a null match list and an empty file must each load as no matches and a best
        // score of 0, without throwing.
        for (String junk : List.of("{not json", "{\"matches\":null}", "")) {
            Files.writeString(file, junk);
            h.load();
            assertEquals(0, h.matchCount(), junk);
            assertEquals(0, h.bestScore());
        }
    }

    @Test
    void recentMatchesComeNewestFirstWithTheirStoredIndex() throws Exception {
        GeoHistory h = history("recent");
        for (int i = 0; i < 5; i++) h.addMatch(0, 0, 16, 1, i % 2 == 0, i, List.of(), null, null, 0);
        // Asking for 3 gives the last three stored, newest first, with their own indices; asking
        // for 50 gives all 5 and no more.
        assertEquals(List.of(4, 3, 2), h.recentMatches(3).stream().map(HistoryMatch::index).toList());
        assertEquals(5, h.recentMatches(50).size());
    }

    @Test
    void theMapShadesWaterByDepthAndLandBySlope() {
        class_3620 grass = new class_3620(0x7FB238);
        int[] depth = {5, 2, 10, 7};   // with the -1/+1 dither of rows 0-3 in column 0: 4, 3, 9, 8
        int[] slope = {70, 71, 71, 70};
        // Column 0 of the sample is x = -2, under water 62 - depth deep; column 1 is x = -1 at the
        // slope heights; the rest is flat at 70. px holds four columns a row, so a pixel is px[4 *
        // row + column].
        int[] px = GeoGame.sampleRegion(new class_3218(null, terrain((x, z) -> x == -2 ? 62 - depth[z + 2] : x == -1 ? slope[z + 2] : 70, grass)), 0, 0, 2, 4);
        // The bands split at 4 and 9: below 4 bright, below 9 middle, else dark.
        assertEquals(class_3620.field_16019.method_15820(class_3620.class_6594.field_34760), px[0]);
        // Rows 0 and 3, at dithered depths 4 and 8, both fall in the middle band and expect one
        // shade. Rows 1 and 2, at 3 and 9, expect the other two.
        assertEquals(class_3620.field_16019.method_15820(class_3620.class_6594.field_34761), px[4]);
        assertEquals(class_3620.field_16019.method_15820(class_3620.class_6594.field_34759), px[8]);
        assertEquals(class_3620.field_16019.method_15820(class_3620.class_6594.field_34760), px[12]);
        // Column 1 rises, stays, then falls: rows 1 and 2 share a height, as do rows 0 and 3.
        assertTrue(red(px[5]) > red(px[9]), "rising is brighter than flat");
        assertTrue(red(px[1]) > red(px[13]), "flat is brighter than falling");
    }

    /**
     * The shift binds tighter than &, and the mask drops the alpha bits that the signed shift
     * carries down.
     */
    private static int red(int argb) { return argb >> 16 & 0xFF; }

    private interface Ground { int at(int x, int z); }

    private static class_3218.Terrain terrain(Ground ground, class_3620 color) {
        return new class_3218.Terrain() {
            public int ground(int x, int z) { return ground.at(x, z); }
            public int water(int x, int z) { return 62; }
            public class_3620 color(int x, int z) { return color; }
            public Map<String, class_3449> structures(int cx, int cz) { return Map.of(); }
        };
    }

    /** A server of its own whose one player starts a match where they stand. */
    private static class_3222 soloServer(class_3218.Terrain terrain, int x, int radius, int rounds) {
        MinecraftServer server = new MinecraftServer(terrain);
        class_3222 tess = new class_3222("Tess", server.world, x + 0.5, 80, 0.5);
        server.join(tess);
        assertTrue(BlockGuessr.GAME.start(tess, new MatchSettings(radius, 0, rounds, false, false, false, false)));
        return tess;
    }

    private static void tickUntilRound(class_3222 p, int n) throws InterruptedException {
        // Ticks up to 200 times, 50 ms apart, about ten seconds. The space after the number keeps
        // "Round 1 " from matching "Round 10 / 20".
        for (int i = 0; i < 200 && !bar(p).startsWith("Round " + n + " "); i++) {
            p.method_51469().method_8503().tick();
            Thread.sleep(50);
        }
        assertTrue(bar(p).startsWith("Round " + n + " "), bar(p));
    }

    /**
     * Each target is the one of 40 random candidates farthest from the earlier ones, so it lies
     * farther from them than most of the land it could be on. A target picked at random does so in
     * under half the rounds, so in all nineteen rounds after the first in well under one run in a million.
     */
    @Test
    void aNewTargetAvoidsWaterAndLiesFarFromTheEarlierTargets() throws Exception {
        // Ground is 70 from x = 995 eastward and 50, under the water at 62, to the west, so a
        // radius-16 match around x = 1000 has land only on its east side.
        class_3222 tess = soloServer(terrain((x, z) -> x >= 995 ? 70 : 50, new class_3620(0x7FB238)), 1000, 16, 20);
        MinecraftServer server = tess.method_51469().method_8503();
        List<int[]> targets = new ArrayList<>();
        try {
            for (int round = 1; round <= 20; round++) {
                tickUntilRound(tess, round);
                int[] t = {(int) Math.floor(tess.method_23317()), (int) Math.floor(tess.method_23321())};
                assertTrue(t[0] >= 995, "on land");
                // A share of at most 0.4 means the target is farther from the earlier ones than at
                // least 60% of the land.
                if (round > 1) assertTrue(fartherLand(targets, t) <= 0.4, "round " + round + " spread out");
                targets.add(t);
                BlockGuessr.GAME.guess(tess, 0, 0);
                BlockGuessr.GAME.nextRound(tess);
            }
        } finally {
            // GAME is shared, so this match is stopped even when an assertion fails, before
            // another test uses it.
            BlockGuessr.GAME.stop(server);
        }
    }

    /** The share of the land within 85% of radius 16 around (1000, 0) that lies farther from the earlier targets than t. */
    private static double fartherLand(List<int[]> earlier, int[] t) {
        // own is t's squared distance to its nearest earlier target. land counts blocks within
        // 13.6 (85% of 16) of (1000, 0) from x = 995 on, where the land starts; the loop bounds
        // 1014 and ±14 enclose that circle.
        int land = 0, farther = 0, own = nearest(earlier, t[0], t[1]);
        for (int x = 995; x <= 1014; x++)
            for (int z = -14; z <= 14; z++)
                if (Math.hypot(x - 1000, z) <= 16 * 0.85) {
                    land++;
                    if (nearest(earlier, x, z) > own) farther++;
                }
        return (double) farther / land;
    }

    private static int nearest(List<int[]> earlier, int x, int z) {
        int best = Integer.MAX_VALUE;
        // Squared distances suffice because they are only compared. An empty list would leave
        // Integer.MAX_VALUE, but fartherLand is only called from round 2 on.
        for (int[] p : earlier) best = Math.min(best, (x - p[0]) * (x - p[0]) + (z - p[1]) * (z - p[1]));
        return best;
    }

    @Test
    void chunksLoadNearestFirstWithAtMost16Waiting() {
        // Radius 150 on flat land: the 20 by 20 chunks from -10 to 9 that loaded() counts make the
        // 400 the loop waits for.
        class_3222 tess = soloServer(terrain((x, z) -> 70, new class_3620(0x7FB238)), 0, 150, 1);
        MinecraftServer server = tess.method_51469().method_8503();
        class_3218 world = server.world;
        try {
            List<int[]> loaded = new ArrayList<>();
            for (int tick = 1; loaded.size() < 400; tick++) {
                assertTrue(tick < 40, "loading is done in time");
                server.tick();
                // loaded() returns out's size after adding to it, so out is emptied before each
                // count.
                loaded.clear();
                int done = loaded(world, loaded);
                assertTrue(world.forcedChunks() - done <= 16, "at most 16 waiting");
                if (tick == 2) {
                    // After the second tick exactly 16 chunks are loaded, each with cx² + cz² ≤ 5.
                    // Only 21 chunks meet that, out to (±2, ±1) and (±1, ±2), so the first 16 come
                    // from the nearest.
                    assertEquals(16, done);
                    for (int[] c : loaded) assertTrue(c[0] * c[0] + c[1] * c[1] <= 5, "nearest first");
                }
            }
        } finally {
            BlockGuessr.GAME.stop(server);
        }
        assertEquals(0, world.forcedChunks());
    }

    private static int loaded(class_3218 world, List<int[]> out) {
        for (int cx = -10; cx <= 9; cx++)
            for (int cz = -10; cz <= 9; cz++)
                if (world.isChunkLoaded(cx, cz)) out.add(new int[]{cx, cz});
        return out.size();
    }

    @Test
    void thePauseButtonGoesTopLeftWhenThereIsNoRoomUnderTheLowestButton() {
        // At 300 high there is no room under the pause menu's lowest button, so the mod's button
        // is expected at 6, 6 and 160 wide.
        HOST.client.method_22683().resize(class_1041.WIDTH, 300);
        run("key ESC");
        class_339 ours = button("MineGuessr");
        assertEquals(List.of(6, 6, 160), List.of(ours.method_46426(), ours.method_46427(), ours.method_25368()));
    }
}
