package me.zenlavel.blockguessr.client;

import java.util.List;

import me.zenlavel.blockguessr.net.CancelGuessPayload;
import me.zenlavel.blockguessr.net.GuessStatus;
import me.zenlavel.blockguessr.net.NextRoundPayload;
import me.zenlavel.blockguessr.net.OpenMapPayload;
import me.zenlavel.blockguessr.net.ReviewGuess;
import me.zenlavel.blockguessr.net.ShowResultPayload;
import me.zenlavel.blockguessr.net.Standing;
import me.zenlavel.blockguessr.net.SubmitGuessPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1068;
import net.minecraft.class_10799;
import net.minecraft.class_11908;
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
 * BlockGuessr map UI: a pannable/zoomable snapshot of the play area.
 * Scroll zooms toward the cursor, drag pans, click drops your guess.
 * In free-map mode the open-map key closes it again.
 */
@Environment(EnvType.CLIENT)
public class GuessMapScreen extends class_437 {

    private static final int TITLE_H = 22;
    private static final int BOTTOM_H = 56;

    /** Min/max zoom factor: 1 fits the whole square, 8 is ~8x magnification. */
    private static final double MIN_ZOOM = 1.0;
    private static final double MAX_ZOOM = 8.0;
    /** Drag below this many pixels counts as a click (drops a guess marker). */
    private static final double DRAG_THRESHOLD = 3.0;

    private final OpenMapPayload data;
    private final int res;
    private final int round;
    private final int totalRounds;
    private final boolean freeMap;

    private class_2960 texId;
    private int mapX, mapY, mapSize;

    /** Zoom factor; the visible texel window is res/zoom wide, rounded to whole texels. */
    private double zoom = MIN_ZOOM;
    /** Top-left of the visible window in texel space. */
    private double viewX = 0, viewY = 0;

    private boolean pressInMap = false;
    private boolean moved = false;
    private double pressX, pressY;

    private Integer pinX, pinZ;       // guess in texel space

    private ShowResultPayload result;
    private int resultCountdown = -1;
    private boolean submitted = false;          // guess locked in, awaiting reveal/timeout
    private List<GuessStatus> progress = List.of();  // who has guessed (multiplayer)
    private class_4185 actionBtn;

    public GuessMapScreen(OpenMapPayload data) {
        super(class_2561.method_43470("MineGuessr"));
        this.data = data;
        this.res = data.res();
        this.round = data.round();
        this.totalRounds = data.totalRounds();
        this.freeMap = data.freeMap();
        buildTexture();
    }

    // ===== texture =====

    private void buildTexture() {
        class_1011 img = new class_1011(res, res, false);
        int[] px = data.pixels();
        for (int y = 0; y < res; y++)
            for (int x = 0; x < res; x++) {
                // pixels() must hold at least res * res entries in row-major order, or this index
                // throws.
                int argb = px[y * res + x];
                // Alpha uses >>> and the colour channels use >> with a mask, so every channel ends
                // up in 0..255. Red and blue then swap places, so 0xFF112233 becomes 0xFF332211.
                int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
                img.method_4305(x, y, (a << 24) | (b << 16) | (g << 8) | r);   // NativeImage wants ABGR
            }
        // Every screen registers its snapshot under this same id, so texId always refers to the
        // most recently built map.
        texId = class_2960.method_60655("blockguessr", "map_snapshot");
        class_310.method_1551().method_1531()
                .method_4616(texId, new class_1043(() -> "blockguessr-map", img));
    }

    // ===== layout =====

