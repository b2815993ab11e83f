// Stand-in for the game's server, for running the mod here.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1267;
import net.minecraft.class_2168;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5219;

/** One world, its players and commands; tick() runs queued tasks, then the tick event. */
public class MinecraftServer {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final class_3324 players = new class_3324();
    private final class_5219 properties = new class_5219();
    private final class_2995 scoreboard = new class_2995();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    public final List<String> console = new ArrayList<>();
    public final class_3218 world;

    public MinecraftServer(class_3218.Terrain terrain) {
        world = new class_3218(this, terrain);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
    }

    public void execute(Runnable task) { tasks.add(task); }

    public class_3324 method_3760() { return players; }

    public class_5219 method_27728() { return properties; }

    public void method_3776(class_1267 difficulty, boolean forceUpdate) { properties.difficulty = difficulty; }

    public class_2995 method_3845() { return scoreboard; }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        world.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void join(class_3222 player) {
        players.players.add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, null, this);
    }

    public void quit(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
        players.players.remove(player);
    }

    /** Damage goes through only if every listener allows it; a fatal blow asks about death too. */
    public boolean hurt(class_3222 player, float amount) {
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(player, "generic", amount)) return false;
        player.health -= amount;
        if (player.health <= 0) kill(player, amount);
        return true;
    }

    /** Death goes through only if every listener allows it; the player then respawns in place. */
    public boolean kill(class_3222 player, float amount) {
        if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(player, "generic", amount)) {
            player.health = Math.max(player.health, 1f);
            return false;
        }
        player.health = 20f;
        console.add(player.method_5820() + " died");
        return true;
    }

    /** Runs a typed command (without the slash); errors go back to the source. */
    public void command(class_2168 source, String line) {
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(net.minecraft.class_2561.method_43470(e.getMessage()));
        }
    }
}
