// Stand-in for the game's mouse click, for running the mod here.
package net.minecraft;

/** Position and button: 0 left, 1 right. */
public record class_11909(double comp_4798, double comp_4799, int method_74245) {}
