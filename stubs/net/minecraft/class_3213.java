// Stand-in for the game's server boss bar, for running the mod here.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3213 extends class_1259 {
    private final List<class_3222> players = new ArrayList<>();

    public class_3213(class_2561 name, class_1260 color, class_1261 style) { super(name, color, style); }

    public void method_14088(class_3222 player) {
        if (players.contains(player)) return;
        players.add(player);
        player.bossBars.add(this);
    }

    public void method_14094() {
        for (class_3222 p : players) p.bossBars.remove(this);
        players.clear();
    }
}
