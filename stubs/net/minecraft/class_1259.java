// Stand-in for the game's boss bar, for running the mod here.
package net.minecraft;

public abstract class class_1259 {
    protected class_2561 name;
    protected float percent = 1f;
    protected final class_1260 color;
    protected final class_1261 style;

    protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
        this.name = name;
        this.color = color;
        this.style = style;
    }

    public void method_5408(float percent) { this.percent = percent; }

    public void method_5413(class_2561 name) { this.name = name; }

    @Override
    public String toString() { return name.getString() + " [" + Math.round(percent * 100) + "%, " + color + "]"; }

    /**
     * Only two colours and one style exist here, while the game's boss bar has seven colours and
     * five styles.
     */
    public enum class_1260 { field_5782, field_5785 }

    public enum class_1261 { field_5795 }
}
