// Stand-in for the game's status effects, for running the mod here.
package net.minecraft;

public enum class_1294 {
    field_5905("invisibility"), field_5919("blindness"), field_5904("blind-mode second effect");

    public final String label;

    class_1294(String label) { this.label = label; }
}
