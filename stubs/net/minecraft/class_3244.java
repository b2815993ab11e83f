// Stand-in for the game's play network handler of a server player, for running the mod here.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3244 {
    public final class_3222 field_14140;
    /** Packets sent to the player, in order. */
    public final List<Object> packets = new ArrayList<>();

    public class_3244(class_3222 player) { this.field_14140 = player; }

    public void method_14364(Object packet) { packets.add(packet); }
}
