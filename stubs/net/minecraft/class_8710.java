// Stand-in for the game's custom payload, for running the mod here.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** The payload's type, known by its id. */
    record class_9154<T extends class_8710>(class_2960 id) {}
}
