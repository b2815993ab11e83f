// Stand-in for the game's render pipelines, for running the mod here.
package net.minecraft;

public final class class_10799 {
    public static final Object field_56883 = "gui textured";
}
