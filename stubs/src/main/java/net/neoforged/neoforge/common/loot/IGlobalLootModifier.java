// Stand-in for NeoForge's IGlobalLootModifier: a loot modifier, known by the codec it is registered under.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.MapCodec;

public interface IGlobalLootModifier {
    MapCodec<? extends IGlobalLootModifier> codec();
}
