// Stand-in for NeoForge's LootModifierManager: the global loot modifiers the server read, in the order
// data/neoforge/loot_modifiers/global_loot_modifiers.json lists them; the loot of each table rolled passes through them.
package net.neoforged.neoforge.common.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public class LootModifierManager {
    private final List<IGlobalLootModifier> modifiers = new ArrayList<>();

    public void add(IGlobalLootModifier modifier) {
        modifiers.add(modifier);
    }

    /** NeoForge's hook after a table's roll: each modifier in turn changes the loot. */
    public ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> loot, LootContext context) {
        for (IGlobalLootModifier modifier : modifiers) {
            loot = modifier.apply(loot, context);
        }
        return loot;
    }
}
