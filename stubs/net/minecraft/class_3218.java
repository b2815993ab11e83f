// Stand-in for the game's server world, for running the mod here.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/** A world whose ground, water and structures come from a terrain function of (x, z). */
public class class_3218 {

    /** What the world's creator supplies. Water fills the column above the ground up to water(). */
    public interface Terrain {
        int ground(int x, int z);

        int water(int x, int z);

        class_3620 color(int x, int z);

        /** Structure starts placed in chunk (cx, cz), by name. */
        Map<String, class_3449> structures(int cx, int cz);
    }

    private final MinecraftServer server;
    private final Terrain terrain;
    private final class_2784 border = new class_2784();
    /** Forced chunk → the tick it was forced in; it reports loaded from the next tick on. */
    private final Map<Long, Long> forced = new HashMap<>();
    public final List<String> sounds = new ArrayList<>();
    public final List<class_1671> entities = new ArrayList<>();
    private long ticks;
    private long timeOfDay = 6000;

    public class_3218(MinecraftServer server, Terrain terrain) {
        this.server = server;
        this.terrain = terrain;
    }

    public MinecraftServer method_8503() { return server; }

    public long method_8532() { return timeOfDay; }

    public void method_29199(long time) { timeOfDay = time; }

    public class_2784 method_8621() { return border; }

    /** The y just above the top block: of the ground alone, or with water counted. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        int ground = terrain.ground(x, z);
        if (type == class_2902.class_2903.field_13200) return ground + 1;
        return Math.max(ground, terrain.water(x, z)) + 1;
    }

    public class_2680 method_8320(class_2338 pos) {
        int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();
        if (y <= terrain.ground(x, z)) return new class_2680(terrain.color(x, z), false);
        if (y <= terrain.water(x, z)) return new class_2680(class_3620.field_16019, true);
        return new class_2680(class_3620.field_16008, false);
    }

    public class_3215 method_14178() { return new class_3215(this); }

    public boolean method_17988(int cx, int cz, boolean force) {
        if (force) return forced.putIfAbsent(key(cx, cz), ticks) == null;
        return forced.remove(key(cx, cz)) != null;
    }

    public boolean isChunkLoaded(int cx, int cz) {
        Long at = forced.get(key(cx, cz));
        return at != null && at < ticks;
    }

    public int forcedChunks() { return forced.size(); }

    public class_2818 method_8497(int cx, int cz) { return new class_2818(terrain.structures(cx, cz)); }

    public void method_43128(class_3222 except, double x, double y, double z, class_3417 sound, class_3419 category, float volume, float pitch) {
        sounds.add(sound.label + " at " + (int) Math.floor(x) + " " + (int) Math.floor(y) + " " + (int) Math.floor(z));
    }

    public void method_60511(class_3222 except, double x, double y, double z, class_3417 sound, class_3419 category, float volume, float pitch) {
        method_43128(except, x, y, z, sound, category, volume, pitch);
    }

    public boolean method_8649(class_1671 entity) { return entities.add(entity); }

    /** One game tick: time moves on and chunks forced before now finish loading. */
    public void tick() {
        ticks++;
        timeOfDay++;
    }

    private static long key(int cx, int cz) { return ((long) cx << 32) | (cz & 0xFFFFFFFFL); }
}
