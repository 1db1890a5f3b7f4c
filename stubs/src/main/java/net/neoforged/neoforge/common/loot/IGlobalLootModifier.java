// Stand-in for NeoForge's IGlobalLootModifier: a loot modifier, known by the codec it is registered under.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.MapCodec;

public interface IGlobalLootModifier {
    // Changes the loot a table has just generated and returns it.
    it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> apply(
            it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> generatedLoot,
            net.minecraft.world.level.storage.loot.LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();
}
