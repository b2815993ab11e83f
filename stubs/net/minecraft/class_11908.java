// Stand-in for the game's key input, for running the mod here.
package net.minecraft;

public record class_11908(int key) {}
