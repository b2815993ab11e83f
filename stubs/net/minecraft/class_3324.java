// Stand-in for the game's player list, for running the mod here.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    public final List<class_3222> players = new ArrayList<>();

    /**
     * Hands out a copy here, where the game returns its live list.
     */
    public List<class_3222> method_14571() { return new ArrayList<>(players); }

    public class_3222 method_14602(UUID id) {
        for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
        return null;
    }

    public class_3222 byName(String name) {
        for (class_3222 p : players) if (p.method_5820().equals(name)) return p;
        return null;
    }
}
