// Stand-in for the game's block state, for running the mod here.
package net.minecraft;

public record class_2680(class_3620 color, boolean water) {
    public class_3620 method_26205(class_3218 world, class_2338 pos) { return color; }

    public class_3610 method_26227() { return new class_3610(water); }
}
