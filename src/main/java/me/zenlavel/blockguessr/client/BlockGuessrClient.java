package me.zenlavel.blockguessr.client;

import me.zenlavel.blockguessr.BlockGuessr;
import me.zenlavel.blockguessr.net.CloseMapPayload;
import me.zenlavel.blockguessr.net.GuessProgressPayload;
import me.zenlavel.blockguessr.net.MapReviewPayload;
import me.zenlavel.blockguessr.net.MatchOverPayload;
import me.zenlavel.blockguessr.net.MatchStatePayload;
import me.zenlavel.blockguessr.net.OpenHistoryPayload;
import me.zenlavel.blockguessr.net.OpenMapPayload;
import me.zenlavel.blockguessr.net.OpenStartMenuPayload;
import me.zenlavel.blockguessr.net.RequestStopPayload;
import me.zenlavel.blockguessr.net.ShowResultPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;

/**
 * Client-only UI state that mirrors the server payloads. Each handler moves its work onto the
 * client thread with execute before it touches screens or these static fields.
 */
@Environment(EnvType.CLIENT)
public class BlockGuessrClient implements ClientModInitializer {

    /**
     * Holds the most recent map payload, whether or not it was a free map.
     */
    public static OpenMapPayload lastMap  = null;
    /** true mientras hay una partida en curso — el botón del menú Esc pasa a "detener". */
    public static boolean inMatch = false;
    /**
     * Map screen that can be reopened with the key while {@code mapAvailable} is set.
     */
    private static GuessMapScreen freeMapScreen = null;
    /**
     * The handlers always set or clear this flag together with freeMapScreen. The key handler
     * needs both before it reopens anything.
     */
    private static boolean mapAvailable = false;
    static class_304 openMapKey;

    /** Planet icon shown on the ESC menu button. */
    private static final class_2960 PLANET = class_2960.method_60655(BlockGuessr.MOD_ID, "textures/gui/planet.png");

