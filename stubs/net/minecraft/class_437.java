// Stand-in for the game's screen, for running the mod here.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A screen with buttons; by default it draws them, presses them on click and closes on Escape. */
public abstract class class_437 {
    public static final int KEY_ESCAPE = 256;

    public final class_2561 field_22785;
    public int field_22789, field_22790;
    protected final class_327 field_22793 = new class_327();
    public final List<class_339> buttons = new ArrayList<>();

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** Sizes the screen, drops its old children and lays it out again. */
    public void init(int width, int height) {
        field_22789 = width;
        field_22790 = height;
        buttons.clear();
        method_25426();
    }

    protected void method_25426() {}

    protected <T extends class_339> T method_37063(T widget) {
        buttons.add(widget);
        return widget;
    }

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        for (class_339 b : buttons) g.button(b);
    }

    /**
     * Presses the first active button that was hit, but unlike the game, records no focus or
     * dragging.
     */
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() != 0) return false;
        for (class_339 b : List.copyOf(buttons)) {
            if (b.field_22763 && b.contains(click.comp_4798(), click.comp_4799())) {
                b.press();
                return true;
            }
        }
        return false;
    }

    /**
     * Drags, releases and scrolls go nowhere in this stub, unlike the game's screen, which passes
     * them on to its child elements.
     */
    public boolean method_25403(class_11909 click, double dx, double dy) { return false; }

    public boolean method_25406(class_11909 click) { return false; }

    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    public boolean method_25404(class_11908 key) {
        if (key.key() == KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    public void method_25419() { class_310.method_1551().method_1507(null); }

    public boolean method_25421() { return true; }

    public boolean method_25422() { return true; }

    public void method_25393() {}
}
