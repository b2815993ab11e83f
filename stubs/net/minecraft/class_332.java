// Stand-in for the game's draw context, for running the mod here.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Records what a screen draws, in order, instead of drawing it. */
public class class_332 {
    public record Entry(String kind, String text, int x, int y, int w, int h) {
        @Override
        public String toString() { return kind + " \"" + text + "\" at " + x + "," + y + " " + w + "x" + h; }
    }

    public final List<Entry> drawn = new ArrayList<>();
    private Entry scissor;

    public static String plain(String text) { return text.replaceAll("§.", ""); }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        add(new Entry("fill", String.format("#%08X", color), x1, y1, x2 - x1, y2 - y1));
    }

    public void method_73198(int x, int y, int w, int h, int color) {
        add(new Entry("border", String.format("#%08X", color), x, y, w, h));
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        String s = plain(text.getString());
        add(new Entry("text", s, centerX - font.method_1727(s) / 2, y, font.method_1727(s), 9));
    }

    public void method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        method_25303(font, text.getString(), x, y, color);
    }

    public void method_25303(class_327 font, String text, int x, int y, int color) {
        String s = plain(text);
        add(new Entry("text", s, x, y, font.method_1727(s), 9));
    }

    public void method_25302(Object pipeline, class_2960 id, int x, int y, float u, float v, int w, int h, int regionW, int regionH, int texW, int texH) {
        boolean known = class_310.method_1551().method_1531().has(id)
            || class_332.class.getClassLoader().getResource("assets/" + id.namespace() + "/" + id.path()) != null;
        add(new Entry(known ? "texture" : "missing texture", id.toString(), x, y, w, h));
    }

    public void method_25290(Object pipeline, class_2960 id, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        method_25302(pipeline, id, x, y, u, v, w, h, w, h, texW, texH);
    }

    /** Until disabled, only what overlaps this rectangle is kept. */
    public void method_44379(int x1, int y1, int x2, int y2) { scissor = new Entry("scissor", "", x1, y1, x2 - x1, y2 - y1); }

    /**
     * Drops the one rectangle held here, whereas the game keeps a stack of them and restores the
     * outer rectangle after an inner one is disabled.
     */
    public void method_44380() { scissor = null; }

    /**
     * An entry is kept or dropped whole by whether it overlaps the rectangle at all, where the
     * game clips the drawing itself, so one that is half inside is recorded at full size.
     */
    private void add(Entry e) {
        if (scissor == null || e.x < scissor.x + scissor.w && scissor.x < e.x + e.w && e.y < scissor.y + scissor.h && scissor.y < e.y + e.h)
            drawn.add(e);
    }

    public void button(class_339 b) {
        add(new Entry(b.field_22763 ? "button" : "button (inactive)", plain(b.message().getString()),
            b.method_46426(), b.method_46427(), b.method_25368(), b.height()));
    }

    public void head(class_8685 skin, int x, int y, int size) {
        add(new Entry("head", skin.texture().toString(), x, y, size, size));
    }

    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (Entry e : drawn) if (e.kind.equals("text")) out.add(e.text);
        return out;
    }
}
