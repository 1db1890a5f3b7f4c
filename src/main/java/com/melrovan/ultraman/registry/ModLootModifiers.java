/*
 * Registers the codec for one global loot modifier type, so modifier JSON whose type is
 * ultraman_mod:append_loot decodes into an AppendLootModifier.
 */
package com.melrovan.ultraman.registry;

import com.melrovan.ultraman.loot.AppendLootModifier;
import com.mojang.serialization.MapCodec;

import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModLootModifiers {
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "ultraman_mod");

    /**
     * Data files refer to this id; if it is renamed, existing modifier files no longer resolve
     * their type.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<AppendLootModifier>> APPEND_LOOT =
            LOOT_MODIFIERS.register("append_loot", AppendLootModifier.CODEC);
}
