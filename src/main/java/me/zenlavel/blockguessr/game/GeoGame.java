/*
 * Runs one guessing match as a state machine, with tick() dispatching on the current state.
 * start() records every online player's prior settings and queues the play-area chunks.
 * tickLoading() forces those chunks in small batches, then builds the terrain snapshot and the
 * first target. tickCountdown() waits three seconds, and beginRound() teleports everyone to a
 * target. The round timer, or guess() in free-map mode, leads to broadcastRoundResult(), after
 * which tick(), nextRound() or onPlayerLeave() start the next round or call finishMatch().
 * finishMatch() and stop() restore players and world and return to IDLE, and start() only runs
 * from IDLE.
 */
package me.zenlavel.blockguessr.game;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import me.zenlavel.blockguessr.BlockGuessr;
import me.zenlavel.blockguessr.net.CloseMapPayload;
import me.zenlavel.blockguessr.net.GuessProgressPayload;
import me.zenlavel.blockguessr.net.GuessStatus;
import me.zenlavel.blockguessr.net.MapReviewPayload;
import me.zenlavel.blockguessr.net.MatchOverPayload;
import me.zenlavel.blockguessr.net.MatchStatePayload;
import me.zenlavel.blockguessr.net.OpenMapPayload;
import me.zenlavel.blockguessr.net.ReviewGuess;
import me.zenlavel.blockguessr.net.ReviewRound;
import me.zenlavel.blockguessr.net.ShowResultPayload;
import me.zenlavel.blockguessr.net.Standing;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1259;
import net.minecraft.class_1267;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1671;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2663;
import net.minecraft.class_268;
import net.minecraft.class_270;
import net.minecraft.class_2784;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_2995;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3449;
import net.minecraft.class_3620;
import net.minecraft.class_5888;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_9283;
import net.minecraft.class_9284;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Owns the lifecycle of one BlockGuessr match:
 * radius setup -> chunk preload -> 3s countdown -> multi-round explore/guess -> next-round decision -> match over.
 */
public class GeoGame {
    /**
     * Border size put back by resetBorder() when the match ends or stops.
     */
    private static final double DEFAULT_BORDER = 59_999_968.0;
    /**
     * With a 1000-block play area, 192 pixels per side puts about 5.2 blocks in each pixel.
     */
    private static final int SNAPSHOT_RES = 192; // map pixels per side
    private static final int CENTER_RANGE = 100_000; // random centres lie within +/- this on each axis
    /**
     * Event codes sent by setReducedDebug(): ON while the match runs, OFF from restorePlayer().
     */
    private static final byte EVENT_REDUCED_DEBUG_ON = 22;
    private static final byte EVENT_REDUCED_DEBUG_OFF = 23;
    private static final String TEAM_NAME = "blockguessr";
    /**
     * tickLoading() tops the window of forced-but-unloaded chunks back up to this count each tick.
     */
    private static final int MAX_INFLIGHT_CHUNKS = 16; // max chunks forced but not yet loaded

    /**
     * IDLE lies between matches, and LOADING and COUNTDOWN happen once per match. Each round then
     * runs EXPLORING, then GUESSING if timed, then ROUND_RESULT; a free-map round goes straight
     * from EXPLORING to ROUND_RESULT.
     */
    public enum State { IDLE, LOADING, COUNTDOWN, EXPLORING, GUESSING, ROUND_RESULT }

    private State state = State.IDLE;
    /**
     * Ticks spent in LOADING, checked against the 1800-tick limit in tickLoading().
     */
    private int loadTicks;
    /**
     * Wall-clock end of the countdown in milliseconds, so its length does not depend on tick
     * speed.
     */
    private long countdownEndMs;
    /**
     * Last whole-second value that played the countdown sound; -1 makes the first countdown tick
     * play.
     */
    private int lastPlingSec;
    /**
     * Ticks left on the results screen before the game moves on by itself.
     */
    private int resultTicks;
    private class_3218 level;

    /**
     * Chunk coordinates [cx, cz] of the play area, nearest to the centre first; loadCursor indexes
     * the next one to force.
     */
    private final List<int[]> loadQueue = new ArrayList<>();
    private int loadCursor;

    // Pre-picked spawn for the upcoming round, decided during LOADING so the countdown just teleports.
    private int pendingTargetX, pendingTargetZ;
    /**
     * Set in tickLoading() and used up by the first beginRound(); later rounds pick their target
     * there.
     */
    private boolean hasPendingTarget;
    /**
     * Insertion-ordered, so onlineParticipants() and the progress lists keep join order.
     */
    private final LinkedHashSet<UUID> participants = new LinkedHashSet<>();
    private final Map<UUID, String> names = new HashMap<>();
    /**
     * Left in place when a player leaves, so a leaver still appears in the standings.
     */
    private final Map<UUID, Integer> totalScores = new HashMap<>();   // match total across rounds
    private final Map<UUID, Integer> roundScores = new HashMap<>();   // this round only
    private final Map<UUID, int[]> roundGuesses = new HashMap<>();    // this round only (for history)
    /**
     * Players holding a guess this round; cancelGuess() removes them again.
     */
    private final Set<UUID> guessedThisRound = new HashSet<>();
    /**
     * Players who asked for the next round from the results screen; cleared at each round start.
     */
    private final Set<UUID> readyForNext = new HashSet<>();
    /**
     * Game mode each player had before start(), put back by restorePlayer().
     */
    private final Map<UUID, class_1934> prevModes = new HashMap<>();
    private class_1267 prevDifficulty;
    private class_268 matchTeam;

    // settings
    private int centerX, centerZ, radius, totalRounds, currentRound, roundSeconds;
    /**
     * freeMap is true when the round length is 0 or less; it removes the timer and accepts guesses
     * while exploring.
     */
    private boolean multiplayer, canMove, blindness, night, freeMap, teleport;
    private long prevDayTime;
    /**
     * Time value written back to the level on every tick while a match runs.
     */
    private int fixedTime;

