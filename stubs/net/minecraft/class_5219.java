// Stand-in for the game's saved world properties, for running the mod here.
package net.minecraft;

public class class_5219 {
    public class_1267 difficulty = class_1267.NORMAL;

    public class_1267 method_207() { return difficulty; }
}
