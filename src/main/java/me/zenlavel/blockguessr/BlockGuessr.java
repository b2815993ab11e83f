/*
 * Connects the guessing game to the server. On startup it loads the saved match history, registers
 * the network payloads and the server receiver, and runs GAME::tick at the end of every server
 * tick. It then registers the /geo command tree and hooks into damage, death, disconnect and join
 * events. All of these read or change the same two static objects, GAME and HISTORY, so the match
 * state is shared between the commands and the event callbacks.
 */
package me.zenlavel.blockguessr;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import me.zenlavel.blockguessr.game.GeoGame;
import me.zenlavel.blockguessr.game.GeoHistory;
import me.zenlavel.blockguessr.net.GeoNetworking;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1294;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlockGuessr implements ModInitializer {

    public static final String MOD_ID = "blockguessr";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * A single static instance, so the tick handler, the event lambdas and the commands all work
     * on the same match.
     */
    public static final GeoGame GAME = new GeoGame();
    public static final GeoHistory HISTORY = new GeoHistory();

    @Override
    public void onInitialize() {
        // History is loaded before the commands are registered. Payload types are registered
        // before the server receiver that reads them.
        HISTORY.load();
        GeoNetworking.registerPayloads();
        GeoNetworking.registerServerReceiver();

        ServerTickEvents.END_SERVER_TICK.register(GAME::tick);
        registerCommands();

        // Durante una partida los jugadores no reciben daño.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
            !(entity instanceof class_3222 sp && GAME.isMatchPlayer(sp)));
        // This callback always returns true, so death is never cancelled. A match player is first
        // removed through onPlayerLeave, and only when the server lookup is not null.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (entity instanceof class_3222 sp && GAME.isMatchPlayer(sp) && sp.method_51469().method_8503() != null) {
                // salir de la partida limpio
                GAME.onPlayerLeave(sp.method_51469().method_8503(), sp);
            }
            return true;
        });
        // A match player who disconnects goes through the same onPlayerLeave path as one who dies.
        // Non-match players are ignored.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            if (GAME.isMatchPlayer(handler.field_14140)) GAME.onPlayerLeave(server, handler.field_14140);
        });
        // Quien se conecte sin estar en la partida pierde el efecto de invisibilidad.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 sp = handler.field_14140;
            // Match players who rejoin keep the effect. Only players outside the match have
            // class_1294.field_5905 removed.
            if (!GAME.isMatchPlayer(sp)) sp.method_6016(class_1294.field_5905);
        });
        LOGGER.info("[MineGuessr] Mod inicializado.");
    }

    /**
     * Registers /geo with the subcommands start, stop, guess x z, history and records. Every
     * branch returns 1, even when it reports an error.
     */
    private void registerCommands() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
            class_2170.method_9247("geo")
                .then(class_2170.method_9247("start").executes(ctx -> {
                    // Abre el menú de selección de dificultad.
                    try { GeoNetworking.sendStartMenu(ctx.getSource().method_9207()); }
                    catch (Exception e) { ctx.getSource().method_9213(class_2561.method_43471("blockguessr.cmd.playeronly")); }
                    return 1;
                }))
                .then(class_2170.method_9247("stop").executes(ctx -> {
                    // Stops the match using the command source's server, then confirms this to the
                    // sender.
                    GAME.stop(ctx.getSource().method_9211());
                    ctx.getSource().method_9226(() -> class_2561.method_43471("blockguessr.cmd.stopped"), false);
                    return 1;
                }))
                // Manual guess: allows chat-based guessing instead of the map GUI
                .then(class_2170.method_9247("guess")
                    .then(class_2170.method_9244("x", IntegerArgumentType.integer())
                        .then(class_2170.method_9244("z", IntegerArgumentType.integer()).executes(ctx -> {
                            class_3222 player = ctx.getSource().method_9207();
                            // IntegerArgumentType.integer() has no bounds, so any int coordinate
                            // is accepted. For example, /geo guess 120 -45 calls
                            // GAME.guess(player, 120, -45), and a false result sends the noguess
                            // error.
                            int x = IntegerArgumentType.getInteger(ctx, "x");
                            int z = IntegerArgumentType.getInteger(ctx, "z");
                            boolean ok = GAME.guess(player, x, z);
                            if (!ok) ctx.getSource().method_9213(class_2561.method_43471("blockguessr.cmd.noguess"));
                            return 1;
                        }))))
                // Shows the client GUI with saved match history
                .then(class_2170.method_9247("history").executes(ctx -> {
                    try { GeoNetworking.sendHistory(ctx.getSource().method_9207()); }
                    catch (Exception e) { ctx.getSource().method_9213(class_2561.method_43471("blockguessr.cmd.playeronly")); }
                    return 1;
                }))
                // Best score and match count
                .then(class_2170.method_9247("records").executes(ctx -> {
                    ctx.getSource().method_9226(() -> class_2561.method_43471("blockguessr.cmd.records"), false);
                    int best = HISTORY.bestScore();
                    // A best score of zero or less means there is no record to show, so only the
                    // header and the match count are printed.
                    if (best > 0) {
                        String nm = HISTORY.bestScoreName();
                        ctx.getSource().method_9226(() -> class_2561.method_43469("blockguessr.gui.record.cur", nm, best), false);
                    }
                    // The match count is printed whether or not a best score exists.
                    ctx.getSource().method_9226(() -> class_2561.method_43469("blockguessr.gui.record.matches", HISTORY.matchCount()), false);
                    return 1;
                }))
        ));
    }
}
