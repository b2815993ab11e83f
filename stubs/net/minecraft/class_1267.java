// Stand-in for the game's difficulty, for running the mod here.
package net.minecraft;

public enum class_1267 {
    field_5801("peaceful"), NORMAL("normal");

    private final String label;

    class_1267(String label) { this.label = label; }

    @Override
    public String toString() { return label; }
}
