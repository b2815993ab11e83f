// Stand-in for the game's image-backed texture, for running the mod here.
package net.minecraft;

import java.util.function.Supplier;

public record class_1043(Supplier<String> name, class_1011 image) {}
