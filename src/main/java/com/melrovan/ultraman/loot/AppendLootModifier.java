package com.melrovan.ultraman.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

/**
 * Global loot modifier "ultraman_mod:append_loot": appends a copy of its "item" stack to the loot
 * it is applied to.
 */
public class AppendLootModifier implements IGlobalLootModifier {
    /**
     * Built on first get(), which ModLootModifiers leaves to registration.
     */
    public static final Supplier<MapCodec<AppendLootModifier>> CODEC = Suppliers.memoize(() ->
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    ItemStack.CODEC.fieldOf("item").forGetter(modifier -> modifier.item)
            ).apply(instance, AppendLootModifier::new)));

    private final ItemStack item;

    public AppendLootModifier(ItemStack item) {
        this.item = item;
    }

    @Override
    public ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // A copy each time, so the stored stack is never handed out.
        generatedLoot.add(item.copy());
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
