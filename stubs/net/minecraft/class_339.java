// Stand-in for the game's clickable widget, for running the mod here.
package net.minecraft;

public abstract class class_339 {
    protected int x, y, width, height;
    protected class_2561 message;
    public boolean field_22763 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x; this.y = y; this.width = width; this.height = height;
        this.message = message;
    }

    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25368() { return width; }
    public int height() { return height; }

    public void method_25355(class_2561 message) { this.message = message; }

    public class_2561 message() { return message; }

    /**
     * Checks bounds only, while the game's hover test also needs the widget active and visible.
     */
    public boolean contains(double mx, double my) { return mx >= x && mx < x + width && my >= y && my < y + height; }

    public abstract void press();
}
