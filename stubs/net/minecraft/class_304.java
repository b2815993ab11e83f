// Stand-in for the game's key binding, for running the mod here.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Counts presses of its key while no screen is open. */
public class class_304 {
    public static final List<class_304> REGISTERED = new ArrayList<>();

    private final String id;
    private final int code;
    private int presses;

    public class_304(String id, class_3675.class_307 type, int code, class_11900 category) {
        this.id = id;
        this.code = code;
    }

    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    public boolean method_1417(class_11908 key) { return key.key() == code; }

    public void press(int keyCode) { if (keyCode == code) presses++; }

    public enum class_11900 { field_62556 }
}
