// Stand-in for the game's server player, for running the mod here.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A connected player: what the mod sets on it is kept, and what is sent to it is listed. */
public class class_3222 {
    private final String name;
    private final UUID uuid;
    private class_3218 world;
    private double x, y, z;
    private float yaw, pitch;
    public double vx, vy, vz;
    private class_1934 mode = class_1934.SURVIVAL;
    public final Map<class_1294, class_1293> effects = new LinkedHashMap<>();
    private final class_1702 hunger = new class_1702();
    public int fireTicks;
    public float health = 20f;
    public final class_3244 field_13987 = new class_3244(this);
    public final List<String> chat = new ArrayList<>();
    public final List<String> overlay = new ArrayList<>();
    public final List<class_8710> received = new ArrayList<>();
    public final List<class_3213> bossBars = new ArrayList<>();

    public class_3222(String name, class_3218 world, double x, double y, double z) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("player:" + name).getBytes());
        this.world = world;
        this.x = x; this.y = y; this.z = z;
    }

    public UUID method_5667() { return uuid; }
    public class_2561 method_5477() { return class_2561.method_43470(name); }
    public String method_5820() { return name; }
    public class_3218 method_51469() { return world; }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }

    /**
     * The flags and the camera reset are ignored in this stub, which only sets world, position and
     * facing, unlike the game, which uses the flags to treat parts of the move as relative.
     */
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<?> flags, float yaw, float pitch, boolean resetCamera) {
        this.world = world;
        this.x = x; this.y = y; this.z = z;
        this.yaw = yaw; this.pitch = pitch;
        return true;
    }

    /** A step the player takes on their own, at the speed it sets. */
    public void walk(double dx, double dz) {
        vx = dx; vz = dz;
        x += dx; z += dz;
    }

    public void method_18800(double vx, double vy, double vz) { this.vx = vx; this.vy = vy; this.vz = vz; }

    public class_1934 method_68876() { return mode; }
    public void method_7336(class_1934 mode) { this.mode = mode; }

    /**
     * Always replaces any effect of the same type and returns true here, while the game can turn
     * an effect down or keep a stronger one and then return false.
     */
    public boolean method_6092(class_1293 effect) { effects.put(effect.type(), effect); return true; }
    public boolean method_6016(class_1294 type) { return effects.remove(type) != null; }

    public class_1702 method_7344() { return hunger; }
    public int method_20802() { return fireTicks; }
    public void method_5646() { fireTicks = 0; }

    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? this.overlay : chat).add(message.getString());
    }

    public class_8685 method_52814() { return new class_8685(class_2960.method_60655("skins", name.toLowerCase())); }
}
