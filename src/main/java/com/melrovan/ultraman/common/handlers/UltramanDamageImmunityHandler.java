/*
 * Shields players during special states kept in UltramanEnergyData: stone mode, awaiting
 * qualification, the transform animation and the detransform delay. While transformed, it also
 * blocks fire, lava, hot-floor and trample damage. Three HIGHEST-priority handlers cover the
 * invulnerability check, incoming damage and the Pre stage, and each reads the data fresh. Every
 * data lookup sits inside a Throwable catch, so a failing lookup skips that rule without breaking
 * damage handling. Apart from the fallback branch, none of these handlers checks for the client
 * side.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.client.animation.BetaCapsuleAnimationManager;
import com.melrovan.ultraman.common.damage.UltramanDamageSources;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "ultraman_mod")
public class UltramanDamageImmunityHandler {
    // 检查无敌状态
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInvulnerabilityCheck(EntityInvulnerabilityCheckEvent event) {
        if (event.getEntity() instanceof Player player) {
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                // The early return only skips a second check that would set the same flag.
                if (data.isTransformAnimationPlaying()) {
                    event.setInvulnerable(true);
                    return;
                }
                if (data.isDetransformDelayActive()) {
                    event.setInvulnerable(true);
                }
            } catch (Throwable ignored) {}
        }
    }

    // 按状态免疫或限制伤害
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof Player player) {
            // 结晶状态免疫所有伤害
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                // Stone mode zeroes all damage and returns before the qualification clamp runs.
                if (data.isStoneMode()) {
                    event.setNewDamage(0);
                    return;
                }
            } catch (Throwable ignored) {}

            // 资格检验免疫致命伤
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                if (data.isAwaitingQualification()) {
                    // 确保落到最小安全血量（1.0）
                    float hp = player.getHealth();
                    // Worked example: at 5 HP with 7 incoming, allowed is 4 and health ends at
                    // exactly 1.0; at 0.8 HP, the damage becomes 0.
                    if (hp <= 1.0f) {
                        // 已经处于或低于最小血量，强制取消本次伤害
                        event.setNewDamage(0);
                        return;
                    }

                    float minKeep = 1.0f;
                    float allowed = Math.max(0.0f, hp - minKeep);
                    float incoming = event.getNewDamage();
                    // 如果此次伤害会把血量降到牺牲线以下，则缩减伤害量使血量恰好保持为1.0
                    if (incoming > allowed) {
                        event.setNewDamage(allowed);
                    }
                }
            } catch (Throwable ignored) {}

            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                // This runs after the qualification clamp, so during an animation or detransform
                // delay the zero overrides any clamped amount.
                if (data.isTransformAnimationPlaying()) {
                    event.setNewDamage(0);
                    return;
                }
                if (data.isDetransformDelayActive()) {
                    event.setNewDamage(0);
                }
            } catch (Throwable ignored) {}
        }
    }

    // 取消岩浆和火焰
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof Player player) {
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                // Stone mode cancels at the incoming stage too, so the hit never reaches the Pre
                // stage.
                if (data.isStoneMode()) {
                    event.setAmount(0);
                    event.setCanceled(true);
                    return;
                }
            } catch (Throwable ignored) {}

            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                if (data.isTransformAnimationPlaying()) {
                    event.setCanceled(true);
                    return;
                }
                if (data.isDetransformDelayActive()) {
                    event.setCanceled(true);
                    return;
                }

                // Players who are not transformed leave here, so the fire and trample immunity
                // below applies only while transformed.
                if (!data.isTransformed()) {
                    return;
                }
            } catch (Throwable ignored) {
                // If the data lookup throws, only the client side consults the client animation
                // manager. Either way the handler returns without applying the rules below.
                try {
                    if (player.level().isClientSide) {
                        if (BetaCapsuleAnimationManager.isPlayingAnimation(player)) {
                            event.setCanceled(true);
                        }
                    }
                } catch (Throwable ignored2) {}
                return;
            }

            // 取消特定伤害类型
            if (isLavaOrFireDamage(event.getSource())) {
                event.setCanceled(true);

                // Clearing the burning state stops on-fire damage from coming back each tick after
                // the hit is cancelled.
                if (player.isOnFire()) {
                    player.clearFire();
                }
                return;
            }

            // 免疫踩踏伤害
            if (UltramanDamageSources.isTrampleDamage(event.getSource())) {
                event.setCanceled(true);
            }
        }
    }

    // 检查岩浆/火焰
    private static boolean isLavaOrFireDamage(DamageSource source) {
        // The IS_FIRE tag is checked first, then the individual types; HOT_FLOOR is included, so
        // magma blocks are covered as well.
        if (source.is(DamageTypeTags.IS_FIRE)) {
            return true;
        }

        if (source.is(DamageTypes.LAVA)) {
            return true;
        }

        if (source.is(DamageTypes.HOT_FLOOR)) {
            return true;
        }

        if (source.is(DamageTypes.IN_FIRE)) {
            return true;
        }

        if (source.is(DamageTypes.ON_FIRE)) {
            return true;
        }

        return false;
    }
}
