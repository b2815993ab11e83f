// Stand-in for the game's sound categories, for running the mod here.
package net.minecraft;

public enum class_3419 { field_15250 }
