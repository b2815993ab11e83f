/*
 * Shows the end-of-match standings in a centered panel: a header, rows that scroll inside a
 * clipped list area, and a footer with the record and match count. Three buttons below it send a
 * map-review request, send a history request, or close. The layout method sizes the panel from the
 * number of standings and the footer height, capped to the screen, and derives listTop, listBottom
 * and maxScroll. The scroll wheel moves scroll within [0, maxScroll], and rendering offsets rows
 * by it. footerH and the footer drawing must agree on how many lines there are.
 */
package me.zenlavel.blockguessr.client;

import java.util.List;

import me.zenlavel.blockguessr.net.MatchOverPayload;
import me.zenlavel.blockguessr.net.RequestHistoryPayload;
import me.zenlavel.blockguessr.net.RequestMapReviewPayload;
import me.zenlavel.blockguessr.net.Standing;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1068;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

/** Screen shown after a match: full leaderboard + records. */
@Environment(EnvType.CLIENT)
public class MatchOverScreen extends class_437 {

    private final MatchOverPayload data;

    /**
     * Geometry computed in the layout method and read by rendering and scrolling.
     */
    private int panelX, panelY, panelW, panelH, listTop, listBottom;
    private int scroll = 0, maxScroll = 0;

    /**
     * Also the distance one scroll notch moves the list.
     */
    private static final int ROW_H = 22;
    private static final int HEADER_H = 42;

    public MatchOverScreen(MatchOverPayload data) {
        super(class_2561.method_43471("blockguessr.gui.matchover.title"));
        this.data = data;
    }

