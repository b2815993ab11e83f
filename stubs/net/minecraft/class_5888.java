// Stand-in for the game's clear-title packet, for running the mod here.
package net.minecraft;

public record class_5888(boolean reset) {}
