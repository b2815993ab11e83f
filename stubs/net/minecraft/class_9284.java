// Stand-in for the game's fireworks component, for running the mod here.
package net.minecraft;

import java.util.List;

public record class_9284(int flightDuration, List<class_9283> explosions) {}
