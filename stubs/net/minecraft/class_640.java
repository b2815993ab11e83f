// Stand-in for the game's player list entry, for running the mod here.
package net.minecraft;

public record class_640(class_8685 skin) {
    public class_8685 method_52810() { return skin; }
}
