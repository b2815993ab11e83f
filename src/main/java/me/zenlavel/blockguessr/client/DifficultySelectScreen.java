/*
 * Builds a match-setup screen with five preset difficulty cards above a custom panel of toggle and
 * cycling pills, and sends the chosen settings to the server. The layout method stores every card
 * and pill rectangle in fields, and both the click handler and the drawing method read them, so
 * layout must run before either one. A left click on a card sends a preset built from its IDS
 * entry with five rounds. A click on a pill changes one of the c-prefixed fields, and the start
 * pill packs all of those fields into a MatchSettings.
 */
package me.zenlavel.blockguessr.client;

import me.zenlavel.blockguessr.game.MatchSettings;
import me.zenlavel.blockguessr.net.StartMatchPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Seletor de partida: 5 cards de dificuldade + painel de
 * configuração custom (regras, radius, tempo, rodadas). Ao clicar em um card
 * ou no botão de início, envia {@link StartMatchPayload}.
 */
@Environment(EnvType.CLIENT)
public class DifficultySelectScreen extends class_437 {

    /**
     * Parallel to COLORS by card index 0 to 4; each id is passed to MatchSettings.preset and
     * appended to the difficulty and description translation keys.
     */
    private static final String[] IDS = {"easy", "normal", "hard", "insane", "megainsane"};
    private static final String[] NAMES = {"Easy", "Normal", "Hard", "Insane", "Mega Insane"};
    private static final String[] DESCS = {
            "Anda livre \u2022 10s \u2022 dia", "Parado \u2022 10s \u2022 dia",
            "Parado \u2022 5s \u2022 dia", "Anda \u2022 cego \u2022 5s",
            "Anda \u2022 cego \u2022 noite \u2022 5s"
    };
    /**
     * ARGB colors, used both for a card's left accent bar and for its name text.
     */
    private static final int[] COLORS = {
            0xFF55DD55, 0xFFEEDD55, 0xFFEE9933, 0xFFEE5555, 0xFFCC55DD
    };

    // paleta
    private static final int PANEL_BG = 0xE0121218;
    private static final int PANEL_BORDER = 0xFF3A3A4A;
    private static final int CARD_BG = 0x14FFFFFF;
    private static final int CARD_HOVER = 0x33FFFFFF;

    /**
     * Choices the time pill cycles through; 0 gets its own label and is drawn as an active pill.
     */
    private static final int[] SECONDS = {0, 5, 10, 15, 20, 30};
    private static final int[] ROUNDS = {1, 3, 5, 10};
    private static final int[] RANGES = {25, 50, 75, 100, 150};

    // estado do painel custom (loadout padrão)
    private boolean cMove = false;
    private boolean cBlind = false;
    private boolean cNight = false;
    private boolean cTeleport = true;
    private int cSeconds = 10;
    private int cRounds = 5;
    /**
     * The cycling fields must hold a value from their array for cycle to step to its neighbour;
     * any other value jumps to the array's first entry.
     */
    private int cRange = 150; // raio em blocos

    // layout (recomputado em init)
    private int panelX, panelY, panelW, panelH;
    private int cardX, cardW, cardH;
    private final int[] cardYs = new int[5];
    private int dividerY, customLabelY;
    /**
     * Each rectangle is {x, y, width, height}, the layout that in(int[], ...) and drawPill index
     * into.
     */
    private int[] moveR, blindR, nightR, timeR, roundsR, teleportR, rangeR, startR;

    public DifficultySelectScreen() {
        super(class_2561.method_43471("blockguessr.gui.difficulty.title"));
    }

