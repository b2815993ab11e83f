// Stand-in for the game's entity status packet, for running the mod here.
package net.minecraft;

public record class_2663(class_3222 entity, byte status) {}
