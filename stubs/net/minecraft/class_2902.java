// Stand-in for the game's heightmap, for running the mod here.
package net.minecraft;

public class class_2902 {
    /** field_13200 is the top of the ground; the others count water as the top. */
    public enum class_2903 { field_13202, field_13197, field_13203, field_13200 }
}
