/*
 * Pairs a name with two int coordinates, gx and gz.
 */
package me.zenlavel.blockguessr.net;

public record ReviewGuess(String name, int gx, int gz) {
}