    @Override
    protected void method_25426() {
        int maxW = this.field_22789 - 24;
        int maxH = this.field_22790 - TITLE_H - BOTTOM_H;
        int avail = Math.min(maxW, maxH);
        int guiScale = Math.max(1, class_310.method_1551().method_22683().method_4495());
        // Limits how far the snapshot is upscaled by GUI scale. For example, res 128 at scale 2
        // caps the map at 256 px. The 96 px floor on the next line wins over both avail and cap,
        // so a very small window can get a map larger than the space it has.
        int cap = res * (guiScale + 2) / 2;
        mapSize = Math.max(96, Math.min(avail, cap));
        mapX = (this.field_22789 - mapSize) / 2;
        // Centres the map in the band between the title and the bottom area, but never above
        // TITLE_H.
        mapY = TITLE_H + Math.max(0, (this.field_22790 - TITLE_H - BOTTOM_H - mapSize) / 2);

        int btnY = mapY + mapSize + 8;
        actionBtn = class_4185.method_46430(buttonLabel(), b -> onButton())
                .method_46434((this.field_22789 - 180) / 2, btnY, 180, 20).method_46431();
        // Layout can be rebuilt while the screen is open, so the enabled state is derived from the
        // current result and pin rather than reset.
        actionBtn.field_22763 = (result != null) || (pinX != null);
        method_37063(actionBtn);
        clampView();
    }

    private class_2561 buttonLabel() {
        if (result != null)
            return class_2561.method_43471(result.lastRound()
                    ? "blockguessr.gui.guess.finalbtn" : "blockguessr.gui.guess.nextbtn");
        return class_2561.method_43471(submitted ? "blockguessr.gui.guess.cancel"
                : "blockguessr.gui.guess.confirm");
    }

    private void onButton() {
        if (result != null) {
            ClientPlayNetworking.send(NextRoundPayload.INSTANCE);
            class_310.method_1551().method_1507(null);
        } else if (submitted) {
            ClientPlayNetworking.send(CancelGuessPayload.INSTANCE);   // withdraw so another guess can be made
            submitted = false;
            actionBtn.method_25355(buttonLabel());
            // The pin survives a submit because right-click clearing is blocked while submitted.
            actionBtn.field_22763 = pinX != null;
        } else {
            submit();
        }
    }

    /** Locks the pinned guess in server-side. */
    private void submit() {
        // Nothing is sent without a pin or once the result is in.
        if (pinX == null || result != null) return;
        // Adds 0.5 to sample the texel centre before flooring to a block. For example, with res
        // 256, size 512 and minX -256, pin 10 maps to -256 + 10.5 / 256 * 512 = -235.
        int wx = (int) Math.floor(texToWorldX(pinX + 0.5));
        int wz = (int) Math.floor(texToWorldZ(pinZ + 0.5));
        ClientPlayNetworking.send(new SubmitGuessPayload(wx, wz));
        submitted = true;
        actionBtn.method_25355(buttonLabel());
        actionBtn.field_22763 = true;
    }

    @Override
    public void method_25393() {
        // The countdown only drives the text below; nothing else in this screen reacts to it
        // reaching 0.
        if (result != null && resultCountdown > 0) resultCountdown--;
    }

    public void showResult(ShowResultPayload r) {
        this.result = r;
        this.submitted = false;
        // 200 ticks of countdown, which is 10 seconds at 20 ticks per second.
        this.resultCountdown = 200;
        // Reset the view so the markers aren't left off-screen from the guess phase.
        this.zoom = MIN_ZOOM;
        this.viewX = 0;
        this.viewY = 0;
        clampView();
        if (actionBtn != null) { actionBtn.method_25355(buttonLabel()); actionBtn.field_22763 = true; }
    }

    /** Multiplayer: who has guessed so far. */
    public void setProgress(List<GuessStatus> players) {
        this.progress = players;
    }

    // ===== interaction =====

    @Override
    public boolean method_25402(class_11909 event, boolean doubled) {
        // Right-click clears the pin before the guess is submitted.
        if (event.method_74245() == 1 && result == null && !submitted && inMap(event.comp_4798(), event.comp_4799())) {
            pinX = null; pinZ = null;
            // With the pin gone there is nothing to confirm.
            actionBtn.field_22763 = false;
            return true;
        }
        if (event.method_74245() == 0 && inMap(event.comp_4798(), event.comp_4799())) {
            // Drag and release are only handled for presses that started inside the map.
            pressInMap = true;
            moved = false;
            pressX = event.comp_4798();
            pressY = event.comp_4799();
            return true;
        }
        return super.method_25402(event, doubled);
    }

