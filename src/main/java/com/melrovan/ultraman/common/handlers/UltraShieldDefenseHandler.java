/*
 * Lets a raised ultra shield absorb incoming damage on the server before lower-priority handlers
 * see it. onPlayerHurt goes on only if the shield is the item in use, canBlockDamage accepts the
 * source, and isDamageFromFront accepts the direction. It then charges the shield's durability and
 * either cancels the hit or, when the shield breaks, lets only the spillover through.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.common.damage.UltramanDamageSources;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.item.UltraShieldItem;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * 奥特盾防御效果处理器 - 格挡机制
 *
 * - 只有举盾时才格挡（player.isUsingItem() 包含举盾状态）
 * - 只能格挡正面伤害（不能格挡背面攻击）
 * - 可以格挡奥特曼技能（光束类、切轮类、光迷拳、奥特火花）、投射物和近战攻击
 * - 光束类攻击只按20%扣除盾牌耐久
 * - 盾牌破碎时，溢出的伤害会作用到玩家身上
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class UltraShieldDefenseHandler {

    /**
     * 监听玩家受伤事件 - 优先级HIGH，在其他处理之前
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide) return;

        // ★ 关键检查：玩家必须正在举盾（使用盾牌）
        if (!player.isUsingItem()) return;

        ItemStack usedItem = player.getUseItem();
        // Only the stack currently in use counts, so a shield that is held but not raised is
        // ignored.
        if (!usedItem.is(ModItems.ULTRA_SHIELD.get())) return;

        var damageSource = event.getSource();

        // 检查是否为可格挡的伤害类型
        if (!canBlockDamage(damageSource)) return;

        // ★ 关键：必须从正面受击才能格挡
        if (!isDamageFromFront(player, damageSource)) return;

        float damage = event.getAmount();

        // 计算防御效果
        float damageReduction = 1.0f; // 默认全额吸收

        // 奥特曼光束攻击只扣除20%耐久
        if (UltramanDamageSources.isAnyBeamDamage(damageSource)) {
            // This factor scales only the durability cost; a blocked beam is still cancelled in
            // full. A 100-damage beam costs 20 durability, while a 100-damage arrow costs 100.
            damageReduction = 0.2f;
        }

        float actualDamage = damage * damageReduction;

        // 扣除耐久
        boolean shieldBroken = UltraShieldItem.damageShield(usedItem, actualDamage);

        // On a break, the remaining shield health is read before shrink(1) can empty the stack,
        // and its absolute value becomes the new damage. If a shield at 10 is left at minus 20 by
        // a 30 hit, 20 goes through; exactly zero cancels the hit.
        if (shieldBroken) {
            // 盾牌破碎，播放破碎音效
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SHIELD_BREAK, SoundSource.PLAYERS, 1.0f, 1.0f);

            // ★ 盾牌负耐久的绝对值作为溢出伤害作用到玩家身上，没有溢出则取消伤害
            float overflow = Math.abs(UltraShieldItem.getShieldHealth(usedItem));

            // 移除盾牌
            usedItem.shrink(1);
            // Using stops so the player is no longer counted as raising an emptied stack.
            player.stopUsingItem();

            if (overflow > 0.0f) {
                event.setAmount(overflow);
            } else {
                event.setCanceled(true);
            }
        } else {
            // 盾牌格挡成功，播放格挡音效
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 1.0f);

            // ★ 取消伤害事件（不扣血）
            event.setCanceled(true);
        }
    }

    /**
     * 检查伤害类型是否可被格挡
     * ★ 可以格挡奥特曼技能、投射物和近距离攻击
     */
    private static boolean canBlockDamage(DamageSource damageSource) {
        // ★ 1. 所有奥特曼光束类攻击都可以被格挡
        if (UltramanDamageSources.isAnyBeamDamage(damageSource)) {
            // The first match returns true; since every branch only returns true, their order does
            // not change the result.
            return true;
        }

        // ★ 2. 所有投射物（弓箭等）都可以被格挡
        if (damageSource.is(DamageTypeTags.IS_PROJECTILE)) {
            return true;
        }

        // ★ 3. 所有奥特曼切轮攻击可以被格挡
        if (UltramanDamageSources.isCuttingWheelDamage(damageSource)) {
            return true;
        }

        // ★ 4. 光迷拳可以被格挡
        if (UltramanDamageSources.isEyeSluggerDamage(damageSource)) {
            return true;
        }

        // ★ 5. 奥特火花可以被格挡
        if (UltramanDamageSources.isUltraSparkDamage(damageSource)) {
            return true;
        }

        // ★ 6. 近战攻击可以被格挡（直接来源与攻击者距离小于3格）
        if (damageSource.getDirectEntity() != null && damageSource.getEntity() != null) {
            // This covers melee because for a direct hit the direct entity is the attacker itself,
            // at distance zero. Sources with no entity, such as falling or fire, end at false.
            if (damageSource.getDirectEntity().distanceTo(damageSource.getEntity()) < 3.0f) {
                return true;
            }
        }

        return false;
    }

    /**
     * 检查伤害是否来自面前（正面）
     */
    private static boolean isDamageFromFront(Player player, DamageSource damageSource) {
        Vec3 sourcePos = null;

        // 获取伤害源位置
        if (damageSource.getSourcePosition() != null) {
            // The explicit source position is tried first, then the direct entity, then the
            // attacker, so an arrow is judged by where the arrow is, not where the shooter stands.
            sourcePos = damageSource.getSourcePosition();
        } else if (damageSource.getDirectEntity() != null) {
            sourcePos = damageSource.getDirectEntity().position();
        } else if (damageSource.getEntity() != null) {
            sourcePos = damageSource.getEntity().position();
        }

        // A direction that cannot be found counts as the front.
        if (sourcePos == null) return true; // 如果无法确定方向，允许格挡

        // 计算伤害方向
        Vec3 playerPos = player.position();
        // The threshold of -0.3 accepts sources up to about 107 degrees from the look direction,
        // so only a band behind the player is unblocked; straight behind gives -1. The look vector
        // includes pitch while both points are feet positions, so looking steeply up or down pulls
        // the dot product toward zero.
        Vec3 damageDirection = sourcePos.subtract(playerPos).normalize();

        // 玩家视线方向
        Vec3 playerLook = player.getLookAngle();

        // 计算点积 - 判断伤害是否来自面前
        double dotProduct = playerLook.dot(damageDirection);

        // dotProduct > -0.3 表示伤害来自正面或侧面，可以格挡
        return dotProduct > -0.3;
    }
}