    @Override
    protected void method_25426() {
        int footerH = footerH();
        int contentH = data.standings().size() * ROW_H;
        panelW = Math.min(340, this.field_22789 - 40);
        // E.g. 10 standings with a record give 42 + 220 + 34 = 296, which a 240-high screen caps
        // at 180.
        panelH = Math.min(this.field_22790 - 60, HEADER_H + contentH + footerH);
        panelX = (this.field_22789 - panelW) / 2;
        // Reserve room below the panel for the action buttons.
        panelY = Math.max(10, (this.field_22790 - (panelH + 26)) / 2);
        listTop = panelY + HEADER_H;
        listBottom = panelY + panelH - footerH;
        // Overflow of the rows past the list area; continuing the example, the area is 180 - 42 -
        // 34 = 104, so maxScroll is 220 - 104 = 116.
        maxScroll = Math.max(0, contentH - (listBottom - listTop));
        // A resize can shrink the overflow, so the old offset is clamped to the new maximum.
        if (scroll > maxScroll) scroll = maxScroll;

        int by = panelY + panelH + 6;
        int bw = 104, gap = 6;
        // Centers three 104-wide buttons with two 6-pixel gaps, 324 pixels in all.
        int x = panelX + (panelW - (bw * 3 + gap * 2)) / 2;
        // These two buttons only send a request payload; this screen opens nothing in response.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("blockguessr.gui.matchover.maps"),
                        b -> ClientPlayNetworking.send(RequestMapReviewPayload.INSTANCE))
                .method_46434(x, by, bw, 20).method_46431());
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("blockguessr.gui.matchover.history"),
                        b -> ClientPlayNetworking.send(RequestHistoryPayload.INSTANCE))
                .method_46434(x + bw + gap, by, bw, 20).method_46431());
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("blockguessr.gui.close"),
                        b -> method_25419())
                .method_46434(x + (bw + gap) * 2, by, bw, 20).method_46431());
    }

    private int footerH() {
        // Must match the footer drawn at the end of method_25394: the record line appears only when
        // recordScore > 0.
        int lines = (data.recordScore() > 0 ? 1 : 0) + 1; // record line + match count
        // 11 pixels per line plus 12 of padding, e.g. 2 lines give 34.
        return lines * 11 + 12;
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        if (maxScroll > 0) {
            // A positive sy scrolls up by 22 pixels per notch; with no overflow the event passes
            // to super.
            scroll = Math.max(0, Math.min(maxScroll, scroll - (int) (sy * ROW_H)));
            return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);

        // Panel
        g.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, PANEL_BG);
        // The panel sits behind the header text and rows drawn below.
        g.method_73198(panelX, panelY, panelW, panelH, PANEL_BORDER);

        int cx = panelX + panelW / 2;
        g.method_27534(this.field_22793, this.field_22785, cx, panelY + 9, 0xFFFFFFFF);
        // The subtitle's value is totalRounds * 5000, e.g. 25000 for 5 rounds.
        g.method_27534(this.field_22793,
                class_2561.method_43469("blockguessr.gui.matchover.subtitle", data.totalRounds() * 5000),
                cx, panelY + 24, 0xFF9090A0);

        // Scrollable leaderboard (scissored to the list area)
        g.method_44379(panelX, listTop, panelX + panelW, listBottom);
        List<Standing> list = data.standings();
        for (int i = 0; i < list.size(); i++) {
            int rowY = listTop - scroll + i * ROW_H;
            // Skips rows lying wholly outside the list area; the clip trims rows that partly
            // overlap it.
            if (rowY + ROW_H < listTop || rowY > listBottom) continue;
            drawRow(g, list.get(i), i + 1, rowY);
        }
        g.method_44380();

        // Overflow scrollbar
        if (maxScroll > 0) {
            int listH = listBottom - listTop;
            // The bar's height is listH² over the content height, at least 16; e.g. 104 * 104 /
            // 220 = 49, and its top moves over the remaining 55 pixels in proportion to scroll /
            // maxScroll.
            int barH = Math.max(16, listH * listH / (list.size() * ROW_H));
            int barY = listTop + (listH - barH) * scroll / maxScroll;
            int barX = panelX + panelW - 4;
            g.method_25294(barX, listTop, barX + 2, listBottom, 0x30FFFFFF);
            g.method_25294(barX, barY, barX + 2, barY + barH, 0xFFB0B0C0);
        }

        // Footer: record + match count
        int fy = listBottom + 6;
        // The footer starts 6 pixels below the list and must use the same line rule as footerH.
        if (data.recordScore() > 0) {
            class_2561 rec = class_2561.method_43469(data.newRecord()
                    ? "blockguessr.gui.record.new" : "blockguessr.gui.record.cur",
                    data.recordName(), data.recordScore());
            g.method_27534(this.field_22793, rec, cx, fy, 0xFF40E0FF);
            fy += 11;
        }
        g.method_27534(this.field_22793,
                class_2561.method_43469("blockguessr.gui.record.matches", data.matchCount()),
                cx, fy, 0xFF40E0FF);
    }

    private void drawRow(class_332 g, Standing s, int rank, int rowY) {
        // Row background: highlight for the local player, alternating stripes for others.
        if (s.self()) {
            // The self highlight replaces the stripe, and only even ranks get stripes.
            g.method_25294(panelX + 2, rowY, panelX + panelW - 2, rowY + ROW_H, ROW_SELF);
        } else if ((rank % 2) == 0) {
            g.method_25294(panelX + 2, rowY, panelX + panelW - 2, rowY + ROW_H, ROW_ALT);
        }

        // Ranks 1 to 3 each get their own color; all later ranks share one.
        int rankColor = rank == 1 ? 0xFFFFD23F : rank == 2 ? 0xFFC8C8D0
                : rank == 3 ? 0xFFCD7F32 : 0xFF808090;
        g.method_27534(this.field_22793, class_2561.method_43470(String.valueOf(rank)), panelX + 16, rowY + 7, rankColor);

        class_7532.method_52722(g, skinFor(s.name()), panelX + 28, rowY + 3, 16);
        int nameColor = s.self() ? 0xFFFFE873 : 0xFFFFFFFF;
        g.method_25303(this.field_22793, s.name(), panelX + 50, rowY + 7, nameColor);

        String score = s.score() + " pts";
        // Right-aligned by the text width, 12 pixels inside the panel edge.
        g.method_25303(this.field_22793, score, panelX + panelW - 12 - this.field_22793.method_1727(score), rowY + 7, 0xFFFFE060);
    }

    private static final int PANEL_BG = 0xE0121218;
    private static final int PANEL_BORDER = 0xFF3A3A4A;
    private static final int ROW_ALT = 0x18FFFFFF;
    private static final int ROW_SELF = 0x40FFD040;

    /**
     * Same lookup as in the map review: the skin from the connection's entry for the name, or the
     * fallback.
     */
    private class_8685 skinFor(String name) {
        class_634 conn = class_310.method_1551().method_1562();
        if (conn != null) {
            class_640 info = conn.method_2874(name);
            if (info != null) return info.method_52810();
        }
        return class_1068.method_62620();
    }

    @Override
    public boolean method_25421() { return false; }
}