    @Override
    public boolean method_25403(class_11909 event, double dragX, double dragY) {
        if (pressInMap && event.method_74245() == 0) {
            // Measures the distance from the press point as |dx| + |dy|. Once it exceeds the
            // threshold, moved stays true until the next press. Panning also happens below the
            // threshold.
            if (Math.abs(event.comp_4798() - pressX) + Math.abs(event.comp_4799() - pressY) > DRAG_THRESHOLD)
                moved = true;
            // At res 256, zoom 2 and mapSize 256 this is 0.5 texels per pixel. The view moves
            // opposite to the drag so the terrain follows the cursor.
            double scale = viewSize() / mapSize;   // texels per screen pixel
            viewX -= dragX * scale;
            viewY -= dragY * scale;
            clampView();
            return true;
        }
        return super.method_25403(event, dragX, dragY);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        if (pressInMap && event.method_74245() == 0) {
            pressInMap = false;
            // A pin is only dropped by a release inside the map that was not a drag, and only
            // while the guess is neither submitted nor revealed.
            if (!moved && result == null && !submitted && inMap(event.comp_4798(), event.comp_4799())) {
                // The truncating cast is safe because a point inside the map never maps below
                // viewX >= 0. clampTex catches a value of res at the right edge.
                pinX = clampTex((int) screenToTexX(event.comp_4798()));
                pinZ = clampTex((int) screenToTexY(event.comp_4799()));
                actionBtn.field_22763 = true;
            }
            return true;
        }
        return super.method_25406(event);
    }

    /** Scroll-wheel zoom, anchored so the texel under the cursor stays put. */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (inMap(mouseX, mouseY) && scrollY != 0) {
            double texCx = screenToTexX(mouseX);
            double texCy = screenToTexY(mouseY);
            // Each wheel notch scales zoom by 1.2, so going from 1x to 8x takes 12 notches; the
            // last one is cut off by the clamp.
            double factor = (scrollY > 0) ? 1.2 : (1.0 / 1.2);
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
            double vs = viewSize();
            // Solves screenToTexX(mouseX) == texCx for viewX, so the texel under the cursor keeps
            // its screen position. The clampView below can shift the window near the texture
            // edges, so the anchor only holds away from them.
            viewX = texCx - ((mouseX - mapX) / mapSize) * vs;
            viewY = texCy - ((mouseY - mapY) / mapSize) * vs;
            clampView();
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    private int clampTex(int v) { return Math.max(0, Math.min(res - 1, v)); }

    private boolean inMap(double mx, double my) {
        return mx >= mapX && mx < mapX + mapSize && my >= mapY && my < mapY + mapSize;
    }

    // Whole texels, as the texture's source rect takes them, so pins, grid and clicks match it.
    private double viewSize() { return Math.round(res / zoom); }

    /** Keeps the visible window inside the texture (never shows a void border). */
    private void clampView() {
        double vs = viewSize();
        // At zoom 1 the window covers the whole texture, so max is 0 and the view is pinned at the
        // origin.
        double max = Math.max(0, res - vs);
        viewX = Math.max(0, Math.min(max, viewX));
        viewY = Math.max(0, Math.min(max, viewY));
    }

    private double screenToTexX(double s) { return viewX + ((s - mapX) / mapSize) * viewSize(); }
    private double screenToTexY(double s) { return viewY + ((s - mapY) / mapSize) * viewSize(); }

    private double texToScreenX(double t) { return mapX + ((t - viewX) / viewSize()) * mapSize; }
    private double texToScreenY(double t) { return mapY + ((t - viewY) / viewSize()) * mapSize; }

    /** World x/z -> texel x/y. */
    private double worldToTexX(double w) { return (w - data.minX()) / data.size() * res; }
    private double worldToTexZ(double w) { return (w - data.minZ()) / data.size() * res; }

    private double texToWorldX(double t) { return data.minX() + (t / res) * data.size(); }
    private double texToWorldZ(double t) { return data.minZ() + (t / res) * data.size(); }

    /** World x/z -> current screen position (texture, then through the panned view). */
    private double worldToScreenX(double w) { return texToScreenX(worldToTexX(w)); }
    private double worldToScreenZ(double w) { return texToScreenY(worldToTexZ(w)); }

    // ===== rendering =====

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);

