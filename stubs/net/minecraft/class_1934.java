// Stand-in for the game's game mode, for running the mod here.
package net.minecraft;

public enum class_1934 {
    SURVIVAL("survival"), field_9216("adventure");

    private final String label;

    class_1934(String label) { this.label = label; }

    @Override
    public String toString() { return label; }
}
