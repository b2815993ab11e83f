/*
 * Holds the server-side settings of a match, and preset builds them from a named difficulty.
 */
package me.zenlavel.blockguessr.game;

/** Server-side parameters of a match. */
public record MatchSettings(int radius, int seconds, int rounds, boolean canMove, boolean blindness, boolean night, boolean teleport) {

	/** Default parameters by preset name ("easy", "hard", ...). */
	public static MatchSettings preset(String name, int rounds) {
		// Matching ignores case. Every preset uses radius 150 with teleport on, and unknown names
		// fall back to 10 seconds with movement, blindness and night off.
		return switch (name.toLowerCase()) {
			case "easy" -> new MatchSettings(150, 0, rounds, false, false, false, true);
			case "hard" -> new MatchSettings(150, 5, rounds, false, false, false, true);
			case "insane" -> new MatchSettings(150, 5, rounds, true, true, false, true);
			case "megainsane" -> new MatchSettings(150, 5, rounds, true, true, true, true);
			default -> new MatchSettings(150, 10, rounds, false, false, false, true);
		};
	}
}
