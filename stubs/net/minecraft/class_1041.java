// Stand-in for the game's window, for running the mod here.
package net.minecraft;

/** 854x480 pixels at GUI scale 2 unless resized. */
public class class_1041 {
    private int width = 854, height = 480;
    private final int scale = 2;

    public int method_4495() { return scale; }

    public int guiWidth() { return width / scale; }

    public int guiHeight() { return height / scale; }

    public void resize(int width, int height) { this.width = width; this.height = height; }
}
