// Stand-in for Minecraft's CombatTracker: records the damage an entity took (source and amount).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

import java.util.ArrayList;
import java.util.List;

public class CombatTracker {
    private final LivingEntity mob;
    private final List<Entry> entries = new ArrayList<>();

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    /**
     * Only appends an entry; Minecraft's tracker also tracks when combat starts and ends.
     */
    public void recordDamage(DamageSource source, float damage) {
        entries.add(new Entry(source, damage, mob.tickCount));
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public record Entry(DamageSource source, float damage, int tick) {
    }
}
