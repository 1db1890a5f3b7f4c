/*
 * Server-side handler for a stone-mode player: it cancels that player's attacks on entities and
 * stops mobs from setting that player as a target. Both handlers read the player's energy data and
 * ignore any exception from the lookup, leaving the event untouched.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

@EventBusSubscriber(modid = "ultraman_mod")
public class StoneModeServerHandler {

    /**
     * 服务端拦截攻击事件（左键攻击实体）
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        // Only the logical server's firing is canceled. Client-side blocking is done by
        // StoneModeHandler.
        if (player == null || player.level().isClientSide) return;

        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data.isStoneMode()) {
                event.setCanceled(true);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 服务端拦截实体仇恨设置事件
     */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        // 如果生物想要对某个目标产生仇恨
        LivingEntity newTarget = event.getNewAboutToBeSetTarget();

        // Only a Mob choosing a Player as its new target is checked. Other entities and non-player
        // targets pass unchanged.
        if (newTarget instanceof Player) {
            Player player = (Player) newTarget;
            LivingEntity entity = event.getEntity();
            if (entity instanceof Mob) {
                Mob mob = (Mob) entity;
                try {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    if (data.isStoneMode()) {
                        // 【关键】如果是石化模式，取消设置仇恨
                        event.setCanceled(true);

                        // 如果该生物已经正在以此玩家为目标，清除它
                        if (mob.getTarget() == player) {
                            // Canceling only blocks the new assignment, so a target the mob
                            // already holds has to be dropped explicitly, or the mob would keep
                            // pursuing.
                            mob.setTarget(null);
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
