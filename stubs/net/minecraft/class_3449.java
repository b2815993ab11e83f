// Stand-in for the game's structure start, for running the mod here.
package net.minecraft;

/** A structure placed by the terrain: its box, and whether it has any piece at all. */
public record class_3449(class_3341 box, boolean hasPieces) {
    public boolean method_16657() { return hasPieces; }

    public class_3341 method_14969() { return box; }
}
