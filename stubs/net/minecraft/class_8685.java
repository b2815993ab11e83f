// Stand-in for the game's skin textures, for running the mod here.
package net.minecraft;

public record class_8685(class_2960 texture) {}
