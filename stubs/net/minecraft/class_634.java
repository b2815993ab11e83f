// Stand-in for the game's client connection, for running the mod here.
package net.minecraft;

/** Knows the players online on the server it is connected to. */
public record class_634(class_3324 players) {
    public class_640 method_2874(String name) {
        class_3222 p = players.byName(name);
        return p == null ? null : new class_640(p.method_52814());
    }
}
