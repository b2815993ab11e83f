// Stand-in for the loader API's screen events, for running the mod here.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(ls -> (client, screen, w, h) -> {
        for (AfterInit l : Event.copy(ls)) l.afterInit(client, screen, w, h);
    });

    /** Per screen, dropped whenever the screen is initialised again. */
    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    public static Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> new Event<>(ls -> (sc, ctx, mx, my, delta) -> {
            for (AfterRender l : Event.copy(ls)) l.afterRender(sc, ctx, mx, my, delta);
        }));
    }

    /**
     * Not in Fabric's API, where a screen's own events are reset by the library itself each time
     * the screen is initialised.
     */
    public static void reset(class_437 screen) { AFTER_RENDER.remove(screen); }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
