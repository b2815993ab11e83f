// Stand-in for the game's native image, for running the mod here.
package net.minecraft;

/** Pixels in ABGR order, row by row. */
public class class_1011 {
    public final int width, height;
    private final int[] pixels;

    public class_1011(int width, int height, boolean zeroed) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void method_4305(int x, int y, int abgr) { pixels[y * width + x] = abgr; }
}