        // Texture drawn through a source rect = the current zoom/pan window.
        double vs = viewSize();
        // The fractional pan offset is passed as a float; the source width and height are whole
        // texels already.
        g.method_25302(class_10799.field_56883, texId, mapX, mapY,
                (float) viewX, (float) viewY, mapSize, mapSize,
                (int) vs, (int) vs, res, res);

        // Everything drawn on the map below is clipped to it, so guess-lines and
        // coordinate labels never spill over the title, buttons, or compass.
        g.method_44379(mapX, mapY, mapX + mapSize, mapY + mapSize);
        drawGrid(g);
        drawCoordGrid(g);
        drawStructures(g);

        if (result != null) {
            int rx = (int) Math.round(worldToScreenX(result.realX()));
            int ry = (int) Math.round(worldToScreenZ(result.realZ()));
            // Every guess as a head, linked to the answer with a line and
            // labelled with its distance; yours is highlighted.
            String localName = class_310.method_1551().field_1724 != null
                    ? class_310.method_1551().field_1724.method_5477().getString() : "";
            for (ReviewGuess gu : result.allGuesses()) {
                int gx = (int) Math.round(worldToScreenX(gu.gx()));
                int gy = (int) Math.round(worldToScreenZ(gu.gz()));
                boolean self = gu.name().equals(localName);
                drawLine(g, gx, gy, rx, ry, self ? 0xFFFFFFFF : 0x70FFFFFF);
                drawHead(g, skinFor(gu.name()), gx, gy, self);
                // Distance is recomputed here from the guess and the answer, then truncated to
                // whole blocks for the label.
                double d = Math.hypot(gu.gx() - result.realX(), gu.gz() - result.realZ());
                String lbl = ((int) d) + "b";
                g.method_25303(field_22793, lbl, gx - field_22793.method_1727(lbl) / 2, gy + 9,
                        self ? 0xFFFFE873 : 0xFFFFFFFF);
            }
            drawMarker(g, rx, ry, 0xFF40E040);    // the actual answer
        } else {
            // The crosshair is hidden once the guess is locked in.
            if (!submitted) drawCrosshair(g, mouseX, mouseY);   // live cursor guide while aiming
            if (pinX != null)
                drawHeadMarker(g, (int) Math.round(texToScreenX(pinX + 0.5)),
                        (int) Math.round(texToScreenY(pinZ + 0.5)));
        }

        g.method_44380();   // keep the frame, title and overlays outside the map

        // Map frame border.
        g.method_73198(mapX - 1, mapY - 1, mapSize + 2, mapSize + 2, 0xFFFFFFFF);
        g.method_27534(field_22793,
                class_2561.method_43469("blockguessr.gui.guess.title", round, totalRounds),
                field_22789 / 2, 7, 0xFFFFFFFF);

        drawCompass(g);
        drawScaleBar(g);
        drawSun(g);

