// Stand-in for the game's firework rocket entity, for running the mod here.
package net.minecraft;

public record class_1671(class_3218 world, double x, double y, double z, class_1799 stack) {
    @Override
    public String toString() { return String.format("firework rocket at %.1f %.1f %.1f", x, y, z); }
}
