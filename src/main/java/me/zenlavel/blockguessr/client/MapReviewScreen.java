/*
 * Shows one round of a finished match at a time as a square map built from the payload's pixel
 * buffer, with a target marker, each guess as a head pin joined to the target by a dotted line,
 * and a side board ranking guesses by distance. The constructor turns the buffer into a registered
 * texture once, and the layout method fixes the map square and the round and close buttons. The
 * mouse handlers change zoom, viewX and viewY, and both the texture sampling and the
 * world-to-screen conversions read these, so pins stay on the drawn region. The round buttons and
 * rendering share the round index, and closing reopens the parent screen.
 */
package me.zenlavel.blockguessr.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.zenlavel.blockguessr.net.MapReviewPayload;
import me.zenlavel.blockguessr.net.ReviewGuess;
import me.zenlavel.blockguessr.net.ReviewRound;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1068;
import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

/**
 * Post-match map review. Shows the round map built from the synced pixels, with the
 * target marker and each player's guess. Scroll to zoom, drag to pan.
 */
@Environment(EnvType.CLIENT)
public class MapReviewScreen extends class_437 {

    /**
     * At zoom 1 the view spans all res texels, and at 8 it spans res/8, e.g. 24 of 192.
     */
    private static final double MIN_ZOOM = 1.0, MAX_ZOOM = 8.0;

    private final MapReviewPayload review;
    private final class_437 parent;
    /**
     * Side length of the square pixel buffer in texels; it falls back to 192 when the payload
     * reports zero or less.
     */
    private final int res;

    /**
     * Index into review.rounds(), kept within [0, n-1] by changeRound; changing it leaves zoom and
     * view untouched.
     */
    private int round = 0;
    /**
     * Stays null when the buffer is too short, and rendering then fills a plain square instead of
     * sampling a texture.
     */
    private class_2960 texId;

    /**
     * Screen square of the map, set by the layout method; every screen/texture conversion below
     * depends on it.
     */
    private int mapX, mapY, mapSize;
    private double zoom = MIN_ZOOM; // 1 = whole map visible
    private double viewX = 0, viewY = 0; // top-left, in texture pixels
    private boolean dragging = false;

    public MapReviewScreen(MapReviewPayload review, class_437 parent) {
        super(class_2561.method_43471("blockguessr.gui.review.title"));
        this.review = review;
        this.parent = parent;
        this.res = review.res() > 0 ? review.res() : 192;
        // The buffer is row-major with res*res entries, e.g. 36864 ints for res 192; a shorter
        // buffer gives no texture rather than an out-of-range read.
        if (review.pixels().length >= res * res && res > 0) buildTexture();
    }

    /** Build the world-map texture once from the ARGB pixel buffer. */
    private void buildTexture() {
        class_1011 img = new class_1011(res, res, false);
        int[] px = review.pixels();
        // Pixel (x, y) sits at index y * res + x.
        for (int y = 0; y < res; y++) {
            for (int x = 0; x < res; x++) {
                int a = (px[y * res + x] >>> 24) & 0xFF;
                int r = (px[y * res + x] >> 16) & 0xFF;
                int g = (px[y * res + x] >> 8) & 0xFF;
                int b = px[y * res + x] & 0xFF;
                img.method_4305(x, y, (a << 24) | (b << 16) | (g << 8) | r); // ARGB → ABGR
            }
        }
        texId = class_2960.method_60655("blockguessr", "map_review");
        class_310.method_1551().method_1531()
                .method_4616(texId, new class_1043(() -> "blockguessr-review", img));
    }

