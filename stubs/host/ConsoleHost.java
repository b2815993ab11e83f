// Stand-in for the game's own start: the console host that loads the mod and plays it from typed lines.
package host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_2168;
import net.minecraft.class_2663;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3341;
import net.minecraft.class_3449;
import net.minecraft.class_3620;
import net.minecraft.class_437;
import net.minecraft.class_5888;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.server.MinecraftServer;

/**
 * Does the game's part and nothing more: creates the mod's entrypoints from fabric.mod.json, a
 * server with one world and a local player joined to the client, then turns each typed line into
 * a command, a connection, damage, game time or client input, and prints what arrived since.
 */
public class ConsoleHost {
    private static boolean modsLoaded;

    public final MinecraftServer server;
    public final class_310 client = class_310.method_1551();
    public final class_3222 player;
    private final Map<List<?>, Integer> seen = new IdentityHashMap<>();
    private class_437 shownScreen;

    public ConsoleHost(String playerName) throws Exception {
        loadMods();
        server = new MinecraftServer(TERRAIN);
        player = newPlayer(playerName);
        client.connect(server, player);
        server.join(player);
        report();
    }

    public static void main(String[] args) throws Exception {
        ConsoleHost host = new ConsoleHost("Alex");
        System.out.println("Console host ready; you are Alex. Type /geo start, look, state, wait 1 ...");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.replaceFirst("\\s+#.*", "");   // a comment after the line, as in the README's example
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            System.out.print(host.run(line));
        }
    }

    /** Creates and initialises the main entrypoints, then the client ones, once per process. */
    private static synchronized void loadMods() throws Exception {
        if (modsLoaded) return;
        modsLoaded = true;
        List<JsonObject> mods = new ArrayList<>();
        Enumeration<URL> files = ConsoleHost.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (var r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mods.add(new Gson().fromJson(r, JsonObject.class));
            }
        }
        for (JsonObject mod : mods)
            for (Object e : entrypoints(mod, "main")) ((ModInitializer) e).onInitialize();
        for (JsonObject mod : mods)
            for (Object e : entrypoints(mod, "client")) ((ClientModInitializer) e).onInitializeClient();
    }

    private static List<Object> entrypoints(JsonObject mod, String kind) throws Exception {
        List<Object> out = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all == null || !all.has(kind)) return out;
        for (JsonElement name : all.getAsJsonArray(kind))
            out.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
        return out;
    }

    /** Rolling land around a sea at y 62, with sand by the water, rock up high and some structures. */
    public static final class_3218.Terrain TERRAIN = new class_3218.Terrain() {
        private final class_3620 sand = new class_3620(0xF7E9A3), grass = new class_3620(0x7FB238), rock = new class_3620(0x707070);

        @Override
        public int ground(int x, int z) {
            // Heights come from two sine terms, not from the game's noise-based generation. At (0,
            // 0) both terms are 0, so the ground is at 64.
            return 64 + (int) Math.round(12 * Math.sin(x / 37.0) * Math.cos(z / 53.0) + 6 * Math.sin((x + z) / 19.0));
        }

        @Override
        public int water(int x, int z) { return 62; }

        @Override
        public class_3620 color(int x, int z) {
            int h = ground(x, z);
            return h <= 63 ? sand : h > 75 ? rock : grass;
        }

        @Override
        public Map<String, class_3449> structures(int cx, int cz) {
            // Structures come from a fixed hash of the chunk position, not from the game's
            // structure placement. Chunk (0, 0) gives kind 0: a village spanning x and z from 2 to
            // 14.
            int kind = Math.floorMod(cx * 31 + cz * 17, 23);
            if (kind != 0 && kind != 11) return Map.of();
            int x = cx * 16 + 8, z = cz * 16 + 8, y = kind == 0 ? ground(x, z) + 1 : 30;
            return Map.of(kind == 0 ? "village" : "mineshaft", new class_3449(new class_3341(x - 6, y, z - 6, x + 6, y + 8, z + 6), true));
        }
    };

    private class_3222 newPlayer(String name) {
        class_3218 world = server.world;
        return new class_3222(name, world, 0.5, world.method_8624(class_2902.class_2903.field_13203, 0, 0), 0.5);
    }

    /** Runs one typed line and returns what it printed. */
    public String run(String line) {
        StringBuilder out = new StringBuilder();
        try {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "as" -> server.command(new class_2168(server, named(w[1])), slash(line.trim().split("\\s+", 3)[2]));
                case "console" -> server.command(new class_2168(server, null), slash(line.trim().split("\\s+", 2)[1]));
                case "join" -> server.join(newPlayer(w[1]));
                case "quit" -> server.quit(named(w[1]));
                case "hurt" -> out.append(server.hurt(named(w[1]), 4f) ? "" : w[1] + " took no damage\n");
                case "kill" -> out.append(server.kill(named(w[1]), Float.MAX_VALUE) ? "" : w[1] + " did not die\n");
                case "walk" -> player.walk(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                case "wait" -> waitSeconds(Double.parseDouble(w[1]));
                case "click" -> client.click(Integer.parseInt(w[1]), Integer.parseInt(w[2]), w.length > 3 && w[3].equals("right") ? 1 : 0);
                case "drag" -> client.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                case "scroll" -> client.scroll(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Double.parseDouble(w[3]));
                case "key" -> client.key(w[1].equalsIgnoreCase("ESC") ? class_437.KEY_ESCAPE : w[1].toUpperCase().charAt(0));
                case "look" -> out.append(look());
                case "state" -> out.append(state());
                default -> {
                    if (!line.trim().startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                    server.command(new class_2168(server, player), slash(line.trim()));
                }
            }
            // The game goes on while a line is typed: one tick lets the server answer input.
            if (!List.of("wait", "look", "state").contains(w[0])) waitSeconds(0.05);
        } catch (Exception e) {
            out.append("[error] ").append(e).append('\n');
        }
        return out.append(report()).toString();
    }

    private static String slash(String command) {
        if (!command.startsWith("/")) throw new IllegalArgumentException("a command starts with /");
        return command.substring(1);
    }

    private class_3222 named(String name) {
        class_3222 p = server.method_3760().byName(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    /** 20 server and client ticks a second, 50 ms apart in real time. */
    public void waitSeconds(double seconds) throws InterruptedException {
        long next = System.nanoTime();
        for (int i = 0; i < Math.round(seconds * 20); i++) {
            // Server and client tick in turn on this one thread, whereas the game's integrated
            // server ticks on a thread of its own.
            server.tick();
            client.tick();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
        }
    }

    /** The open screen as drawn now: title, texts, buttons, textures and heads. */
    public String look() {
        class_437 screen = client.field_1755;
        if (screen == null) return "no screen open\n";
        StringBuilder out = new StringBuilder("screen " + screen.getClass().getSimpleName()
            + " \"" + class_332.plain(screen.field_22785.getString()) + "\"\n");
        for (class_332.Entry e : client.render().drawn)
            if (!e.kind().equals("fill") && !e.kind().equals("border")) out.append("  ").append(e).append('\n');
        return out.toString();
    }

    public String state() {
        class_3218 world = server.world;
        StringBuilder out = new StringBuilder();
        out.append("mode ").append(player.method_68876()).append(", at ").append(String.format("%.1f %.1f %.1f",
            player.method_23317(), player.method_23318(), player.method_23321())).append('\n');
        List<String> effects = new ArrayList<>();
        for (class_1293 e : player.effects.values()) effects.add(e.toString());
        out.append("effects ").append(effects.isEmpty() ? "none" : String.join(", ", effects)).append('\n');
        out.append("time of day ").append(world.method_8532()).append(", difficulty ").append(server.method_27728().method_207())
            .append(", border ").append(world.method_8621()).append(", forced chunks ").append(world.forcedChunks()).append('\n');
        for (class_3213 bar : player.bossBars) out.append("boss bar ").append(bar).append('\n');
        return out.toString();
    }

    /** Everything that arrived since the last report. */
    public String report() {
        StringBuilder out = new StringBuilder();
        for (class_3222 p : server.method_3760().method_14571()) {
            String who = p.method_5820();
            for (String s : fresh(p.chat)) out.append("[chat ").append(who).append("] ").append(s).append('\n');
            for (String s : fresh(p.overlay)) out.append("[overlay ").append(who).append("] ").append(s).append('\n');
            for (Object packet : fresh(p.field_13987.packets)) {
                if (packet instanceof class_5904 t) out.append("[title ").append(who).append("] ").append(class_332.plain(t.text().getString())).append('\n');
                else if (packet instanceof class_5903 t) out.append("[subtitle ").append(who).append("] ").append(t.text().getString()).append('\n');
                else if (packet instanceof class_5888) out.append("[title ").append(who).append("] cleared\n");
                else if (packet instanceof class_2663 s) out.append("[entity status ").append(who).append("] ").append(s.status()).append('\n');
            }
            for (Object payload : fresh(p.received)) out.append("[payload ").append(who).append("] ").append(payload).append('\n');
        }
        for (String s : fresh(server.console)) out.append("[console] ").append(s).append('\n');
        for (String s : fresh(server.world.sounds)) out.append("[sound] ").append(s).append('\n');
        for (Object e : fresh(server.world.entities)) out.append("[entity] ").append(e).append('\n');
        if (client.field_1755 != shownScreen) {
            shownScreen = client.field_1755;
            out.append("[screen] ").append(shownScreen == null ? "closed" : shownScreen.getClass().getSimpleName()
                + " \"" + class_332.plain(shownScreen.field_22785.getString()) + "\"").append('\n');
        }
        return out.toString();
    }

    private <T> List<T> fresh(List<T> list) {
        int from = Math.min(seen.getOrDefault(list, 0), list.size());
        seen.put(list, list.size());
        return new ArrayList<>(list.subList(from, list.size()));
    }
}
