// Stand-in for the game's bounding box, for running the mod here.
package net.minecraft;

public record class_3341(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    public class_2338 method_22874() {
        return new class_2338((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }
}