    @Override
    protected void method_25426() {
        // The map is square and fits the width minus 40 and the height minus 90 (title above,
        // buttons below), never below 96; e.g. a 427x240 screen gives min(387, 150) = 150.
        mapSize = Math.max(96, Math.min(this.field_22789 - 40, this.field_22790 - 90));
        mapX = (this.field_22789 - mapSize) / 2;
        mapY = 30;
        // Buttons sit 8 pixels under the map: previous at its left edge, next at its right edge,
        // close centered and 100 wide.
        int by = mapY + mapSize + 8;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("◀"), b -> changeRound(-1))
                .method_46434(mapX, by, 24, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("▶"), b -> changeRound(1))
                .method_46434(mapX + mapSize - 24, by, 24, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("blockguessr.gui.close"),
                b -> method_25419()).method_46434(mapX + (mapSize - 100) / 2, by, 100, 20).method_46431());
    }

    /**
     * Clamps rather than wraps, so previous on the first round does nothing; with no rounds the
     * index stays unchanged.
     */
    private void changeRound(int delta) {
        int n = review.rounds().size();
        if (n == 0) return;
        round = Math.max(0, Math.min(n - 1, round + delta));
    }

    // ---- zoom/pan (texture-space math) ------------------------------------

    // Whole texels, as the texture's source rect takes them, so pins and drags match it.
    private double viewSize() { return Math.round(res / zoom); }

    /**
     * Keeps the visible region inside the texture: the top-left lies in [0, res - vs]. At zoom 1
     * vs equals res, so the view is pinned at 0,0; at res 192 and zoom 2, vs is 96 and viewX stays
     * within [0, 96].
     */
    private void clampView() {
        double vs = viewSize();
        double maxV = Math.max(0, res - vs);
        viewX = Math.max(0, Math.min(maxV, viewX));
        viewY = Math.max(0, Math.min(maxV, viewY));
    }

    /**
     * The cursor's fraction across the map times the visible texels, plus the view offset; e.g.
     * mapX 100, mapSize 200, cursor at 200, vs 96 and viewX 10 give 10 + 0.5 * 96 = 58.
     */
    private double screenToTexX(double sx) { return viewX + (sx - mapX) / mapSize * viewSize(); }
    private double screenToTexY(double sy) { return viewY + (sy - mapY) / mapSize * viewSize(); }

    /** World coordinate → screen coordinate under the current view. */
    private double worldToScreenX(double wx) {
        // The world square [minX, minX + size] spans res texels, and the result is then shifted by
        // the view and scaled to the map; e.g. minX -500, size 1000, res 192 and wx 0 give tx 96,
        // and at zoom 1 with mapX 100 and mapSize 200 that is screen x 200.
        double tx = (wx - review.minX()) / review.size() * res;
        return mapX + (tx - viewX) / viewSize() * mapSize;
    }
    /**
     * Uses minZ and the same size as X, so world Z runs down the screen and the world area is
     * square.
     */
    private double worldToScreenZ(double wz) {
        double ty = (wz - review.minZ()) / review.size() * res;
        return mapY + (ty - viewY) / viewSize() * mapSize;
    }

    /**
     * Half-open bounds, so a point at mapX + mapSize is outside.
     */
    private boolean inMap(double mx, double my) {
        return mx >= mapX && mx < mapX + mapSize && my >= mapY && my < mapY + mapSize;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean dbl) {
        // Only starts a drag inside the map. The flag stays set until the release of button 0,
        // even when the cursor leaves the map.
        if (event.method_74245() == 0 && inMap(event.comp_4798(), event.comp_4799())) {
            dragging = true;
            return true;
        }
        return super.method_25402(event, dbl);
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        if (dragging && event.method_74245() == 0) {
            double vs = viewSize();
            // Screen pixels become texels via vs / mapSize, e.g. 0.5 texel per pixel at vs 96 and
            // mapSize 192. Subtracting makes the map follow the cursor.
            viewX -= dx * (vs / mapSize);
            viewY -= dy * (vs / mapSize);
            clampView();
            return true;
        }
        return super.method_25403(event, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Cleared on any button-0 release, even outside the map, and the event still passes to
        // super.
        if (event.method_74245() == 0) dragging = false;
        return super.method_25406(event);
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // Only the sign of sy counts, and sx is ignored; scrolling outside the map falls through
        // to super.
        if (inMap(mx, my) && sy != 0) {
            // Zoom centered on the cursor.
            double tcx = screenToTexX(mx), tcy = screenToTexY(my);
            // Each notch scales zoom by 1.2 and clamps it: 1 to 1.2 to 1.44, and so on, with the
            // twelfth notch (about 8.9) clamped to 8.
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * (sy > 0 ? 1.2 : 1 / 1.2)));
            double vs = viewSize();
            // Sets the offset so the texel that was under the cursor (tcx, tcy) stays there at the
            // new vs; clampView can still move it near the edges.
            viewX = tcx - (mx - mapX) / mapSize * vs;
            viewY = tcy - (my - mapY) / mapSize * vs;
            clampView();
            return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The super call draws first, so the map and pins are painted over it.
        super.method_25394(g, mouseX, mouseY, partialTick);

        int rounds = review.rounds().size();
        // Rounds are shown 1-based, e.g. index 0 of 5 reads as round 1 of 5.
        g.method_27534(this.field_22793, rounds > 0
                        ? class_2561.method_43469("blockguessr.gui.review.round", round + 1, rounds)
                        : class_2561.method_43471("blockguessr.gui.review.title"),
                this.field_22789 / 2, 12, 0xFFFFFFFF);

        // Computed once so the sampled region and the pin positions use the same visible size.
        double vs = viewSize();
        if (texId != null) {
            // Samples a vs x vs region starting at viewX/viewY into the mapSize square. The region
            // size is whole texels already.
            g.method_25302(class_10799.field_56883, texId, mapX, mapY,
                    (float) viewX, (float) viewY, mapSize, mapSize,
                    (int) vs, (int) vs, res, res);
        } else {
            g.method_25294(mapX, mapY, mapX + mapSize, mapY + mapSize, 0xFF101018);
        }
        g.method_73198(mapX - 1, mapY - 1, mapSize + 2, mapSize + 2, 0xFFFFFFFF);

        // Returns before the clip is set, so there is no unpaired clip to end.
        if (rounds == 0) {
            g.method_27534(this.field_22793, class_2561.method_43471("blockguessr.gui.review.empty"),
                    this.field_22789 / 2, mapY + mapSize / 2, 0xFF909090);
            return;
        }

        ReviewRound rr = review.rounds().get(round);
        // With no local player the name is empty, and only a guess with an empty name would count
        // as self.
        String self = class_310.method_1551().field_1724 != null
                ? class_310.method_1551().field_1724.method_5477().getString() : "";

        // Clips lines and pins to the map while zoomed in. It must stay paired with method_44380 below.
        g.method_44379(mapX, mapY, mapX + mapSize, mapY + mapSize);

        // Target position on screen.
        int tx = (int) Math.round(worldToScreenX(rr.targetX()));
        // The target is placed first so every guess line can end at it; pins pushed off the map by
        // zoom are cut by the clip.
        int tz = (int) Math.round(worldToScreenZ(rr.targetZ()));

        // Guess pins: the player's head with a line back to the target.
        for (ReviewGuess gg : rr.guesses()) {
            int sx = (int) Math.round(worldToScreenX(gg.gx()));
            int sz = (int) Math.round(worldToScreenZ(gg.gz()));
            // The local player is matched by exact name string, not by any id.
            boolean isSelf = gg.name().equals(self);
            // The line is drawn before the head so the head covers its starting end.
            drawLine(g, sx, sz, tx, tz, isSelf ? 0xFFFFFFFF : 0x70FFFFFF);
            drawHead(g, skinFor(gg.name()), sx, sz, isSelf);
        }
        // Small flat target marker, drawn over the guess pins.
        g.method_25294(tx - 3, tz - 3, tx + 4, tz + 4, 0xFF40E040);
        g.method_73198(tx - 4, tz - 4, 9, 9, 0xFF000000);

        // Ends the clip before the board, which sits outside the map square.
        g.method_44380();

        drawRoundBoard(g, rr, self);
    }

    /** Side panel: players ranked by distance to the target this round. */
    private void drawRoundBoard(class_332 g, ReviewRound rr, String self) {
        // The 140-pixel board goes 10 pixels right of the map and is skipped entirely when the
        // screen is too narrow.
        int px = mapX + mapSize + 10;
        int pw = 140;
        if (px + pw > this.field_22789) return; // needs room beside the map

        // Sorting this copy leaves the order of rr.guesses() as received.
        List<ReviewGuess> gs = new ArrayList<>(rr.guesses());
        // Ascending distance, so the nearest guess gets rank 1.
        gs.sort(Comparator.comparingDouble(v -> dist(v, rr)));

        int rowH = 16;
        // Header 18 + up to 12 rows of 16 + 4 padding: 12 players gives 214. This matches the
        // cut-off after 12 ranks in the loop below.
        int ph = 18 + Math.min(gs.size(), 12) * rowH + 4;
        int py = mapY;

        g.method_25294(px, py, px + pw, py + ph, 0xD0121218);
        g.method_73198(px, py, pw, ph, 0xFF3A3A4A);
        g.method_27535(this.field_22793, class_2561.method_43471("blockguessr.gui.review.board"),
                px + 6, py + 5, 0xFFFFFFFF);

        int y = py + 18;
        int rank = 1;
        for (ReviewGuess v : gs) {
            boolean isSelf = v.name().equals(self);
            if (isSelf) g.method_25294(px + 2, y - 1, px + pw - 2, y + rowH - 2, 0x40FFD040);
            g.method_27534(this.field_22793, class_2561.method_43470(String.valueOf(rank)), px + 9, y + 4,
                    rank == 1 ? 0xFFFFD23F : 0xFFB0B0B0);
            class_7532.method_52722(g, skinFor(v.name()), px + 16, y, 12);
            g.method_25303(this.field_22793, trim(v.name(), 8), px + 31, y + 4, isSelf ? 0xFFFFE873 : 0xFFFFFFFF);
            // The distance is truncated to whole blocks, e.g. 123.9 shows as "123b".
            String d = (int) dist(v, rr) + "b";
            // Right-aligned by the text's width, 6 pixels inside the board edge.
            g.method_25303(this.field_22793, d, px + pw - 6 - this.field_22793.method_1727(d), y + 4, 0xFFFFE060);
            y += rowH;
            rank++;
            // Stops after 12 rows so the list never runs past the height ph was sized for.
            if (rank > 12) break;
        }
    }

    private double dist(ReviewGuess v, ReviewRound rr) {
        // Straight-line distance on the X/Z plane only.
        return Math.hypot(v.gx() - rr.targetX(), v.gz() - rr.targetZ());
    }

    private String trim(String s, int n) {
        // Cuts longer strings to n - 1 characters plus an ellipsis, n in all; e.g. "abcdefghij"
        // with n 8 becomes "abcdefg…".
        return s.length() <= n ? s : s.substring(0, n - 1) + "…";
    }

    /** Draws a player's face centered on the point, on a framed background. */
    private void drawHead(class_332 g, class_8685 skin,
                          int cx, int cy, boolean isSelf) {
        final int size = 14;
        // The frame is one pixel larger than the face on each side, 16x16 around a 14x14 face.
        int bx = cx - size / 2 - 1, by = cy - size / 2 - 1;
        g.method_25294(bx, by, cx + size / 2 + 1, cy + size / 2 + 1, isSelf ? 0xFFFFD040 : 0xFF000000);
        class_7532.method_52722(g, skin, cx - size / 2, cy - size / 2, size);
    }

    private void drawLine(class_332 g, int x1, int y1, int x2, int y2, int color) {
        // Draws one 1x1 fill per step along the longer axis with integer division; e.g. (0,0) to
        // (4,2) has 4 steps and y values 0, 0, 1, 1, 2. Equal endpoints draw nothing.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps == 0) return;
        for (int i = 0; i <= steps; i++) {
            int x = x1 + (x2 - x1) * i / steps;
            int y = y1 + (y2 - y1) * i / steps;
            g.method_25294(x, y, x + 1, y + 1, color);
        }
    }

    /** Registered skin of a player by name (tab list), or generic fallback skin. */
    private class_8685 skinFor(String name) {
        // Looks the name up through the current connection; with no connection or no entry for the
        // name it uses the fallback skin.
        class_634 conn = class_310.method_1551().method_1562();
        if (conn != null) {
            class_640 info = conn.method_2874(name);
            if (info != null) return info.method_52810();
        }
        return class_1068.method_62620();
    }

    @Override
    public void method_25419() {
        // Reopens the screen passed to the constructor instead of simply closing.
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public boolean method_25421() { return false; }
}