    // per-round
    private int targetX, targetY, targetZ;
    /**
     * The target's block centre, where a player is pulled back when movement is not allowed.
     */
    private double lockX, lockY, lockZ;
    /**
     * Snapshot square: world corner, side in blocks and pixels per side, built once per match and
     * shared by every round.
     */
    private int snapMinX, snapMinZ, snapSize, snapRes;
    private int[] snapPixels;
    private int[] snapStructures = new int[0]; // flat x,z pairs, sent to clients each round
    private final List<int[]> pastSpawns = new ArrayList<>(); // earlier targets, for spread-out spawns
    /**
     * Round timer in ticks; both stay 0 in free-map mode.
     */
    private int ticksLeft, totalTicks;
    private class_3213 bar;

    // ---- match history ----
    // Per-round record kept in memory so any round can be replayed.
    private static final class RoundLog {
        /**
         * names and guesses are parallel lists: entry i of one belongs to entry i of the other.
         */
        int tx, tz;
        final List<String> names = new ArrayList<>();
        final List<int[]> guesses = new ArrayList<>(); // [gx, gz] per name
    }
    /**
     * One log per finished round, in order; cleared in start() and read by buildMapReview() and
     * finishMatch().
     */
    private final List<RoundLog> roundHistory = new ArrayList<>();
    public boolean isActive() { return state != State.IDLE; }
    public boolean isMatchPlayer(class_3222 p) { return state != State.IDLE && participants.contains(p.method_5667()); }

    /** Build the replay payload from this match's per-round logs + the map snapshot. */
    public MapReviewPayload buildMapReview() {
        // Zips each log's names with its guesses into ReviewGuess entries; if no snapshot exists
        // yet the payload carries an empty pixel array.
        List<ReviewRound> rounds = new ArrayList<>();
        for (RoundLog rl : roundHistory) {
            List<ReviewGuess> gs = new ArrayList<>();
            for (int i = 0; i < rl.names.size(); i++) {
                int[] g = rl.guesses.get(i);
                gs.add(new ReviewGuess(rl.names.get(i), g[0], g[1]));
            }
            rounds.add(new ReviewRound(rl.tx, rl.tz, gs));
        }
        int[] px = snapPixels != null ? snapPixels : new int[0];
        return new MapReviewPayload(snapMinX, snapMinZ, snapSize, snapRes, px, rounds);
    }

    /**
     * Start a match with every online player. The chunks of the play area are loaded first (LOADING);
     * the first round begins in beginRound() after the countdown.
     */
    public boolean start(class_3222 host, MatchSettings settings) {
        // Refuses a second match with false; a level without a server is refused before anything
        // is changed.
        if (state != State.IDLE) return false;
        level = host.method_51469();
        MinecraftServer server = level.method_8503();
        if (server == null) return false;

        // Wipes the previous match's players, scores and spawns before any new player is added.
        clearCollections();
        roundHistory.clear();
        radius = settings.radius();
        roundSeconds = settings.seconds();
        totalRounds = settings.rounds();
        canMove = settings.canMove();
        blindness = settings.blindness();
        night = settings.night();
        // Seconds of 0 or -5 both give free-map mode.
        freeMap = settings.seconds() <= 0; // 0 = explore freely, no round timer
        teleport = settings.teleport();
        currentRound = 0;
        hasPendingTarget = false;
        Random rng = new Random();
        // nextInt(200001) yields 0..200000, so each axis lands in -100000..100000; without
        // teleport the host's block position is the centre.
        if (teleport) { centerX = rng.nextInt(2 * CENTER_RANGE + 1) - CENTER_RANGE; centerZ = rng.nextInt(2 * CENTER_RANGE + 1) - CENTER_RANGE; }
        else { centerX = host.method_24515().method_10263(); centerZ = host.method_24515().method_10260(); }

        // Saved so restoreWorld() can put the time back.
        prevDayTime = level.method_8532();
        // Night picks from 14000 to 21999 and day from 1000 to 4999; tick() rewrites this value
        // every tick.
        fixedTime = settings.night() ? 14000 + rng.nextInt(8000) : 1000 + rng.nextInt(4000);
        level.method_29199(fixedTime);

        // Add all online players; host included.
        for (class_3222 p : server.method_3760().method_14571()) {
            // Name, zero score and prior game mode are recorded before the mode is changed, so
            // restorePlayer() can undo it.
            UUID id = p.method_5667();
            participants.add(id);
            names.put(id, p.method_5477().getString());
            totalScores.put(id, 0);
            prevModes.put(id, p.method_68876());
            p.method_7336(class_1934.field_9216);
            setReducedDebug(p, true);
            // Duration -1 and amplifier 0; restorePlayer() removes this effect again.
            p.method_6092(new class_1293(class_1294.field_5905, -1, 0, false, false));
            // Tells mod clients that a match is running.
            ServerPlayNetworking.send(p, new MatchStatePayload(true));
            // "Preparing" title while chunks load.
            showTitle(p,
                class_2561.method_43470("§b§lMineGuessr"),
                class_2561.method_43471("blockguessr.title.preparing"),
                5, 80, 15);
            p.method_7353(class_2561.method_43471("blockguessr.title.preparing"), true);
        }

        // A single-player match is recorded as not multiplayer in the history.
        multiplayer = participants.size() > 1;

        // Runs after participants are filled, because setupTeam() adds the online ones.
        setupTeam(server);

        // The current difficulty is saved for restoreWorld(), then a fixed difficulty is forced
        // for the match.
        prevDifficulty = server.method_27728().method_207();
        server.method_3776(class_1267.field_5801, true);

        // The queue must exist before the bar, whose first text shows 0 of loadQueue.size().
        buildLoadQueue();
        loadTicks = 0;
        bar = new class_3213(
            class_2561.method_43469("blockguessr.bar.loading", 0, loadQueue.size()),
            class_1259.class_1260.field_5782, class_1259.class_1261.field_5795);
        for (class_3222 sp : onlineParticipants(server)) bar.method_14088(sp);
        bar.method_5408(0f);

        // From here tick() routes to tickLoading().
        state = State.LOADING;
        return true;
    }

