/*
 * Holds a name, a score and a self flag; ShowResultPayload serializes it.
 */
package me.zenlavel.blockguessr.net;

public record Standing(String name, int score, boolean self) {
}
