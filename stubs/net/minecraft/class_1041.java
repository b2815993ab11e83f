// Stand-in for the game's window, for running the mod here.
package net.minecraft;

/** 1920x1080 pixels at GUI scale 3 (screens get 640x360) unless resized. */
public class class_1041 {
    public static final int WIDTH = 1920, HEIGHT = 1080;

    private int width = WIDTH, height = HEIGHT;
    private final int scale = 3;

    public int method_4495() { return scale; }

    public int guiWidth() { return width / scale; }

    public int guiHeight() { return height / scale; }

    public void resize(int width, int height) { this.width = width; this.height = height; }
}
