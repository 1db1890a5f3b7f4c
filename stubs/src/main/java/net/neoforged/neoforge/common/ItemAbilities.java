// Stand-in for NeoForge's ItemAbilities: the sword abilities and the set a sword performs by default.
package net.neoforged.neoforge.common;

import java.util.Set;

public class ItemAbilities {
    public static final ItemAbility SWORD_DIG = ItemAbility.get("sword_dig");
    public static final ItemAbility SWORD_SWEEP = ItemAbility.get("sword_sweep");

    public static final Set<ItemAbility> DEFAULT_SWORD_ACTIONS = Set.of(SWORD_DIG, SWORD_SWEEP);
}
