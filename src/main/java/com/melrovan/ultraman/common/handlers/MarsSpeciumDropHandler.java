/*
 * Drops one spacium matter item where an entity dies, but only when a server player killed it in
 * the Mars dimension and its type ID is in the aotesw namespace; other deaths are left alone.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.ModDimensions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * 火星特奥掉落物处理器
 * 火星上被玩家击杀的 aotesw mod 怪物掉落怪兽特奥物质(ultraman_mod:spacium_matter)
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class MarsSpeciumDropHandler {

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        Entity entity = event.getEntity();
        if (entity == null) return;
        
        // 检查击杀者是否是玩家
        DamageSource source = event.getSource();
        Entity killerEntity = source.getEntity();
        if (!(killerEntity instanceof ServerPlayer player)) return;
        
        // 检查维度是否为火星
        if (player.level().dimension() != ModDimensions.MARS_LEVEL) return;
        
        // 检查实体是否是aotesw mod的怪物
        String entityId = entity.getType().builtInRegistryHolder().key().location().toString();
        // Matches on the namespace prefix, so every entity type under aotesw qualifies, not only
        // aotesw:sc_1.
        if (!entityId.startsWith("aotesw:")) return;

        // 掉落特奥物质
        ItemStack speciumMatter = new ItemStack((ItemLike) ModItems.SPACIUM_MATTER.get());
        // The stack is spawned as an item entity at the dying entity's position.
        entity.spawnAtLocation(speciumMatter);
    }
}
