// Stand-in for the game's status effect instance, for running the mod here.
package net.minecraft;

/** A duration of -1 lasts until removed. */
public record class_1293(class_1294 type, int duration, int amplifier, boolean ambient, boolean visible) {
    @Override
    public String toString() { return type.label + (amplifier > 0 ? " " + (amplifier + 1) : ""); }
}
