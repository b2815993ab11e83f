// Stand-in for the game's server scoreboard, for running the mod here.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2995 {
    public final Map<String, class_268> teams = new LinkedHashMap<>();

    public class_268 method_1153(String name) { return teams.get(name); }

    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("team " + name + " exists");
        class_268 team = new class_268(name);
        teams.put(name, team);
        return team;
    }

    /** A member is in one team at a time. */
    public boolean method_1172(String member, class_268 team) {
        for (class_268 t : teams.values()) t.members.remove(member);
        return team.members.add(member);
    }

    public void method_1191(class_268 team) { teams.remove(team.name); }
}
