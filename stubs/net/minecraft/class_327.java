// Stand-in for the game's text renderer, for running the mod here.
package net.minecraft;

/** Six pixels a character; formatting codes take no room. */
public class class_327 {
    public int method_1727(String text) { return 6 * class_332.plain(text).length(); }

    public int method_27525(class_2561 text) { return method_1727(text.getString()); }
}
