// Stand-in for the game's team rules, for running the mod here.
package net.minecraft;

public abstract class class_270 {
    /** Name tag visibility; field_1435 shows none. */
    public enum class_271 { ALWAYS, field_1435 }

    /** Collision rule; field_1443 pushes no one. */
    public enum class_272 { ALWAYS, field_1443 }
}
