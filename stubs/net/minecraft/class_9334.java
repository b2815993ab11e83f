// Stand-in for the game's item component types, for running the mod here.
package net.minecraft;

public final class class_9334<T> {
    public static final class_9334<class_9284> field_49616 = new class_9334<>();
}
