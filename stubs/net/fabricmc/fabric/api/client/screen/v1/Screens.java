// Stand-in for the loader API's screen helpers, for running the mod here.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    /** The screen's own button list: what is added here is on the screen. */
    public static List<class_339> getButtons(class_437 screen) { return screen.buttons; }
}
