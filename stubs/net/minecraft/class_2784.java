// Stand-in for the game's world border, for running the mod here.
package net.minecraft;

public class class_2784 {
    public double centerX, centerZ, size = 59_999_968.0;

    public void method_11978(double x, double z) { centerX = x; centerZ = z; }
    public void method_11969(double size) { this.size = size; }

    @Override
    public String toString() { return "centre " + centerX + " " + centerZ + ", size " + size; }
}
