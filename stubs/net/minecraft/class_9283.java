// Stand-in for the game's firework explosion, for running the mod here.
package net.minecraft;

import it.unimi.dsi.fastutil.ints.IntList;

public record class_9283(class_1782 shape, IntList colors, IntList fadeColors, boolean trail, boolean twinkle) {
    public enum class_1782 { field_7977 }
}
