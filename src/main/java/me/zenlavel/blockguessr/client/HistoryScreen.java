/*
 * Shows a scrollable list of past matches, split into two tabs by each match's multiplayer flag;
 * each match is drawn as a header line plus one ranked row per result. Drawing, scroll limits and
 * click hit-testing all walk filtered() with blockHeight(), so a click lands on the block drawn
 * under it. Drawing recomputes maxScroll every frame and clamps scroll, and the wheel handler only
 * scrolls once that value is positive. A left click on a block sends a RequestMatchReviewPayload
 * carrying the match's index. method_25419, which the bottom button also calls, passes the parent
 * given at construction to method_1507.
 */
package me.zenlavel.blockguessr.client;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import me.zenlavel.blockguessr.net.HistoryEntry;
import me.zenlavel.blockguessr.net.HistoryMatch;
import me.zenlavel.blockguessr.net.RequestMatchReviewPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1068;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

/**
 * Tela de histórico com abas Multiplayer e Solo. Clicar em uma partida
 * pede a revisão dela ao servidor.
 */
@Environment(EnvType.CLIENT)
public class HistoryScreen extends class_437 {

    /**
     * Formats epoch milliseconds in the system's default zone as day/month hour:minute.
     */
    private static final DateTimeFormatter FMT =
            DateTimeFormatter.ofPattern("dd/MM HH:mm").withZone(ZoneId.systemDefault());

    /**
     * Pixel sizes; a match block is HEADER_H + results * LINE_H + BLOCK_PAD tall.
     */
    private static final int TAB_H = 16;
    private static final int HEADER_H = 12;
    private static final int LINE_H = 14;
    private static final int BLOCK_PAD = 8;

    private static final int PANEL_BG = 0xE0121218;
    private static final int PANEL_BORDER = 0xFF3A3A4A;
    private static final int TAB_ACTIVE = 0xFF2A2A3A;
    private static final int TAB_INACTIVE = 0x40000000;

    /**
     * Kept as given; the tab counts and the filtered lists are rebuilt from it each time they are
     * needed.
     */
    private final List<HistoryMatch> matches;
    private final class_437 parent;
    /**
     * 0 means the multiplayer tab and 1 the solo tab; filtered() compares each match's
     * multiplayer() with activeTab == 0.
     */
    private int activeTab;

    private int panelX, panelY, panelW, panelH;
    private int tabY, tab0X, tab1X, tabW;
    private int listTop, listBottom;

    /**
     * Pixel offset subtracted from listTop, kept between 0 and maxScroll.
     */
    private int scroll = 0;
    private int maxScroll = 0;

    public HistoryScreen(List<HistoryMatch> matches, class_437 parent) {
        super(class_2561.method_43471("blockguessr.gui.history.title"));
        this.matches = matches;
        this.parent = parent;
        // abre direto na aba com conteúdo (Multiplayer se tiver, senão Solo)
        this.activeTab = countTab(true) > 0 ? 0 : 1;
    }

    private int countTab(boolean multiplayer) {
        int n = 0;
        for (HistoryMatch m : matches) {
            if (m.multiplayer() == multiplayer) n++;
        }
        return n;
    }

    /**
     * Returns a new list that keeps the order of matches; that order is the on-screen order.
     */
    private List<HistoryMatch> filtered() {
        List<HistoryMatch> out = new ArrayList<>();
        for (HistoryMatch m : matches) {
            if (m.multiplayer() == (activeTab == 0)) out.add(m);
        }
        return out;
    }

