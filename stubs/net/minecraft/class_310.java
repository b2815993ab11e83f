// Stand-in for the game's client, for running the mod here.
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.server.MinecraftServer;

/** The one client: its open screen, its player and the input the host sends it. */
public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_437 field_1755;
    public class_3222 field_1724;
    public class_3218 field_1687;
    private class_634 connection;
    private final class_1060 textures = new class_1060();
    private final class_1041 window = new class_1041();
    private int mouseX, mouseY;

    public static class_310 method_1551() { return INSTANCE; }

    /** Opens a screen: sized, laid out, then the after-init event; null returns to the world. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen == null) return;
        ScreenEvents.reset(screen);
        screen.init(window.guiWidth(), window.guiHeight());
        ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, screen.field_22789, screen.field_22790);
    }

    public void execute(Runnable task) { task.run(); }

    public class_1060 method_1531() { return textures; }

    public class_1041 method_22683() { return window; }

    public class_634 method_1562() { return connection; }

    /** Joins the client to the server as this player. */
    public void connect(MinecraftServer server, class_3222 player) {
        field_1724 = player;
        field_1687 = player.method_51469();
        connection = new class_634(server.method_3760());
    }

    /** A tick, then a frame of the open screen, as the game draws every frame. */
    public void tick() {
        if (field_1755 != null) field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        render();
    }

    /** What the open screen draws now, its after-render listeners included. */
    public class_332 render() {
        class_332 g = new class_332();
        class_437 screen = field_1755;
        if (screen == null) return g;
        screen.method_25394(g, mouseX, mouseY, 0f);
        ScreenEvents.afterRender(screen).invoker().afterRender(screen, g, mouseX, mouseY, 0f);
        return g;
    }

    /** The game gets no mouse input outside its window. */
    private boolean onScreen(int x, int y) {
        return x >= 0 && y >= 0 && x < window.guiWidth() && y < window.guiHeight();
    }

    public void click(int x, int y, int button) {
        if (!onScreen(x, y)) return;
        mouseX = x; mouseY = y;
        class_437 screen = field_1755;
        if (screen == null) return;
        screen.method_25402(new class_11909(x, y, button), false);
        screen.method_25406(new class_11909(x, y, button));
    }

    /** Press at the start, move to the end, release there. */
    public void drag(int x1, int y1, int x2, int y2) {
        class_437 screen = field_1755;
        if (screen == null || !onScreen(x1, y1) || !onScreen(x2, y2)) return;
        screen.method_25402(new class_11909(x1, y1, 0), false);
        screen.method_25403(new class_11909(x2, y2, 0), x2 - x1, y2 - y1);
        screen.method_25406(new class_11909(x2, y2, 0));
        mouseX = x2; mouseY = y2;
    }

    public void scroll(int x, int y, double steps) {
        if (!onScreen(x, y)) return;
        mouseX = x; mouseY = y;
        if (field_1755 != null) field_1755.method_25401(x, y, 0, steps);
    }

    /** With no screen open, Escape pauses and other keys count as key binding presses. */
    public void key(int code) {
        if (field_1755 != null) field_1755.method_25404(new class_11908(code));
        else if (code == class_437.KEY_ESCAPE) method_1507(new class_433());
        else for (class_304 k : class_304.REGISTERED) k.press(code);
    }
}
