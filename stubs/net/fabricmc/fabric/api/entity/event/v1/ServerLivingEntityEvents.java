// Stand-in for the loader API's living entity events, for running the mod here.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;

/** Damage or death happens only if every listener returns true. */
public final class ServerLivingEntityEvents {
    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>(ls -> (entity, source, amount) -> {
        for (AllowDamage l : Event.copy(ls)) if (!l.allowDamage(entity, source, amount)) return false;
        return true;
    });

    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>(ls -> (entity, source, amount) -> {
        for (AllowDeath l : Event.copy(ls)) if (!l.allowDeath(entity, source, amount)) return false;
        return true;
    });

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(Object entity, Object source, float amount);
    }

    @FunctionalInterface
    public interface AllowDeath {
        boolean allowDeath(Object entity, Object source, float amount);
    }
}
