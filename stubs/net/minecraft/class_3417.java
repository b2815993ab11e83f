// Stand-in for the game's sound events, for running the mod here.
package net.minecraft;

public enum class_3417 {
    field_14709("chime"), field_14622("pling");

    public final String label;

    class_3417(String label) { this.label = label; }
}
