// Stand-in for NeoForge's IGlobalLootModifier: a loot modifier, known by the codec it is registered under; the codec of
// the loot conditions a modifier's data lists.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = Codec.of(
            conditions -> Codec.list(LootItemCondition.DIRECT_CODEC).encode(java.util.List.of(conditions)),
            json -> Codec.list(LootItemCondition.DIRECT_CODEC).decode(json).toArray(new LootItemCondition[0]));

    // Changes the loot a table has just generated and returns it.
    it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> apply(
            it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> generatedLoot,
            net.minecraft.world.level.storage.loot.LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();
}