    private void beginRound(MinecraftServer server) {
        // currentRound counts from 1; ROUND_RESULT handling compares it with totalRounds to choose
        // another round or finishMatch().
        currentRound++;

        // World border around the play area.
        class_2784 wb = level.method_8621();
        // The border is centred on the centre block's middle with side radius*2: centre 100 and
        // radius 50 give edges at 50.5 and 150.5.
        wb.method_11978(centerX + 0.5, centerZ + 0.5);
        wb.method_11969(radius * 2.0);

        // Per-round guesses, scores and readiness start empty for the new round.
        guessedThisRound.clear();
        roundGuesses.clear();
        roundScores.clear();
        readyForNext.clear();

        // The first round reuses the target picked during loading, where players already stand;
        // later rounds pick a new spread-out one.
        int[] t = hasPendingTarget ? new int[]{pendingTargetX, pendingTargetZ} : pickSpreadSpawn();
        hasPendingTarget = false;
        targetX = t[0];
        targetZ = t[1];
        // Surface height at the target, used as the standing height and as lockY.
        targetY = level.method_8624(class_2902.class_2903.field_13203, targetX, targetZ);
        // Recorded so the next pickSpreadSpawn() steers away from this target.
        pastSpawns.add(new int[]{targetX, targetZ});

        lockX = targetX + 0.5;
        lockY = targetY;
        lockZ = targetZ + 0.5;

        // The bar from loading or the previous round is removed before the new one replaces it.
        if (bar != null) bar.method_14094();
        bar = new class_3213(
            class_2561.method_43469(freeMap ? "blockguessr.bar.free" : "blockguessr.bar.round", currentRound, totalRounds),
            class_1259.class_1260.field_5785, class_1259.class_1261.field_5795);
        for (class_3222 sp : onlineParticipants(server)) {
            teleport(sp, targetX + 0.5, targetY, targetZ + 0.5);
            // Close any map screen left open from the previous round.
            ServerPlayNetworking.send(sp, CloseMapPayload.INSTANCE);
            // Clear any title still on screen.
            sp.field_13987.method_14364(new class_5888(false));
            bar.method_14088(sp);
            // Status effects for the blindness setting.
            if (blindness) {
                sp.method_6092(new class_1293(class_1294.field_5919, -1, 0, false, false));
                sp.method_6092(new class_1293(class_1294.field_5904, -1, 1, false, false));
            }
            // Played once per online participant, at the target.
            level.method_43128(null, targetX + 0.5, targetY, targetZ + 0.5,
                class_3417.field_14709, class_3419.field_15250, 1f, 1f);
        }
        // The bar starts full and tick() drains it as ticksLeft falls.
        bar.method_5408(1f);
        // 20 ticks per second, so 60 seconds gives 1200 ticks.
        totalTicks = roundSeconds * 20;
        ticksLeft = totalTicks;
        state = State.EXPLORING;
        // Free-map mode: open the guess map right away.
        if (freeMap) {
            // Built once and sent to all, since the payload is the same for everyone.
            OpenMapPayload mp = makeMapPayload();
            for (class_3222 sp : onlineParticipants(server)) ServerPlayNetworking.send(sp, mp);
        }
    }

    public void tick(MinecraftServer server) {
        // Shared upkeep runs in every non-idle state before the state-specific step.
        if (state != State.IDLE && level != null) {
            // Pinned time of day.
            level.method_29199(fixedTime);
            // Keep hunger full and extinguish burning players.
            for (class_3222 sp : onlineParticipants(server)) {
                // Refills both food values each tick and extinguishes burning players.
                sp.method_7344().method_7580(20);
                sp.method_7344().method_7581(20f);
                if (sp.method_20802() > 0) sp.method_5646();
            }
        }
        // Loading and countdown end the tick early; each moves the state on by itself.
        if (state == State.LOADING) { tickLoading(server); return; }
        if (state == State.COUNTDOWN) { tickCountdown(server); return; }
        if (state == State.ROUND_RESULT) {
            // After 200 ticks the next round or the match end starts, even if not every player
            // pressed next.
            resultTicks--;
            if (resultTicks <= 0) {
                if (currentRound < totalRounds) beginRound(server);
                else finishMatch(server);
            }
            return;
        }
        if (state != State.EXPLORING) return;

        // Horizontal squared distance 0.04 is 0.2 blocks and vertical tolerance is 0.1 blocks;
        // beyond either, the player is pulled back and their velocity zeroed.
        if (!canMove) {
            for (class_3222 sp : onlineParticipants(server)) {
                double dx = sp.method_23317() - lockX, dy = sp.method_23318() - lockY, dz = sp.method_23321() - lockZ;
                if (dx * dx + dz * dz > 0.04 || Math.abs(dy) > 0.1) {
                    teleport(sp, lockX, lockY, lockZ);
                    sp.method_18800(0, 0, 0);
                }
            }
        }

        // The return also keeps the ticksLeft / totalTicks division below from running with
        // totalTicks at 0.
        if (freeMap) return; // explore until everyone guesses (checked on guess); no round timer

        ticksLeft--;
        if (bar != null) {
            // totalTicks 1200 and ticksLeft 900 give a bar at 0.75 and 45 seconds shown; integer
            // division floors, so 1199 ticks shows 59.
            bar.method_5408(Math.max(0f, (float) ticksLeft / totalTicks));
            int display = Math.max(0, ticksLeft / 20);
            bar.method_5413(class_2561.method_43469("blockguessr.bar.round.time",
                currentRound, totalRounds, display));
        }
        // Time up moves to GUESSING, which opens the map for all online participants.
        if (ticksLeft <= 0) enterGuessing(server);
    }