    @Override
    protected void method_25426() {
        // Width is capped at 400 with 20 px side margins; the height leaves 20 px above and 52 px
        // below for the close button.
        panelW = Math.min(400, this.field_22789 - 40);
        panelX = (this.field_22789 - panelW) / 2;
        panelY = 20;
        panelH = this.field_22790 - 72;

        tabY = panelY + 22;
        // For panelW = 400, tabW = 388 / 2 = 194, so the tabs span +4 to +198 and +202 to +396.
        tabW = (panelW - 12) / 2;
        tab0X = panelX + 4;
        tab1X = panelX + 8 + tabW;

        listTop = tabY + TAB_H + 6;
        listBottom = panelY + panelH - 6;

        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("blockguessr.gui.close"), b -> this.method_25419())
                .method_46434(panelX + (panelW - 120) / 2, panelY + panelH + 6, 120, 20)
                .method_46431());
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubled) {
        // Switching tabs resets scroll because the other tab's content height can differ.
        if (event.method_74245() == 0 && event.comp_4799() >= tabY && event.comp_4799() < tabY + TAB_H) {
            if (event.comp_4798() >= tab0X && event.comp_4798() < tab0X + tabW) {
                activeTab = 0;
                scroll = 0;
                return true;
            }
            if (event.comp_4798() >= tab1X && event.comp_4798() < tab1X + tabW) {
                activeTab = 1;
                scroll = 0;
                return true;
            }
        }

        // clique em uma linha -> pede a revisão da partida ao servidor
        if (event.method_74245() == 0
                && event.comp_4798() >= panelX && event.comp_4798() < panelX + panelW
                && event.comp_4799() >= listTop && event.comp_4799() < listBottom) {
            // Walks the blocks in the same order and with the same heights used for drawing,
            // starting at the scrolled position; the first block containing the click wins.
            int y = listTop - scroll;
            for (HistoryMatch m : filtered()) {
                int bh = blockHeight(m);
                if (event.comp_4799() >= y && event.comp_4799() < y + bh) {
                    // Sends the match's own index(), not its position in the filtered list.
                    ClientPlayNetworking.send(new RequestMatchReviewPayload(m.index()));
                    return true;
                }
                y += bh;
            }
        }
        return super.method_25402(event, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll > 0) {
            // One wheel notch moves 14 px, and a positive scrollY moves up: scroll 20 with scrollY
            // 1 gives 6, then the result is clamped to 0..maxScroll.
            scroll = Math.max(0, Math.min(maxScroll, scroll - (int) (scrollY * LINE_H)));
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);

        g.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, PANEL_BG);
        g.method_73198(panelX, panelY, panelW, panelH, PANEL_BORDER);
        g.method_27534(this.field_22793, this.field_22785, panelX + panelW / 2, panelY + 8, 0xFFFFFFFF);

        drawTab(g, tab0X, class_2561.method_43469("blockguessr.gui.history.tab.mp", countTab(true)), activeTab == 0);
        drawTab(g, tab1X, class_2561.method_43469("blockguessr.gui.history.tab.sp", countTab(false)), activeTab == 1);

        List<HistoryMatch> list = filtered();
        int contentH = 0;
        for (HistoryMatch m : list) contentH += blockHeight(m);
        // For example, three matches with two results each are 12 + 28 + 8 = 48 px, 144 in total;
        // with a 100 px list area maxScroll is 44.
        maxScroll = Math.max(0, contentH - (listBottom - listTop));
        // Pulls scroll back when the content shrinks, such as after a resize.
        if (scroll > maxScroll) scroll = maxScroll;

        g.method_44379(panelX, listTop, panelX + panelW, listBottom);
        if (list.isEmpty()) {
            g.method_27534(this.field_22793,
                    class_2561.method_43471("blockguessr.gui.history.empty"),
                    panelX + panelW / 2, listTop + 12, 0xFF909090);
        } else {
            int y = listTop - scroll;
            for (HistoryMatch m : list) {
                int bh = blockHeight(m);
                // Only blocks that overlap the list area are drawn.
                if (y + bh >= listTop && y <= listBottom) {
                    // Hover also requires the mouse to be inside the list area, so a block
                    // scrolled partly out of view only highlights where it is visible.
                    boolean hover = mouseX >= panelX && mouseX <= panelX + panelW
                            && mouseY >= y && mouseY < y + bh
                            && mouseY >= listTop && mouseY < listBottom;
                    if (hover) g.method_25294(panelX + 2, y, panelX + panelW - 2, y + bh, 0x22FFFFFF);
                    drawBlock(g, m, y);
                }
                y += bh;
            }
        }
        g.method_44380();

        if (maxScroll > 0) {
            int trackH = listBottom - listTop;
            // The thumb is proportional to the visible share: 100 * 100 / 144 = 69 px, and never
            // shorter than 16.
            int barH = Math.max(16, trackH * trackH / (trackH + maxScroll));
            // Maps scroll onto the free track: scroll 22 of 44 gives listTop + 31 * 22 / 44 =
            // listTop + 15.
            int barY = listTop + (trackH - barH) * scroll / maxScroll;
            int barX = panelX + panelW - 4;
            g.method_25294(barX, listTop, barX + 2, listBottom, 0x30FFFFFF);
            g.method_25294(barX, barY, barX + 2, barY + barH, 0xFFB0B0C0);
        }
    }

    private void drawTab(class_332 g, int x, class_2561 label, boolean active) {
        g.method_25294(x, tabY, x + tabW, tabY + TAB_H, active ? TAB_ACTIVE : TAB_INACTIVE);
        if (active) g.method_25294(x, tabY + TAB_H - 2, x + tabW, tabY + TAB_H, 0xFF40E0FF);
        g.method_27534(this.field_22793, label, x + tabW / 2, tabY + 4, active ? 0xFFFFFFFF : 0xFF9090A0);
    }

    private int blockHeight(HistoryMatch m) {
        return HEADER_H + m.results().size() * LINE_H + BLOCK_PAD;
    }

    private void drawBlock(class_332 g, HistoryMatch m, int y) {
        g.method_27535(this.field_22793,
                class_2561.method_43469("blockguessr.gui.history.match",
                        FMT.format(Instant.ofEpochMilli(m.time())), m.rounds(), m.radius()),
                panelX + 10, y, 0xFF90B0FF);

        // Rows start under the header, and rank follows the order of results, so that list's order
        // decides the ranking shown.
        int ry = y + HEADER_H;
        int rank = 1;
        for (HistoryEntry e : m.results()) {
            // Gold, silver and bronze for the first three places, grey for the rest.
            int rankColor = switch (rank) {
                case 1 -> 0xFFFFD23F;
                case 2 -> 0xFFC8C8D0;
                case 3 -> 0xFFCD7F32;
                default -> 0xFF808090;
            };
            g.method_27534(this.field_22793, class_2561.method_43470(String.valueOf(rank)),
                    panelX + 18, ry + 2, rankColor);
            // The face is looked up by player name through skinFor.
            class_7532.method_52722(g, skinFor(e.name()), panelX + 28, ry, 12);
            g.method_25303(this.field_22793, e.name(), panelX + 44, ry + 2, rank == 1 ? 0xFF40E040 : 0xFFFFFFFF);

            String pts = e.score() + " pts";
            // Right-aligns the score by subtracting its text width from the panel's right edge
            // minus 12.
            g.method_25303(this.field_22793, pts,
                    panelX + panelW - 12 - this.field_22793.method_1727(pts), ry + 2, 0xFFFFE060);
            ry += LINE_H;
            rank++;
        }
        // A 1 px separator just under the last row, inside the block's BLOCK_PAD.
        g.method_25294(panelX + 8, ry + 1, panelX + panelW - 8, ry + 2, 0x20FFFFFF);
    }

    /**
     * Uses the entry from method_2874 on the current connection when there is one; if there is no
     * connection, or no entry for that name, it falls back to class_1068.method_62620().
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
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }

    // Histórico também não pausa o jogo.
    @Override
    public boolean method_25421() {
        return false;
    }
}
