// Stand-in for the game's item stack, for running the mod here.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1799 {
    public final class_1802 item;
    private final Map<class_9334<?>, Object> components = new HashMap<>();

    public class_1799(class_1802 item) { this.item = item; }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9334<T> type, T value) { return (T) components.put(type, value); }
}