    private void tickLoading(MinecraftServer server) {
        int total = loadQueue.size();
        // Count the queued chunks that have finished loading.
        int processed = 0;
        // Only chunks already forced, those below loadCursor, can have loaded.
        for (int i = 0; i < loadCursor; i++) {
            int[] c = loadQueue.get(i);
            if (level.method_14178().method_12123(c[0], c[1])) processed++;
        }
        // Keep at most MAX_INFLIGHT_CHUNKS forced chunks that have not loaded yet.
        int inFlight = loadCursor - processed;
        while (inFlight < MAX_INFLIGHT_CHUNKS && loadCursor < total) {
            int[] c = loadQueue.get(loadCursor);
            // Forced here; restoreWorld() releases the same range through forceRegion(false).
            level.method_17988(c[0], c[1], true);
            loadCursor++;
            inFlight++;
        }
        loadTicks++;
        if (bar != null) {
            // Progress is the share of loaded chunks, and an empty queue counts as done.
            bar.method_5408(total > 0 ? processed / (float) total : 1f);
            bar.method_5413(class_2561.method_43469("blockguessr.bar.loading", processed, total));
        }
        // Done once every chunk has been queued and loaded, or after a timeout.
        if ((loadCursor >= total && processed >= total) || loadTicks > 1800) {
            // The snapshot and the first target are made here because both read the terrain of the
            // chunks just loaded.
            buildSnapshot();
            int[] t = pickSpreadSpawn();
            // hasPendingTarget tells beginRound() to reuse this spot, where players wait during
            // the countdown.
            pendingTargetX = t[0]; pendingTargetZ = t[1]; hasPendingTarget = true;
            // Park players at the first round's spawn for the countdown.
            int sy = level.method_8624(class_2902.class_2903.field_13203, t[0], t[1]);
            for (class_3222 sp : onlineParticipants(server)) {
                teleport(sp, t[0] + 0.5, sy, t[1] + 0.5);
                if (blindness) sp.method_6092(new class_1293(class_1294.field_5919, -1, 0, false, false));
            }
            // Three-second countdown measured on the wall clock.
            countdownEndMs = System.currentTimeMillis() + 3000L;
            lastPlingSec = -1;
            state = State.COUNTDOWN;
        }
    }

    private void tickCountdown(MinecraftServer server) {
        long remainMs = countdownEndMs - System.currentTimeMillis();
        if (remainMs <= 0) {
            beginRound(server); // starts the round timer
            return;
        }
        // Rounds up: 2999 ms shows 3, 2000 shows 2 and 1 shows 1.
        int sec = (int) Math.ceil(remainMs / 1000.0);
        if (bar != null) {
            bar.method_5413(class_2561.method_43469("blockguessr.bar.countdown", sec));
            // The bar drains from 1 to 0 over the 3000 ms, clamped to 0..1.
            bar.method_5408(Math.max(0f, Math.min(1f, remainMs / 3000f)));
        }
        // tick sound on each whole second
        if (sec != lastPlingSec) {
            // Comparing with lastPlingSec plays the sound once for each new second value.
            lastPlingSec = sec;
            for (class_3222 sp : onlineParticipants(server)) {
                level.method_60511(null, sp.method_23317(), sp.method_23318(), sp.method_23321(),
                    class_3417.field_14622, class_3419.field_15250, 1f, 1f);
            }
        }
    }