        int textY = mapY + mapSize + 32;
        if (result == null) {
            if (submitted) {
                // The head row is only drawn for more than one player. With one entry or none, the
                // waiting text is shown instead.
                if (progress.size() > 1)
                    drawProgressHeads(g, textY, mouseX, mouseY);
                else
                    g.method_27534(field_22793,
                            class_2561.method_43471("blockguessr.gui.guess.waiting"), field_22789 / 2, textY, 0xFFFFFF55);
            } else {
                g.method_27534(field_22793,
                        class_2561.method_43471("blockguessr.gui.guess.help"), field_22789 / 2, textY, 0xFFC0C0C0);
            }
        } else {
            g.method_27534(field_22793,
                    class_2561.method_43469("blockguessr.gui.guess.summary",
                            String.format("%.0f", result.distance()), result.score(),
                            result.totalScore(), result.totalRounds() * 5000),
                    field_22789 / 2, textY, 0xFFFFFF55);
            if (resultCountdown > 0) {
                // Converts ticks to seconds at 20 ticks per second, rounding up: 200 shows 10, and
                // 1 shows 1.
                int sec = (resultCountdown + 19) / 20;
                g.method_27534(field_22793,
                        class_2561.method_43469(result.lastRound()
                                ? "blockguessr.gui.guess.finalin" : "blockguessr.gui.guess.next", sec),
                        field_22789 / 2, textY + 11, 0xFFAAAAAA);
            }
            drawStandings(g, result.standings());
        }
    }

    // ===== scoreboard =====

    /** Compact scoreboard beside the map, shown once the round's result is in. */
    private void drawStandings(class_332 g, List<Standing> standings) {
        if (standings.size() <= 1) return;   // solo: the summary line already says it all
        final int rowH = 16, pw = 134;
        int shown = Math.min(standings.size(), 12);
        // For example, 12 rows give 18 + 12 * 16 + 4 = 214 px.
        int ph = 18 + shown * rowH + 4;
        int px = mapX + mapSize + 10;
        if (px + pw > field_22789) return;     // no room beside the map — skip rather than overlap
        int py = mapY;

        g.method_25294(px, py, px + pw, py + ph, 0xD0121218);
        g.method_73198(px, py, pw, ph, 0xFF3A3A4A);

        g.method_27535(field_22793, class_2561.method_43471("blockguessr.gui.scoreboard"),
                px + 6, py + 5, 0xFFFFFFFF);

        int yy = py + 18;
        // Rank is list position, so the server's order decides it, and tied scores still get
        // different ranks.
        int rank = 1;
        for (Standing s : standings) {
            if (s.self()) g.method_25294(px + 2, yy - 1, px + pw - 2, yy + rowH - 2, 0x40FFD040);
            g.method_27534(field_22793, class_2561.method_43470(String.valueOf(rank)),
                    px + 9, yy + 4, rankColor(rank));
            class_7532.method_52722(g, skinFor(s.name()), px + 16, yy, 12);
            int nameColor = s.self() ? 0xFFFFE873 : 0xFFFFFFFF;
            g.method_25303(field_22793, trim(s.name(), 9), px + 31, yy + 4, nameColor);
            String pts = String.valueOf(s.score());
            g.method_25303(field_22793, pts,
                    px + pw - 6 - field_22793.method_1727(pts), yy + 4, 0xFFFFE060);
            yy += rowH;
            // Stops after 12 rows, which matches the height reserved by shown.
            if (++rank > 12) break;
        }
    }

    private String trim(String s, int max) {
        // Keeps max - 1 characters plus an ellipsis, so the result is at most max long:
        // "abcdefghijk" with max 9 becomes "abcdefgh…".
        return s.length() <= max ? s : s.substring(0, max - 1) + "\u2026";
    }

    private int rankColor(int rank) {
        return switch (rank) {
            case 1 -> 0xFFFFD23F;
            case 2 -> 0xFFC8C8D0;
            case 3 -> 0xFFCD7F32;
            default -> 0xFF808090;
        };
    }

    /** Your own player head at a screen position (your pinned guess). */
    private void drawHeadMarker(class_332 g, int cx, int cy) {
        class_8685 skin = class_310.method_1551().field_1724 != null
                ? class_310.method_1551().field_1724.method_52814()
                : class_1068.method_62620();
        drawHead(g, skin, cx, cy, true);
    }

    /** One head with a framed (gold-bordered when highlighted) backdrop. */
    private void drawHead(class_332 g, class_8685 skin, int cx, int cy, boolean highlight) {
        int s = 12;
        g.method_25294(cx - s / 2 - 1, cy - s / 2 - 1, cx + s / 2 + 1, cy + s / 2 + 1,
                highlight ? 0xFFFFD040 : 0xFF000000);
        class_7532.method_52722(g, skin, cx - s / 2, cy - s / 2, s);
    }

    /** Skin for a player by name (default skin if they're not in the player list). */
    private class_8685 skinFor(String name) {
        class_634 conn = class_310.method_1551().method_1562();
        if (conn != null) {
            class_640 e = conn.method_2874(name);
            if (e != null) return e.method_52810();
        }
        return class_1068.method_62620();
    }

    /** Row of heads showing who has guessed; hovering a head shows the name. */
    private void drawProgressHeads(class_332 g, int y, int mouseX, int mouseY) {
        final int size = 16, pad = 5;
        int n = progress.size();
        // For example, 4 heads take 4 * 16 + 3 * 5 = 79 px.
        int totalW = n * size + (n - 1) * pad;
        int x0 = (field_22789 - totalW) / 2;

        int hovered = -1;
        for (int i = 0; i < n; i++) {
            GuessStatus s = progress.get(i);
            int cx = x0 + i * (size + pad);
            int border = s.guessed() ? 0xFF40E040 : 0xFF555560;
            g.method_25294(cx - 1, y - 1, cx + size + 1, y + size + 1, border);
            class_7532.method_52722(g, skinFor(s.name()), cx, y, size);
            if (!s.guessed()) g.method_25294(cx, y, cx + size, y + size, 0x99101014);   // fade out pending players

            // Heads never overlap, so at most one index can match.
            if (mouseX >= cx && mouseX < cx + size && mouseY >= y && mouseY < y + size) hovered = i;
        }
        if (hovered >= 0) {   // hover tooltip: the name under the cursor
            GuessStatus s = progress.get(hovered);
            class_2561 name = class_2561.method_43470(s.name() + (s.guessed() ? " \u2714" : " \u2026"));
            int w = field_22793.method_27525(name);
            int lx = field_22789 / 2, ly = y + size + 3;
            g.method_25294(lx - w / 2 - 2, ly - 1, lx + w / 2 + 2, ly + 10, 0xC0000000);
            g.method_27534(field_22793, name, lx, ly,
                    s.guessed() ? 0xFF80FF80 : 0xFFBBBBBB);
        }
    }

    /** Grid line spacing in blocks, picked so the cells stay a readable size. */
    private int gridStep() {
        // For example, mapSize 256, zoom 1 and size 512 give 0.5 px per block. That makes
        // minBlocks 16, so the step is 25. If even 1000 is too small, 1000 is used anyway.
        double pxPerBlock = mapSize * zoom / data.size();
        double minBlocks = 8.0 / pxPerBlock;   // grid cells no smaller than ~8px on screen
        int[] nice = {1, 2, 5, 10, 25, 50, 100, 250, 500, 1000};
        for (int n : nice) if (n >= minBlocks) return n;
        return 1000;
    }

    /** Thin grid lines every {@link #gridStep} blocks, aligned to world coords. */
    private void drawGrid(class_332 g) {
        int step = gridStep();
        int color = 0x28FFFFFF;
        // The visible window in world blocks, widened outwards to whole blocks so edge lines are
        // not missed.
        int wMinX = (int) Math.floor(texToWorldX(viewX));
        int wMaxX = (int) Math.ceil(texToWorldX(viewX + viewSize()));
        int wMinZ = (int) Math.floor(texToWorldZ(viewY));
        int wMaxZ = (int) Math.ceil(texToWorldZ(viewY + viewSize()));

        // Rounds up to the first multiple of step at or above wMinX, and it works for negative
        // coordinates because the division is done in double. For example, wMinX = -37 with step
        // 25 gives ceil(-1.48) * 25 = -25.
        int startBX = (int) (Math.ceil(wMinX / (double) step) * step);
        for (int bx = startBX; bx <= wMaxX; bx += step) {
            int sx = (int) Math.round(worldToScreenX(bx));
            g.method_25294(sx, mapY, sx + 1, mapY + mapSize, color);
        }
        int startBZ = (int) (Math.ceil(wMinZ / (double) step) * step);
        for (int bz = startBZ; bz <= wMaxZ; bz += step) {
            int sy = (int) Math.round(worldToScreenZ(bz));
            g.method_25294(mapX, sy, mapX + mapSize, sy + 1, color);
        }
    }

    /** Live crosshair: lines through the map under the cursor. */
    private void drawCrosshair(class_332 g, int mouseX, int mouseY) {
        if (!inMap(mouseX, mouseY)) return;
        int color = 0xB0FFFF00;
        g.method_25294(mouseX, mapY, mouseX + 1, mapY + mapSize, color);
        g.method_25294(mapX, mouseY, mapX + mapSize, mouseY + 1, color);
    }

    /** Coordinate grid: {@value #CELLS}x{@value #CELLS} cells (A-H, rows 1-8) with a label strip. */
    private static final int CELLS = 8;

    private void drawCoordGrid(class_332 g) {
        // For example, a 512-block area gives 64-block cells.
        double cell = data.size() / (double) CELLS;
        int lineColor = 0x55FFFFFF;

        // Cell grid lines.
        for (int i = 0; i <= CELLS; i++) {
            // Runs to CELLS inclusive so both outer edges get a line; lines panned out of view are
            // cut off by the clip.
            int sx = (int) Math.round(worldToScreenX(data.minX() + i * cell));
            g.method_25294(sx, mapY, sx + 1, mapY + mapSize, lineColor);
            int sy = (int) Math.round(worldToScreenZ(data.minZ() + i * cell));
            g.method_25294(mapX, sy, mapX + mapSize, sy + 1, lineColor);
        }

        // Labels (semi-transparent strip so they read over terrain).
        g.method_25294(mapX, mapY, mapX + mapSize, mapY + 10, 0x66000000);
        g.method_25294(mapX, mapY, mapX + 10, mapY + mapSize, 0x66000000);
        for (int c = 0; c < CELLS; c++) {
            int sx = (int) Math.round(worldToScreenX(data.minX() + (c + 0.5) * cell));
            g.method_27534(field_22793, class_2561.method_43470(String.valueOf((char) ('A' + c))),
                    sx, mapY + 1, 0xFFFFFFFF);
        }
        for (int r = 0; r < CELLS; r++) {
            int sy = (int) Math.round(worldToScreenZ(data.minZ() + (r + 0.5) * cell));
            g.method_27534(field_22793, class_2561.method_43470(String.valueOf(r + 1)),
                    mapX + 5, sy - 4, 0xFFFFFFFF);
        }
    }

    /** Structure positions from the map payload, highlighted for visual context. */
    private void drawStructures(class_332 g) {
        int[] s = data.structures();
        // Structures come as flat x, z pairs; a trailing unpaired value is skipped.
        for (int i = 0; i + 1 < s.length; i += 2) {
            int sx = (int) Math.round(worldToScreenX(s[i]));
            int sy = (int) Math.round(worldToScreenZ(s[i + 1]));
            // Square marker: black outline, orange fill with a black plus (reads on any terrain).
            g.method_25294(sx - 3, sy - 3, sx + 4, sy + 4, 0xFF000000);
            g.method_25294(sx - 2, sy - 2, sx + 3, sy + 3, 0xFFFFA020);
            g.method_25294(sx - 1, sy, sx + 2, sy + 1, 0xFF000000);
            g.method_25294(sx, sy - 1, sx + 1, sy + 2, 0xFF000000);
        }
    }

    /** Small sun or moon on the map's left or right edge, matching the world's day/night. */
    private void drawSun(class_332 g) {
        if (class_310.method_1551().field_1687 == null) return;
        // Java's % keeps the sign of the dividend, so a negative world time yields a negative
        // remainder here, and the next line shifts it back into 0..23999.
        long t = class_310.method_1551().field_1687.method_8532() % 24000;
        if (t < 0) t += 24000;
        boolean day = t < 12000;
        long phase = day ? t : t - 12000;
        // Each 12000-tick half is split in two: the first 6000 ticks put the icon on the right
        // edge, the rest on the left. For example, t = 18000 is night with phase 6000, so the moon
        // goes on the left.
        boolean east = phase < 6000;            // sunrise in the east, sunset in the west

        int ix = east ? mapX + mapSize - 11 : mapX + 11;
        int iy = mapY + mapSize / 2;            // right or left edge, mid-height
        int color = day ? 0xFFFFE030 : 0xFFD8D8E8;
        // Square with an outline, so sun/moon read on any background.
        g.method_25294(ix - 4, iy - 4, ix + 5, iy + 5, 0xFF000000);
        g.method_25294(ix - 3, iy - 3, ix + 4, iy + 4, color);
        class_2561 lbl = class_2561.method_43471(day ? "blockguessr.gui.sun" : "blockguessr.gui.moon");
        g.method_27535(field_22793, lbl, ix - field_22793.method_27525(lbl) / 2, iy + 7, color);
    }

    /** "N" on the top edge of the map. */
    private void drawCompass(class_332 g) {
        g.method_27534(field_22793, class_2561.method_43470("N"), mapX + mapSize / 2, mapY + 3, 0xFFFFFFFF);
    }

    /** Scale bar in the bottom-left corner, with its real length in blocks. */
    private void drawScaleBar(class_332 g) {
        int barPx = Math.max(20, mapSize / 4);
        // The world length the bar covers at the current zoom. For example, mapSize 256 gives
        // barPx 64, and with size 512 at zoom 1 that is 128 blocks.
        int blocks = (int) Math.round((double) barPx * data.size() / (zoom * mapSize));
        int bx = mapX + 6;
        int by = mapY + mapSize - 10;
        g.method_25294(bx, by, bx + barPx, by + 2, 0xFFFFFFFF);            // bar
        g.method_25294(bx, by - 2, bx + 1, by + 2, 0xFFFFFFFF);            // end cap
        g.method_25294(bx + barPx - 1, by - 2, bx + barPx, by + 2, 0xFFFFFFFF);
        g.method_27535(field_22793, class_2561.method_43469("blockguessr.gui.scale", blocks),
                bx, by - 11, 0xFFFFFFFF);
    }

    /** Distance label centred over a line's midpoint. */
    private void drawDistanceLabel(class_332 g, int x1, int y1, int x2, int y2, double distance) {
        int midX = (x1 + x2) / 2;
        int midY = (y1 + y2) / 2;

        class_2561 txt = class_2561.method_43469("blockguessr.gui.scale", (int) distance);
        int w = field_22793.method_27525(txt);
        g.method_25294(midX - w / 2 - 2, midY - 6, midX + w / 2 + 2, midY + 5, 0xB0000000);
        g.method_27534(field_22793, txt, midX, midY - 4, 0xFFFFFFFF);
    }

    private void drawMarker(class_332 g, int cx, int cy, int color) {
        g.method_25294(cx - 2, cy - 2, cx + 3, cy + 3, color);
        g.method_73198(cx - 3, cy - 3, 7, 7, 0xFF000000);
    }

    private void drawLine(class_332 g, int x1, int y1, int x2, int y2, int color) {
        // The longer axis sets the step count, so consecutive pixels are at most one apart along
        // it.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        // A zero-length line is drawn as one pixel, which also avoids dividing by zero below.
        if (steps == 0) {
            g.method_25294(x1, y1, x1 + 1, y1 + 1, color);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            int x = x1 + (x2 - x1) * i / steps;
            int y = y1 + (y2 - y1) * i / steps;
            g.method_25294(x, y, x + 1, y + 1, color);
        }
    }

    @Override
    public boolean method_25404(class_11908 key) {
        // Close the free map with the same key that opened it.
        if (freeMap && BlockGuessrClient.openMapKey != null
                && BlockGuessrClient.openMapKey.method_1417(key)) {
            method_25419();
            return true;
        }
        return super.method_25404(key);
    }

    @Override
    public boolean method_25421() {
        return false; // never pause the game here
    }

    /** Only a free map closes on Escape; a round's map stays open. */
    @Override
    public boolean method_25422() {
        return freeMap;
    }
}
