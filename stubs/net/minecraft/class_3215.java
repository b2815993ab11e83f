// Stand-in for the game's chunk manager, for running the mod here.
package net.minecraft;

public record class_3215(class_3218 world) {
    public boolean method_12123(int cx, int cz) { return world.isChunkLoaded(cx, cz); }
}
