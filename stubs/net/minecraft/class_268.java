// Stand-in for the game's scoreboard team, for running the mod here.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_268 extends class_270 {
    public final String name;
    public final Set<String> members = new LinkedHashSet<>();
    public class_271 nameTags = class_271.ALWAYS;
    public class_272 collision = class_272.ALWAYS;
    /** The flag the mod sets with method_1143. */
    public boolean flag = true;

    public class_268(String name) { this.name = name; }

    public void method_1145(class_271 visibility) { nameTags = visibility; }

    public void method_1143(boolean flag) { this.flag = flag; }

    public void method_1149(class_272 rule) { collision = rule; }
}
