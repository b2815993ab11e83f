// Stand-in for the game's map colour, for running the mod here.
package net.minecraft;

public class class_3620 {
    /** No colour: air. */
    public static final class_3620 field_16008 = new class_3620(0);
    public static final class_3620 field_16019 = new class_3620(0x4040FF);

    private final int rgb;

    public class_3620(int rgb) { this.rgb = rgb; }

    /** Opaque ARGB, darker for the lower brightness levels; air stays transparent. */
    public int method_15820(class_6594 brightness) {
        if (this == field_16008) return 0;
        int r = (rgb >> 16 & 0xFF) * brightness.factor / 255;
        int g = (rgb >> 8 & 0xFF) * brightness.factor / 255;
        int b = (rgb & 0xFF) * brightness.factor / 255;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    public enum class_6594 {
        field_34759(180), field_34760(220), field_34761(255);

        final int factor;

        class_6594(int factor) { this.factor = factor; }
    }
}
