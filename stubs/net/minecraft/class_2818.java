// Stand-in for the game's world chunk, for running the mod here.
package net.minecraft;

import java.util.Map;

public record class_2818(Map<String, class_3449> starts) {
    public Map<String, class_3449> method_12016() { return starts; }
}