    @Override
    protected void method_25426() {
        int pad = 10;
        cardH = 26;
        int gap = 3;
        panelW = 300;

        // Sums the title, five cards with gaps, divider, label, three pill rows and start button:
        // 26 + 5*29 + 14 + 16 + 22 + 4 + 22 + 4 + 22 + 8 + 22 + 8 = 313 px, capped by the window
        // height minus 46.
        int contentH = 26 + 5 * (cardH + gap) + 14 + 16 + 22 + 4 + 22 + 4 + 22 + 8 + 22 + 8;
        panelH = Math.min(this.field_22790 - 46, contentH);
        panelX = (this.field_22789 - panelW) / 2;
        // Centres the panel together with 28 px below it for the cancel button, but never places
        // it closer than 10 px to the top.
        panelY = Math.max(10, (this.field_22790 - (panelH + 28)) / 2);

        cardX = panelX + pad;
        cardW = panelW - 2 * pad;
        // Cards start 26 px below the panel top, which leaves room for the title drawn at +9.
        int y = panelY + 26;
        for (int i = 0; i < 5; i++) {
            cardYs[i] = y;
            y += cardH + gap;
        }
        // After five cards y is panelY + 171, so the divider sits at panelY + 177 and the custom
        // label 8 px lower.
        y += 6;
        dividerY = y;
        y += 8;
        customLabelY = y;
        y += 14;

        int pillH = 20;
        // With cardW = 280 each pill is (280 - 8) / 3 = 90 px wide, so the three start at offsets
        // 0, 94 and 188 and end at 278.
        int pw3 = (cardW - 8) / 3; // 2 gaps
        moveR = new int[]{cardX, y, pw3, pillH};
        blindR = new int[]{cardX + pw3 + 4, y, pw3, pillH};
        nightR = new int[]{cardX + 2 * (pw3 + 4), y, pw3, pillH};
        y += pillH + 4;
        // Two pills per row: (280 - 4) / 2 = 138 px each, with a 4 px gap between them.
        int pw2 = (cardW - 4) / 2;
        timeR = new int[]{cardX, y, pw2, pillH};
        roundsR = new int[]{cardX + pw2 + 4, y, pw2, pillH};
        y += pillH + 4;
        teleportR = new int[]{cardX, y, pw2, pillH};
        rangeR = new int[]{cardX + pw2 + 4, y, pw2, pillH};
        y += pillH + 8;
        startR = new int[]{cardX, y, cardW, 22};

        // Cancel button, 100 px wide, centred 6 px under the panel's bottom edge.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("blockguessr.gui.cancel"), b -> this.method_25419())
                .method_46434(panelX + (panelW - 100) / 2, panelY + panelH + 6, 100, 20)
                .method_46431());
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubled) {
        // Only button 0 is handled here; other buttons and clicks outside every rectangle fall
        // through to the superclass.
        if (event.method_74245() == 0) {
            double mx = event.comp_4798();
            double my = event.comp_4799();
            for (int i = 0; i < 5; i++) {
                if (in(cardX, cardYs[i], cardW, cardH, mx, my)) {
                    // Presets ignore the custom panel state and always ask for five rounds.
                    send(MatchSettings.preset(IDS[i], 5));
                    return true;
                }
            }
            if (in(moveR, mx, my)) { cMove = !cMove; return true; }
            if (in(blindR, mx, my)) { cBlind = !cBlind; return true; }
            if (in(nightR, mx, my)) { cNight = !cNight; return true; }
            // For example, cSeconds 10 becomes 15, and 30 wraps round to 0.
            if (in(timeR, mx, my)) { cSeconds = cycle(SECONDS, cSeconds); return true; }
            if (in(roundsR, mx, my)) { cRounds = cycle(ROUNDS, cRounds); return true; }
            if (in(teleportR, mx, my)) { cTeleport = !cTeleport; return true; }
            if (in(rangeR, mx, my)) { cRange = cycle(RANGES, cRange); return true; }
            if (in(startR, mx, my)) {
                // Arguments in the order radius, seconds, rounds, move, blind, night, teleport,
                // matching the accessors that send reads back.
                send(new MatchSettings(cRange, cSeconds, cRounds, cMove, cBlind, cNight, cTeleport));
                return true;
            }
        }
        return super.method_25402(event, doubled);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);

        // painel unificado
        g.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, PANEL_BG);
        g.method_73198(panelX, panelY, panelW, panelH, PANEL_BORDER);
        g.method_27534(this.field_22793,
                class_2561.method_43471("blockguessr.gui.difficulty.title"),
                panelX + panelW / 2, panelY + 9, 0xFFFFFFFF);

        for (int i = 0; i < 5; i++) {
            // Hover uses the same in() test as clicks, so the highlight matches exactly the
            // clickable area.
            boolean hover = in(cardX, cardYs[i], cardW, cardH, mouseX, mouseY);
            int y = cardYs[i];
            g.method_25294(cardX, y, cardX + cardW, y + cardH, hover ? CARD_HOVER : CARD_BG);
            g.method_25294(cardX, y, cardX + 3, y + cardH, COLORS[i]); // barra de acento
            g.method_27535(this.field_22793,
                    class_2561.method_43471("blockguessr.difficulty." + IDS[i]),
                    cardX + 9, y + 4, COLORS[i]);
            g.method_27535(this.field_22793,
                    class_2561.method_43471("blockguessr.gui.desc." + IDS[i]),
                    cardX + 9, y + 15, 0xFFA8A8B0);
        }

        // separador + rótulo custom
        g.method_25294(cardX, dividerY, cardX + cardW, dividerY + 1, 0x33FFFFFF);
        g.method_27534(this.field_22793,
                class_2561.method_43471("blockguessr.gui.difficulty.custom"),
                panelX + panelW / 2, customLabelY, 0xFFB0B0B0);

        drawPill(g, moveR, class_2561.method_43469("blockguessr.gui.pill.move", onOff(cMove)), cMove, mouseX, mouseY);
        drawPill(g, blindR, class_2561.method_43469("blockguessr.gui.pill.blind", onOff(cBlind)), cBlind, mouseX, mouseY);
        drawPill(g, nightR, class_2561.method_43469("blockguessr.gui.pill.night", onOff(cNight)), cNight, mouseX, mouseY);
        // The 0-second case uses a separate key with no number and lights the pill as active.
        class_2561 timeLabel = cSeconds <= 0
                ? class_2561.method_43471("blockguessr.gui.pill.timefree")
                : class_2561.method_43469("blockguessr.gui.pill.time", cSeconds);
        drawPill(g, timeR, timeLabel, cSeconds <= 0, mouseX, mouseY);
        // Rounds and range pills are never drawn as active; they only show their current value.
        drawPill(g, roundsR, class_2561.method_43469("blockguessr.gui.pill.rounds", cRounds), false, mouseX, mouseY);
        drawPill(g, teleportR, class_2561.method_43469("blockguessr.gui.pill.teleport", onOff(cTeleport)), cTeleport, mouseX, mouseY);
        drawPill(g, rangeR, class_2561.method_43469("blockguessr.gui.pill.range", cRange), false, mouseX, mouseY);
        drawPill(g, startR, class_2561.method_43471("blockguessr.gui.pill.start"), true, mouseX, mouseY);
    }

    private void drawPill(class_332 g, int[] r, class_2561 label, boolean active, int mx, int my) {
        boolean hover = in(r, mx, my);
        // Active pills get a green tint and inactive ones a faint white, and hovering raises the
        // alpha of either.
        int bg = active ? 0x553CB371 : 0x26FFFFFF;
        if (hover) bg = active ? 0x803CB371 : 0x44FFFFFF;
        g.method_25294(r[0], r[1], r[0] + r[2], r[1] + r[3], bg);
        g.method_73198(r[0], r[1], r[2], r[3], hover ? 0xFF8080A0 : PANEL_BORDER);
        int color = active ? 0xFF90FFB0 : 0xFFFFFFFF;
        // The label is centred horizontally and placed 6 px below the pill's top.
        g.method_27534(this.field_22793, label, r[0] + r[2] / 2, r[1] + 6, color);
    }

    private class_2561 onOff(boolean v) {
        return class_2561.method_43471(v ? "blockguessr.gui.yes" : "blockguessr.gui.no");
    }

    /**
     * Returns the entry after current, wrapping at the end; if current is absent it returns
     * values[0]. For example, range 150 becomes 25.
     */
    private int cycle(int[] values, int current) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) return values[(i + 1) % values.length];
        }
        return values[0];
    }

    private boolean in(int x, int y, int w, int h, double mx, double my) {
        // Half-open test: left and top edges count as inside, right and bottom do not, so two
        // rectangles that touch never both match.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private boolean in(int[] r, double mx, double my) {
        return in(r[0], r[1], r[2], r[3], mx, my);
    }

    /**
     * Copies every MatchSettings field into the payload, then calls method_1507 with null on the
     * client instance.
     */
    private void send(MatchSettings s) {
        ClientPlayNetworking.send(new StartMatchPayload(
                s.radius(), s.seconds(), s.rounds(), s.canMove(), s.blindness(),
                s.night(), s.teleport()));
        class_310.method_1551().method_1507(null);
    }

    // Esta tela não pausa o jogo.
    @Override
    public boolean method_25421() {
        return false;
    }
}
