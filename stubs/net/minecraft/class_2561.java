// Stand-in for the game's text, for running the mod here.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** A literal, or a translation key with arguments resolved through the mods' English lang files. */
public final class class_2561 {
    private static Map<String, String> lang;

    private final String literal;
    private final String key;
    private final Object[] args;

    private class_2561(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43470(String literal) { return new class_2561(literal, null, new Object[0]); }

    public static class_2561 method_43471(String key) { return new class_2561(null, key, new Object[0]); }

    public static class_2561 method_43469(String key, Object... args) { return new class_2561(null, key, args); }

    public String getString() {
        if (literal != null) return literal;
        // Only keys from the mods' own lang files are known here, not the game's translations, so
        // a game key shows as the key itself.
        String pattern = lang().getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        int next = 0, from = 0;
        // Only a bare %s is filled, taking the arguments in order; the game also reads numbered
        // forms such as %1$s and %% for a percent sign, which pass through unchanged here.
        for (int at; (at = pattern.indexOf("%s", from)) >= 0; from = at + 2) {
            out.append(pattern, from, at);
            Object a = next < args.length ? args[next++] : "";
            out.append(a instanceof class_2561 t ? t.getString() : String.valueOf(a));
        }
        return out.append(pattern.substring(from)).toString();
    }

    /** assets/<mod id>/lang/en_us.json of every mod whose fabric.mod.json is on the class path. */
    private static synchronized Map<String, String> lang() {
        if (lang != null) return lang;
        lang = new HashMap<>();
        Gson gson = new Gson();
        try {
            ClassLoader cl = class_2561.class.getClassLoader();
            Enumeration<URL> mods = cl.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                String id;
                try (var r = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    id = gson.fromJson(r, JsonObject.class).get("id").getAsString();
                }
                URL file = cl.getResource("assets/" + id + "/lang/en_us.json");
                if (file == null) continue;
                try (var r = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    gson.fromJson(r, JsonObject.class).entrySet()
                        .forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("lang files unreadable", e);
        }
        return lang;
    }
}
