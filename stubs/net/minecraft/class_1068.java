// Stand-in for the game's default skin helper, for running the mod here.
package net.minecraft;

public final class class_1068 {
    public static class_8685 method_62620() { return new class_8685(class_2960.method_60655("skins", "default")); }
}
