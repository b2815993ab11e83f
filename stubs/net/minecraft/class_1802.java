// Stand-in for the game's items, for running the mod here.
package net.minecraft;

public enum class_1802 { field_8639 }
