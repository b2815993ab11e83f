// Stand-in for the game's subtitle packet, for running the mod here.
package net.minecraft;

public record class_5903(class_2561 text) {}
