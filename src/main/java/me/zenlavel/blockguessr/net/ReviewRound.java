/*
 * Groups target x/z coordinates with a list of ReviewGuess entries.
 */
package me.zenlavel.blockguessr.net;

import java.util.List;

public record ReviewRound(int targetX, int targetZ, List<ReviewGuess> guesses) {
}