    private void buildLoadQueue() {
        loadQueue.clear();
        loadCursor = 0;
        // >> 4 turns block coordinates into chunk coordinates and floors negatives: centre -10
        // with radius 50 spans blocks -60..40 and chunks -4..2.
        int minCX = (centerX - radius) >> 4, maxCX = (centerX + radius) >> 4;
        int minCZ = (centerZ - radius) >> 4, maxCZ = (centerZ + radius) >> 4;
        int ccx = centerX >> 4, ccz = centerZ >> 4;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) loadQueue.add(new int[]{cx, cz});
        }
        // Sorted by squared chunk distance to the centre chunk, so loading fills in from the
        // middle; long math keeps the squares from overflowing.
        loadQueue.sort((a, b) -> {
            long da = (long) (a[0] - ccx) * (a[0] - ccx) + (long) (a[1] - ccz) * (a[1] - ccz);
            long db = (long) (b[0] - ccx) * (b[0] - ccx) + (long) (b[1] - ccz) * (b[1] - ccz);
            return Long.compare(da, db);
        });
    }

    private void forceRegion(boolean add) {
        if (level == null) return;
        // Uses the same chunk bounds as buildLoadQueue(), so a false flag releases every chunk the
        // loading phase could have forced.
        int minCX = (centerX - radius) >> 4, maxCX = (centerX + radius) >> 4;
        int minCZ = (centerZ - radius) >> 4, maxCZ = (centerZ + radius) >> 4;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) level.method_17988(cx, cz, add);
        }
    }

    private void enterGuessing(MinecraftServer server) {
        // The state changes first, so guesses sent from the opened map are accepted.
        state = State.GUESSING;
        if (bar != null) { bar.method_14094(); bar = null; }
        List<class_3222> online = onlineParticipants(server);
        // With no one online the match stops instead of waiting for guesses.
        if (online.isEmpty()) { stop(server); return; }
        OpenMapPayload payload = makeMapPayload();
        for (class_3222 sp : online) ServerPlayNetworking.send(sp, payload);
    }

    /** The map payload for the current round. */
    private OpenMapPayload makeMapPayload() {
        // Combines the snapshot fields with the round counter, the structure list and the free-map
        // flag.
        return new OpenMapPayload(snapMinX, snapMinZ, snapSize, snapRes, snapPixels,
            currentRound, totalRounds, snapStructures, freeMap);
    }

    /**
     * Find structure centres (y >= 55 = not buried) inside the play area by walking the chunks' structure starts.
     * Only the chunks the match already loaded are considered.
     */
    private int[] collectStructures() {
        // A structure centre must lie inside these block bounds and be at height 55 or above to
        // count.
        int minX = centerX - radius, maxX = centerX + radius;
        int minZ = centerZ - radius, maxZ = centerZ + radius;
        List<int[]> found = new ArrayList<>();
        int minCX = minX >> 4, maxCX = maxX >> 4, minCZ = minZ >> 4, maxCZ = maxZ >> 4;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                class_2818 chunk = level.method_8497(cx, cz);
                for (class_3449 start : chunk.method_12016().values()) {
                    if (!start.method_16657()) continue;
                    class_2338 p = start.method_14969().method_22874();
                    if (p.method_10264() < 55) continue;
                    if (p.method_10263() < minX || p.method_10263() > maxX || p.method_10260() < minZ || p.method_10260() > maxZ) continue;
                    found.add(new int[]{p.method_10263(), p.method_10260()});
                }
            }
        }
        // Flattened to x,z pairs: centres (10,20) and (30,-5) become [10, 20, 30, -5].
        int[] out = new int[found.size() * 2];
        for (int i = 0; i < found.size(); i++) { out[i * 2] = found.get(i)[0]; out[i * 2 + 1] = found.get(i)[1]; }
        return out;
    }

    public boolean guess(class_3222 player, int gx, int gz) {
        UUID id = player.method_5667();
        // Guess windows: the normal GUESSING phase, or (free mode) anytime while exploring.
        boolean canGuess = state == State.GUESSING || (freeMap && state == State.EXPLORING);
        // Refused outside a guess window, from non-participants and from players who already
        // guessed; they must cancelGuess() before guessing again.
        if (!canGuess || !participants.contains(id) || guessedThisRound.contains(id)) return false;
        // Straight-line block distance: guess (30,40) for target (0,0) gives 50.
        double dist = Math.hypot(gx - targetX, gz - targetZ);
        int score = scoreFor(dist);
        // Added to the total now; cancelGuess() subtracts the same roundScores value.
        totalScores.merge(id, score, Integer::sum);
        roundScores.put(id, score);
        roundGuesses.put(id, new int[]{gx, gz});
        guessedThisRound.add(id);
        MinecraftServer server = level.method_8503();
        if (server != null) {
            // The last outstanding guess ends the round at once; otherwise everyone gets the
            // updated list of who has guessed.
            if (allGuessed(server)) broadcastRoundResult(server);
            else sendProgress(onlineParticipants(server));
        }
        return true;
    }

    private void broadcastRoundResult(MinecraftServer server) {
        // ROUND_RESULT closes the guess window, so further guesses are refused.
        state = State.ROUND_RESULT;
        // 200 ticks, 10 seconds at the rate used above, before tick() moves on without all players
        // ready.
        resultTicks = 200;
        if (bar != null) { bar.method_14094(); bar = null; }
        // Tells clients whether this was the final round.
        boolean last = currentRound >= totalRounds;
        // Build this round's guess log once, then send it with every player's result.
        RoundLog rl = new RoundLog();
        rl.tx = targetX; rl.tz = targetZ;
        // Taken from roundGuesses, which keeps the guess of a player who left after guessing (their
        // score still counts). Names and guesses are appended in step so their indices match.
        for (Map.Entry<UUID, int[]> e : roundGuesses.entrySet()) {
            rl.names.add(names.getOrDefault(e.getKey(), "?"));
            rl.guesses.add(e.getValue());
        }
        roundHistory.add(rl);
        // One shared list of all guesses goes to every player along with their own result.
        List<ReviewGuess> allGuesses = new ArrayList<>();
        for (int i = 0; i < rl.names.size(); i++) {
            int[] g = rl.guesses.get(i);
            allGuesses.add(new ReviewGuess(rl.names.get(i), g[0], g[1]));
        }
        for (class_3222 sp : onlineParticipants(server)) {
            UUID id = sp.method_5667();
            int[] guess = roundGuesses.get(id);
            // A player without a guess this round gets no result payload.
            if (guess == null) continue;
            double dist = Math.hypot(guess[0] - targetX, guess[1] - targetZ);
            int score = roundScores.getOrDefault(id, 0);
            ServerPlayNetworking.send(sp, new ShowResultPayload(
                targetX, targetZ, guess[0], guess[1], dist, score, currentRound, totalRounds,
                totalScores.getOrDefault(id, 0), last, buildStandings(id), allGuesses));
            // Coordinates are whole numbers, so a distance under 1 means an exact hit.
            if (dist < 1) spawnFireworks(sp);
        }
    }

    /** Player chose "next round" on the results screen. The next round begins once everyone is ready. */
    public void nextRound(class_3222 player) {
        UUID id = player.method_5667();
        // Ignored outside the results screen and from non-participants.
        if (state != State.ROUND_RESULT || !participants.contains(id)) return;
        MinecraftServer server = level.method_8503();
        if (server == null) return;
        // After the last round, one request ends the match without waiting for the others.
        if (currentRound >= totalRounds) { finishMatch(server); return; }
        readyForNext.add(id);
        // Otherwise the round waits for every online participant, or for the result timer in
        // tick().
        if (allReady(server)) beginRound(server);
    }

    private int scoreFor(double distance) {
        // Exponential decay over the play-area width: radius 500 gives scale 1000, so distance 0
        // scores 5000 and 100 scores 5000*e^-1 ≈ 1839. Distance 1000 scores about 0.23, which
        // rounds to 0.
        double scale = radius * 2.0;
        double score = 5000.0 * Math.exp(-10.0 * distance / scale);
        return (int) Math.round(Math.max(0, Math.min(5000, score)));
    }

    private void finishMatch(MinecraftServer server) {
        // Standings sorted by total; with a null viewer no entry is marked as the viewer's.
        List<Standing> base = buildStandings(null);

        // Best-ever score, read BEFORE this match is recorded (record flag = beaten now).
        int prevBest = BlockGuessr.HISTORY.bestScore();
        String prevName = BlockGuessr.HISTORY.bestScoreName();

        // Round data to persist (also drives the replay).
        List<GeoHistory.RoundData> roundData = new ArrayList<>();
        for (RoundLog rl : roundHistory) {
            GeoHistory.RoundData rd = new GeoHistory.RoundData();
            rd.tx = rl.tx; rd.tz = rl.tz;
            for (int i = 0; i < rl.names.size(); i++) {
                int[] g = rl.guesses.get(i);
                rd.guesses.add(new GeoHistory.GuessData(rl.names.get(i), g[0], g[1]));
            }
            roundData.add(rd);
        }
        // Recorded after prevBest was read, so the comparison below sees only earlier matches.
        BlockGuessr.HISTORY.addMatch(centerX, centerZ, radius, totalRounds, multiplayer,
            System.currentTimeMillis(), base, roundData, snapPixels, snapRes);

        int thisBest = base.isEmpty() ? 0 : base.get(0).score();
        String thisBestName = base.isEmpty() ? "?" : base.get(0).name();
        // Strictly greater, so a tie keeps the earlier holder's name and score.
        boolean newRecord = thisBest > prevBest;
        String recordName = newRecord ? thisBestName : prevName;
        int recordScore = newRecord ? thisBest : prevBest;
        // Read after addMatch(), so the count includes this match.
        int matchCount = BlockGuessr.HISTORY.matchCount();

        // Players are returned to the surface at the play-area centre.
        int cy = level.method_8624(class_2902.class_2903.field_13203, centerX, centerZ);

        for (class_3222 sp : onlineParticipants(server)) {
            UUID id = sp.method_5667();
            // Each player is restored, then gets standings marked for themselves.
            restorePlayer(sp);
            teleport(sp, centerX + 0.5, cy, centerZ + 0.5);
            ServerPlayNetworking.send(sp, new MatchOverPayload(totalRounds, buildStandings(id),
                newRecord, recordName, recordScore, matchCount));
        }
        // World and border come after the player loop, and clearState() comes last because the
        // loop needs level and participants.
        restoreWorld(server);
        resetBorder();
        clearState();
    }

    public void stop(MinecraftServer server) {
        // Ends a match in any state with the same cleanup as finishMatch(), but without a
        // match-over screen or history entry.
        if (bar != null) { bar.method_14094(); bar = null; }
        for (class_3222 sp : onlineParticipants(server)) {
            // A round's guess map cannot be closed by the player, so the server closes it.
            ServerPlayNetworking.send(sp, CloseMapPayload.INSTANCE);
            restorePlayer(sp);
        }
        restoreWorld(server);
        resetBorder();
        clearState();
    }

    public void cancelGuess(class_3222 player) {
        UUID id = player.method_5667();
        // Cancel is allowed in the classic GUESSING phase, OR during free exploration after a guess was placed.
        boolean guessing = state == State.GUESSING || (freeMap && state == State.EXPLORING);
        // Only a player who currently holds a guess can cancel it.
        if (!guessing || !guessedThisRound.contains(id)) return;
        // Removing the round score and subtracting it leaves the total as it was before the guess.
        Integer sc = roundScores.remove(id);
        if (sc != null) totalScores.merge(id, -sc, Integer::sum);
        roundGuesses.remove(id);
        guessedThisRound.remove(id);
        MinecraftServer server = level.method_8503();
        if (server != null) sendProgress(onlineParticipants(server));
    }

    private void sendProgress(List<class_3222> online) {
        List<GuessStatus> list = new ArrayList<>();
        for (class_3222 op : online) {
            // Falls back to the live name for a player missing from names.
            list.add(new GuessStatus(names.getOrDefault(op.method_5667(), op.method_5477().getString()),
                guessedThisRound.contains(op.method_5667())));
        }
        GuessProgressPayload prog = new GuessProgressPayload(list);
        for (class_3222 op : online) ServerPlayNetworking.send(op, prog);
    }

    public void onPlayerLeave(MinecraftServer server, class_3222 player) {
        UUID id = player.method_5667();
        // Players who were never in the match are ignored.
        if (!participants.contains(id)) return;
        // The leaver is restored and dropped from the sets that gate progress, but keeps their
        // total and round guess, so they still show in standings and the round log.
        restorePlayer(player);
        participants.remove(id);
        guessedThisRound.remove(id);
        readyForNext.remove(id);
        // The last online participant leaving ends the match.
        if (onlineParticipants(server).isEmpty()) {
            stop(server);
            return;
        }
        // A leaver is done — re-check whether the rest have already resolved their part of this round.
        // A free-map round takes guesses while exploring and has no timer, so it is checked too.
        if ((state == State.GUESSING || (freeMap && state == State.EXPLORING)) && allGuessed(server)) broadcastRoundResult(server);
        else if (state == State.ROUND_RESULT && allReady(server)) {
            if (currentRound < totalRounds) beginRound(server);
            else finishMatch(server);
        }
    }

    /**
     * Participants who are not online are skipped, so the checks below wait only for present
     * players.
     */
    private List<class_3222> onlineParticipants(MinecraftServer server) {
        List<class_3222> out = new ArrayList<>();
        for (UUID id : participants) {
            class_3222 p = server.method_3760().method_14602(id);
            if (p != null) out.add(p);
        }
        return out;
    }

    /**
     * Returns true when no participant is online.
     */
    private boolean allGuessed(MinecraftServer server) {
        for (class_3222 p : onlineParticipants(server)) {
            if (!guessedThisRound.contains(p.method_5667())) return false;
        }
        return true;
    }

    private boolean allReady(MinecraftServer server) {
        for (class_3222 p : onlineParticipants(server)) {
            if (!readyForNext.contains(p.method_5667())) return false;
        }
        return true;
    }

    private List<Standing> buildStandings(UUID viewer) {
        List<Map.Entry<UUID, Integer>> es = new ArrayList<>(totalScores.entrySet());
        // Highest total first; the sort is stable, so ties follow the map's iteration order.
        es.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        List<Standing> out = new ArrayList<>();
        for (Map.Entry<UUID, Integer> e : es) {
            out.add(new Standing(names.getOrDefault(e.getKey(), "?"), e.getValue(), e.getKey().equals(viewer)));
        }
        return out;
    }

    private void restorePlayer(class_3222 player) {
        // The game mode is only restored when start() recorded one.
        class_1934 prev = prevModes.get(player.method_5667());
        if (prev != null) player.method_7336(prev);
        // Removes the start() effect and both blindness-setting effects, whether or not they were
        // applied.
        player.method_6016(class_1294.field_5905);
        player.method_6016(class_1294.field_5919);
        player.method_6016(class_1294.field_5904);
        setReducedDebug(player, false);
        ServerPlayNetworking.send(player, new MatchStatePayload(false));
    }

    private void setupTeam(MinecraftServer server) {
        class_2995 sb = server.method_3845();
        // Reuses a team with this name if one exists, otherwise creates it, then applies the match
        // settings.
        class_268 team = sb.method_1153(TEAM_NAME);
        if (team == null) team = sb.method_1171(TEAM_NAME);
        team.method_1145(class_270.class_271.field_1435);
        team.method_1143(false);
        team.method_1149(class_270.class_272.field_1443);
        matchTeam = team;
        // Adds every online participant by name.
        for (class_3222 p : onlineParticipants(server)) sb.method_1172(p.method_5820(), team);
    }

    private void teardownTeam(MinecraftServer server) {
        if (matchTeam != null) {
            // Removed and forgotten, so the next match finds or creates the team anew.
            server.method_3845().method_1191(matchTeam);
            matchTeam = null;
        }
    }

    private void restoreWorld(MinecraftServer server) {
        // Difficulty and time are only restored when they were saved.
        if (prevDifficulty != null) server.method_3776(prevDifficulty, true);
        if (level != null) level.method_29199(prevDayTime);
        // Must run before clearState() nulls level, since forceRegion() does nothing without it.
        forceRegion(false);
        teardownTeam(server);
    }

    private void resetBorder() {
        if (level != null) {
            // The centre goes back to the world origin too, or the border stays where the last
            // round put it.
            level.method_8621().method_11978(0, 0);
            level.method_8621().method_11969(DEFAULT_BORDER);
        }
    }

    private void spawnFireworks(class_3222 player) {
        // Three colour pairs used in turn for the four rockets, so the fourth reuses the first
        // pair.
        int[][] palettes = {{0xFF2020, 0xFFD030}, {0x30FF30, 0x30FFFF}, {0xFF30FF, 0xFFFFFF}};
        Random rng = new Random();
        for (int i = 0; i < 4; i++) {
            class_1799 fw = new class_1799(class_1802.field_8639);
            int[] pal = palettes[i % palettes.length];
            class_9283 exp = new class_9283(class_9283.class_1782.field_7977,
                IntList.of(pal), IntList.of(0xFFFFFF), true, true);
            fw.method_57379(class_9334.field_49616, new class_9284(1, List.of(exp)));
            // Random offset of up to 2 blocks on each horizontal axis, 0.5 above the player.
            double ox = (rng.nextDouble() - 0.5) * 4;
            double oz = (rng.nextDouble() - 0.5) * 4;
            class_1671 rocket = new class_1671(level, player.method_23317() + ox, player.method_23318() + 0.5, player.method_23321() + oz, fw);
            level.method_8649(rocket);
        }
    }

    private void showTitle(class_3222 p, class_2561 title, class_2561 subtitle, int fadeIn, int stay, int fadeOut) {
        // Sends timing, then subtitle, then title, as three packets to this player only.
        p.field_13987.method_14364(new class_5905(fadeIn, stay, fadeOut));
        p.field_13987.method_14364(new class_5903(subtitle));
        p.field_13987.method_14364(new class_5904(title));
    }

    private void setReducedDebug(class_3222 player, boolean on) {
        // Sends the ON or OFF event for the player's own entity to that player.
        player.field_13987.method_14364(new class_2663(player, on ? EVENT_REDUCED_DEBUG_ON : EVENT_REDUCED_DEBUG_OFF));
    }

    private void teleport(class_3222 p, double x, double y, double z) {
        p.method_48105(level, x, y, z, Set.of(), p.method_36454(), p.method_36455(), true);
    }

    private void clearCollections() {
        // roundHistory is not cleared here; start() clears it, so buildMapReview() still works
        // after a match.
        participants.clear();
        names.clear();
        totalScores.clear();
        roundScores.clear();
        roundGuesses.clear();
        guessedThisRound.clear();
        readyForNext.clear();
        prevModes.clear();
        pastSpawns.clear();
    }

    private void clearState() {
        // Back to IDLE with level null, so tick() does nothing until the next start().
        state = State.IDLE;
        level = null;
        prevDifficulty = null;
        clearCollections();
    }

    // ---- spawn selection ----
    /** Pick the next round's target: random candidates within 85% of the radius, keeping the one farthest from
     *  all previous spawns, preferring candidates that are not on a fluid. */
    private int[] pickSpreadSpawn() {
        // Candidates stay within 85% of the radius: radius 500 allows 425 blocks from the centre.
        double r = radius * 0.85;
        Random rng = new Random();
        int candidates = 40;
        int bx = centerX, bz = centerZ; double bestScore = -1;
        // Integer.MIN_VALUE marks "no non-fluid candidate found". The return then falls back to the
        // best candidate regardless of fluid.
        int landX = Integer.MIN_VALUE, landZ = 0; double bestLandScore = -1;
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int i = 0; i < candidates; i++) {
            double ang = rng.nextDouble() * Math.PI * 2;
            // The square root spreads candidates evenly over the disc's area instead of crowding
            // the centre.
            double dist = Math.sqrt(rng.nextDouble()) * r;
            int cx = centerX + (int) Math.round(Math.cos(ang) * dist);
            int cz = centerZ + (int) Math.round(Math.sin(ang) * dist);
            // Squared distance to the nearest earlier target. With none, it stays
            // Double.MAX_VALUE, so the first candidate (the first non-fluid one for land) wins,
            // because later ties are not strictly greater.
            double minDistSq = Double.MAX_VALUE;
            for (int[] p : pastSpawns) {
                double dx = cx - p[0], dz = cz - p[1];
                minDistSq = Math.min(minDistSq, dx * dx + dz * dz);
            }
            if (minDistSq > bestScore) { bestScore = minDistSq; bx = cx; bz = cz; }
            // The block just below the surface height decides whether the spot counts as fluid.
            int top = level.method_8624(class_2902.class_2903.field_13197, cx, cz);
            pos.method_10103(cx, top - 1, cz);
            boolean fluid = !level.method_8320(pos).method_26227().method_15769();
            if (!fluid && minDistSq > bestLandScore) { bestLandScore = minDistSq; landX = cx; landZ = cz; }
        }
        // Prefers the best non-fluid candidate; only when all 40 are fluid does the overall best
        // win.
        return landX != Integer.MIN_VALUE ? new int[]{landX, landZ} : new int[]{bx, bz};
    }

    // ---- snapshot (terrain pixels sampled across the whole square) ----
    private void buildSnapshot() {
        snapRes = SNAPSHOT_RES;
        // The square spans 2*radius blocks from its lower corner; structure centres are collected
        // at the same time and reused every round.
        snapSize = radius * 2;
        snapMinX = centerX - radius;
        snapMinZ = centerZ - radius;
        snapPixels = sampleRegion(level, centerX, centerZ, radius, SNAPSHOT_RES);
        snapStructures = collectStructures();
    }

    /** Render one region to ARGB pixels (square map of side 2*radius, res px/side). Shared by live + review. */
    public static int[] sampleRegion(class_3218 level, int centerX, int centerZ, int radius, int res) {
        // Each pixel samples the middle of its cell: with res 192 and size 1000, pixel 0 maps to
        // offset 2 and pixel 191 to offset 997.
        int size = radius * 2, minX = centerX - radius, minZ = centerZ - radius, n = res * res;
        class_3620[] colors = new class_3620[n];
        int[] heights = new int[n];
        int[] waterDepth = new int[n]; // relief height of the water surface MINUS the ocean floor (the depth)
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int py = 0; py < res; py++) {
            int wz = minZ + (int) (((py + 0.5) / res) * size);
            for (int px = 0; px < res; px++) {
                int wx = minX + (int) (((px + 0.5) / res) * size);
                int idx = py * res + px;
                // topWS starts the colour search; reliefTop is the terrain height used for shading
                // and water depth.
                int topWS = level.method_8624(class_2902.class_2903.field_13202, wx, wz);
                int reliefTop = level.method_8624(class_2902.class_2903.field_13197, wx, wz);
                class_3620 mc = class_3620.field_16008;
                int yy = topWS - 1;
                // Steps down from just below topWS while the colour is still the starting value,
                // checking at most 12 blocks, topWS-1 to topWS-12.
                while (yy >= topWS - 12 && mc == class_3620.field_16008) {
                    pos.method_10103(wx, yy, wz);
                    mc = level.method_8320(pos).method_26205(level, pos);
                    yy--;
                }
                colors[idx] = mc;
                heights[idx] = reliefTop;
                // For the water colour, depth is the terrain height minus the floor height, never
                // below 0.
                if (mc == class_3620.field_16019) {
                    int floor = level.method_8624(class_2902.class_2903.field_13200, wx, wz);
                    waterDepth[idx] = Math.max(0, reliefTop - floor);
                }
            }
        }
        // Height range over the whole snapshot, used to normalise the land shading.
        int minH = Integer.MAX_VALUE, maxH = Integer.MIN_VALUE;
        for (int h : heights) { if (h < minH) minH = h; if (h > maxH) maxH = h; }
        // At least 1, so a perfectly flat region does not divide by zero in the shading below.
        int range = Math.max(1, maxH - minH);
        int[] pixels = new int[n];
        for (int py = 0; py < res; py++) {
            for (int px = 0; px < res; px++) {
                int idx = py * res + px;
                class_3620 mc = colors[idx];
                // A checkerboard of -1 and +1 that shifts values near a band edge.
                double dither = ((px + py) & 1) == 0 ? -1.0 : 1.0;
                boolean water = mc == class_3620.field_16019;
                class_3620.class_6594 b;
                if (water) {
                    // Brightness from water depth plus a little dither, in 3 bands.
                    double d = waterDepth[idx] + dither;
                    // Depth 3 on a +1 square gives 4 and the middle band; under 4 gives the first
                    // band, and 9 or more the last.
                    b = d < 4 ? class_3620.class_6594.field_34761 : (d < 9 ? class_3620.class_6594.field_34760 : class_3620.class_6594.field_34759);
                } else if (py > 0) {
                    // Compares with the sample one row up, at lower z: a rise over 0.6 picks one
                    // band, a drop below -0.6 the other, else the middle. Row 0 has no row above
                    // and always takes the middle band.
                    double d = heights[idx] - heights[idx - res] + dither * 0.15;
                    b = d > 0.6 ? class_3620.class_6594.field_34761 : (d < -0.6 ? class_3620.class_6594.field_34759 : class_3620.class_6594.field_34760);
                } else {
                    b = class_3620.class_6594.field_34760;
                }
                int argb = mc.method_15820(b);
                if (!water) {
                    // The lowest land gets f 0.82 and the highest 1.18; a red channel of 200 at
                    // the top becomes 236.
                    double norm = (heights[idx] - minH) / (double) range;
                    double f = 0.82 + 0.36 * norm; // +/-18% so high land lights up and lows darken
                    argb = shade(argb, f);
                }
                pixels[idx] = argb;
            }
        }
        return pixels;
    }

    private static int shade(int argb, double f) {
        // Scales each colour channel by f, truncating and capping at 255, and keeps alpha: 230
        // times 1.18 is 271, capped to 255.
        int a = (argb >>> 24) & 0xFF;
        int r = Math.min(255, (int) (((argb >> 16) & 0xFF) * f));
        int g = Math.min(255, (int) (((argb >> 8) & 0xFF) * f));
        int b = Math.min(255, (int) ((argb & 0xFF) * f));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Build a map-review payload for a past match. Uses the stored snapshot if present, else samples the
     *  live world. */
    public static MapReviewPayload buildMapReviewFor(class_3218 level, GeoHistory.Match m) {
        // Stored pixels form a square, so the side is the square root: 36864 pixels give 192.
        int[] px = BlockGuessr.HISTORY.loadMapPixels(m);
        int res;
        if (px != null) {
            res = (int) Math.round(Math.sqrt(px.length));
        } else {
            res = SNAPSHOT_RES;
            // Without stored pixels, the region is sampled from the live world at the default
            // resolution.
            px = sampleRegion(level, m.centerX, m.centerZ, m.radius, res);
        }
        List<ReviewRound> rounds = new ArrayList<>();
        // A match without round data gives a review with no rounds.
        if (m.roundData != null) {
            for (GeoHistory.RoundData rd : m.roundData) {
                List<ReviewGuess> gs = new ArrayList<>();
                for (GeoHistory.GuessData g : rd.guesses) gs.add(new ReviewGuess(g.name, g.gx, g.gz));
                rounds.add(new ReviewRound(rd.tx, rd.tz, gs));
            }
        }
        // Corner and size come from the match's centre and radius, as in buildSnapshot().
        return new MapReviewPayload(m.centerX - m.radius, m.centerZ - m.radius, m.radius * 2, res, px, rounds);
    }
}