    @Override
    public void onInitializeClient() {

        // Receive map open request from server
        ClientPlayNetworking.registerGlobalReceiver(OpenMapPayload.TYPE, (payload, context) -> {
            // A new map payload always replaces whatever screen is currently open.
            context.client().execute(() -> {
                lastMap = payload;
                GuessMapScreen screen = new GuessMapScreen(payload);
                if (payload.freeMap()) {
                    // free map overlay: allow re-opening it with the key while the match is on
                    freeMapScreen = screen;
                    mapAvailable   = true;
                } else {
                    // normal/auto map: single forced open, not reopenable
                    freeMapScreen = null;
                    mapAvailable   = false;
                }
                class_310.method_1551().method_1507(screen);
            });
        });

        // Receive result — update the map screen if the user submitted from there;
        // otherwise open the freely-reopenable free map to show it.
        ClientPlayNetworking.registerGlobalReceiver(ShowResultPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                var mc = class_310.method_1551();
                // The open map screen is preferred. Otherwise the stored free map is used and
                // opened to show the result. With neither available, the result is dropped.
                GuessMapScreen target = mc.field_1755 instanceof GuessMapScreen gs ? gs : freeMapScreen;
                if (target != null) {
                    target.showResult(payload);
                    if (mc.field_1755 != target) mc.method_1507(target);
                }
            });
        });

        // Difficulty menu opened by /geo start
        ClientPlayNetworking.registerGlobalReceiver(OpenStartMenuPayload.TYPE, (payload, context) ->
            context.client().execute(() -> class_310.method_1551().method_1507(new DifficultySelectScreen())));

        // Guess progress from the server
        ClientPlayNetworking.registerGlobalReceiver(GuessProgressPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                var mc = class_310.method_1551();
                GuessMapScreen target = mc.field_1755 instanceof GuessMapScreen gs ? gs : freeMapScreen;
                // Progress is applied without opening anything, so a free map that is closed is
                // already up to date when it is reopened.
                if (target != null) target.setProgress(payload.players());
            });
        });

        // Match over — show the summary screen; drop any free-map overlay and lock the keybind
        ClientPlayNetworking.registerGlobalReceiver(MatchOverPayload.TYPE, (payload, context) ->
            context.client().execute(() -> {
                freeMapScreen = null; mapAvailable = false; // nothing to reopen after the match
                class_310.method_1551().method_1507(new MatchOverScreen(payload));
            }));

        // History payload — open the history GUI
        ClientPlayNetworking.registerGlobalReceiver(OpenHistoryPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                class_437 cur = class_310.method_1551().field_1755;
                // Only the match summary is kept as parent, so closing history returns to it.
                // Opened from anywhere else, history has no parent.
                class_437 parent = cur instanceof MatchOverScreen ? cur : null;
                class_310.method_1551().method_1507(new HistoryScreen(payload.matches(), parent));
            });
        });

        // Map review payload — show a past match's map + guesses (read-only)
        ClientPlayNetworking.registerGlobalReceiver(MapReviewPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                class_437 cur = class_310.method_1551().field_1755;
                // return to the summary or history screen it was opened from, if any
                class_437 parent = (cur instanceof MatchOverScreen || cur instanceof HistoryScreen) ? cur : null;
                class_310.method_1551().method_1507(new MapReviewScreen(payload, parent));
            });
        });

        // Match state — switches the ESC button between start and stop
        ClientPlayNetworking.registerGlobalReceiver(MatchStatePayload.TYPE, (payload, context) ->
            context.client().execute(() -> {
                inMatch = payload.active();
                if (!inMatch) { freeMapScreen = null; mapAvailable = false; } // match over: free map locked
            }));

        // Server closed the map: drop the overlay (no reopening) and shut it if open
        ClientPlayNetworking.registerGlobalReceiver(CloseMapPayload.TYPE, (payload, context) ->
            context.client().execute(() -> {
                mapAvailable = false;
                freeMapScreen = null;
                // Only a map screen is closed here. Any other open screen stays.
                if (class_310.method_1551().field_1755 instanceof GuessMapScreen) class_310.method_1551().method_1507(null);
            }));

        // Register keybinding and handle open-map input (free map can be reopened freely)
        openMapKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.blockguessr.openmap",
            class_3675.class_307.field_1668,   // keyboard
            77,                                 // GLFW_KEY_M
            class_304.class_11900.field_62556
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // All presses queued this tick are drained. Each one toggles, so two presses in one
            // tick end where they started. The continue still consumes presses while no map is
            // available, so they do not pile up for later.
            while (openMapKey.method_1436()) {
                if (!mapAvailable || freeMapScreen == null) continue;
                // The key never replaces some other open screen. It only closes the free map or
                // opens it over the world.
                if (client.field_1755 == freeMapScreen) {
                    client.method_1507(null);                 // close the free map
                } else if (client.field_1755 == null) {
                    client.method_1507(freeMapScreen);        // reopen the free map
                }
            }
        });

        // Botón de inicio/detener en el menú de pausa, con un icono de planeta encima.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!(screen instanceof class_433)) return; // solo la pausa del juego
            // Se busca el botón centrado más bajo y se coloca el nuestro justo debajo; si no hay
            // ninguno o no cabe, va a la esquina superior izquierda.
            int screenCx = w / 2;
            class_339 anchor = null;
            for (class_339 widget : Screens.getButtons(screen)) {
                int mid = widget.method_46426() + widget.method_25368() / 2;
                // A button counts as centered when its midpoint is within 30 px of the screen
                // center. For example, with w=400 a button at x=100 with width 200 has mid 200 and
                // qualifies.
                if (Math.abs(mid - screenCx) <= 30
                        && (anchor == null || widget.method_46427() > anchor.method_46427())) {
                    anchor = widget; // entre los centrados, el más bajo
                }
            }
            final int bx, bw, by;
            // The new button goes 24 px below the anchor (20 px high plus a 4 px gap), and the
            // check keeps its bottom edge on screen. For example, an anchor at y=180 with h=240
            // gives by=204 and a bottom edge at 224, which is within 240.
            if (anchor != null && anchor.method_46427() + 44 <= h) {
                bx = anchor.method_46426();
                bw = anchor.method_25368();
                by = anchor.method_46427() + 24;
            } else {
                bx = 6; by = 6; bw = 160; // sin ancla o sin espacio: esquina superior izq.
            }
            // The label is fixed when the screen initialises. A change to inMatch only shows once
            // the pause screen is initialised again.
            class_2561 label = inMatch ? class_2561.method_43471("blockguessr.gui.esc.stop")
                                       : class_2561.method_43471("blockguessr.gui.esc.start");
            class_4185 btn = class_4185.method_46430(label, pressed -> {
                if (inMatch) {
                    ClientPlayNetworking.send(RequestStopPayload.INSTANCE);
                    // The stop is only requested here. inMatch stays true until the server's
                    // match-state payload arrives.
                    client.method_1507(null); // cierra el ESC, vuelve al mundo
                } else {
                    client.method_1507(new MineGuessrMenuScreen());
                }
            }).method_46434(bx, by, bw, 20).method_46431();
            // The 16x16 icon is drawn at its full texture size, offset (4,2) from the button. This
            // leaves 2 px above and below it inside the 20 px button height.
            Screens.getButtons(screen).add(btn);
            // Icono de planeta sobre el lado izquierdo del botón, dibujado tras la pantalla.
            ScreenEvents.afterRender(screen).register((renderedScreen, drawContext, mouseX, mouseY, delta) ->
                drawContext.method_25290(class_10799.field_56883, PLANET,
                    btn.method_46426() + 4, btn.method_46427() + 2, 0, 0, 16, 16, 16, 16));
        });

        BlockGuessr.LOGGER.info("[MineGuessr] Cliente inicializado.");
    }
}
