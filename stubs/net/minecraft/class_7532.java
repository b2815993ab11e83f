// Stand-in for the game's player head drawer, for running the mod here.
package net.minecraft;

public final class class_7532 {
    public static void method_52722(class_332 g, class_8685 skin, int x, int y, int size) { g.head(skin, x, y, size); }
}
