package com.melrovan.ultraman.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Global loot modifier "ultraman_mod:append_loot": appends a copy of its "item" stack to the loot
 * of the tables its "conditions" pass (e.g. neoforge:loot_table_id).
 */
public class AppendLootModifier extends LootModifier {
    /**
     * Built on first get(), which ModLootModifiers leaves to registration.
     */
    public static final Supplier<MapCodec<AppendLootModifier>> CODEC = Suppliers.memoize(() ->
            RecordCodecBuilder.mapCodec(instance -> codecStart(instance).and(
                    ItemStack.CODEC.fieldOf("item").forGetter(modifier -> modifier.item)
            ).apply(instance, AppendLootModifier::new)));

    private final ItemStack item;

    public AppendLootModifier(LootItemCondition[] conditions, ItemStack item) {
        super(conditions);
        this.item = item;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // A copy each time, so the stored stack is never handed out.
        generatedLoot.add(item.copy());
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
