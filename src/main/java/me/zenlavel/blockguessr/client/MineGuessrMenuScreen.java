/*
 * Shows a small menu: a scaled icon and title above three stacked centered buttons that open
 * DifficultySelectScreen, send a history request, or close. All positions are offsets from the
 * screen center, recomputed from the current width and height.
 */
package me.zenlavel.blockguessr.client;

import me.zenlavel.blockguessr.net.RequestHistoryPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** The "MineGuessr" menu: Play / History / Close. */
@Environment(EnvType.CLIENT)
public class MineGuessrMenuScreen extends class_437 {

    private static final class_2960 PLANET =
            class_2960.method_60655("blockguessr", "textures/gui/planet.png");

    public MineGuessrMenuScreen() {
        super(class_2561.method_43471("blockguessr.gui.esc.start"));
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        // Buttons are 200 wide at y, y + 24 and y + 52, leaving 4 pixels under the first and 8
        // under the second.
        int y = this.field_22790 / 2 - 20;
        this.method_37063(class_4185.method_46430(class_2561.method_43471("blockguessr.gui.menu.play"),
                b -> class_310.method_1551().method_1507(new DifficultySelectScreen()))
                .method_46434(cx - 100, y, 200, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("blockguessr.gui.matchover.history"),
                b -> ClientPlayNetworking.send(RequestHistoryPayload.INSTANCE))
                .method_46434(cx - 100, y + 24, 200, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("blockguessr.gui.close"),
                b -> method_25419())
                .method_46434(cx - 100, y + 52, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        int cx = this.field_22789 / 2;
        // The title is 56 pixels above center, and the icon's top is 40 pixels above the title.
        int ty = this.field_22790 / 2 - 56;
        // Draws the whole 16x16 texture scaled to a 32x32 square centered on cx.
        g.method_25302(class_10799.field_56883, PLANET, cx - 16, ty - 40, 0f, 0f, 32, 32, 16, 16, 16, 16);
        g.method_27534(this.field_22793, class_2561.method_43470("§b§lMineGuessr"), cx, ty, 0xFFFFFFFF);
    }

    @Override
    public boolean method_25421() { return false; }
}
