/*
 * Changes combat for players whose UltramanEnergyData marks them as transformed. When such a
 * player strikes, it adds a flat melee bonus and spawns hit particles. When such a player is hit,
 * it blocks listed environment sources, listed mobs and weak hits, then scales down whatever
 * damage is left. The handlers run in event-priority order: the invulnerability check comes first.
 * On LivingIncomingDamageEvent, the HIGHEST immunity handler runs before the HIGH bonus. On
 * LivingDamageEvent.Pre, the NORMAL backup check zeroes damage before the LOW reduction scales it.
 * The class keeps no state of its own; every rule reads per-player energy data.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.common.config.UltramanStats;
import com.melrovan.ultraman.common.damage.UltramanDamageSources;
import com.melrovan.ultraman.registry.ModParticles;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Ultraman Combat Handler
 * 处理奥特曼与外界交互相关的免疫和增益
 *
 * - 攻击增益
 * - 免疫溺水
 * - 免疫冰冻
 * - 免疫仙人掌
 * - 免疫甜浆果丛
 * - 免疫热地板
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class UltramanCombatHandler {

    // 检查伤害来源是否应该被免疫
    private static boolean isImmuneSource(DamageSource source) {
        // Matching is by damage type, and three handlers share this list, so the same sources are
        // blocked at the invulnerability check, the incoming-damage stage and the Pre stage.
        return source.is(DamageTypes.CACTUS) ||
               source.is(DamageTypes.SWEET_BERRY_BUSH) ||
               source.is(DamageTypes.IN_WALL) ||
               source.is(DamageTypes.HOT_FLOOR) ||
               source.is(DamageTypes.FALLING_STALACTITE) ||
               source.is(DamageTypes.FALL) ||
               source.is(DamageTypes.DROWN) ||
               source.is(DamageTypes.FREEZE);
    }

    // 检查攻击者是否会造成高伤害
    private static boolean isImmuneAttacker(Entity attacker) {
        // Matching uses instanceof, so subclasses match too; a hit from one of these entities is
        // blocked for a transformed player whatever its amount.
        return attacker instanceof IronGolem ||
               attacker instanceof Vindicator ||
               attacker instanceof PiglinBrute ||
               attacker instanceof ZombifiedPiglin;
    }

    // 生成打击特效粒子
    // 动态调整粒子数量、大小和扩散范围
    private static void spawnAttackParticles(net.minecraft.world.entity.LivingEntity target, Player attacker) {
        // The whole body sits inside a catch, so any failure, such as the cast below throwing on a
        // client level, only skips the cosmetic particles.
        try {
            // The cast holds when called from onAttackerDamageBonus, because that handler returns
            // early on the client.
            ServerLevel level = (ServerLevel) target.level();

            // 随机选择粒子类型
            int random = attacker.getRandom().nextInt(3);
            net.minecraft.core.particles.SimpleParticleType particleType;

            switch (random) {
                case 0:
                    particleType = ModParticles.ATTACK.get();
                    break;
                case 1:
                    particleType = ModParticles.ATTACK_ONE.get();
                    break;
                default:
                    particleType = ModParticles.FINAL_ATTACK.get();
                    break;
            }

            // 根据目标实体大小调整粒子参数
            // 获取目标的包围盒尺寸
            float targetWidth = target.getBbWidth();
            float targetHeight = target.getBbHeight();

            // 检查攻击者是否处于全尺寸模式
            boolean isFullScale = false;
            // The lookup has its own catch, so a failure leaves isFullScale false and particles
            // still spawn at normal scale.
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(attacker);
                if (data != null && data.isTransformed()) {
                    isFullScale = data.isFullScale();
                }
            } catch (Throwable ignored) {}

            // 基础粒子数量
            int particleCount = 2;

            // 如果目标体积较大（宽度>1.5 或 高度>2.5）或处于全尺寸模式，增加粒子数量
            // 这样大型生物（如Wither、Ender Dragon）会看到更华丽的打击特效
            if (targetWidth > 1.5f || targetHeight > 2.5f || isFullScale) {
                // Example: a non-full-scale attacker hitting a 1.4 wide, 2.7 tall target gets 3
                // particles because of the height; a 0.6 by 1.95 target gets 2.
                particleCount = 3;
            }

            // 粒子扩散范围（水平方向）
            float spreadMultiplier = isFullScale ? 1.5f : 1.0f;

            // 粒子大小/速度基础值
            // 更大的目标 = 更大的粒子 = 更明显的视觉效果
            float particleSizeMultiplier = 1.0f;
            if (targetWidth > 2.0f || targetHeight > 3.0f) {
                // Worked values: a 3.0-wide target gives 1.5 + 0.75 = 2.25, which becomes 3.375 in
                // full scale; a 6.0-wide target in full scale gives 3.0 × 1.5 = 4.5, which the cap
                // cuts to 4.0; a small target in full scale gets 1.5.
                particleSizeMultiplier = 1.5f + (targetWidth / 4.0f);
            }
            if (isFullScale) {
                particleSizeMultiplier *= 1.5f;
            }
            particleSizeMultiplier = Math.min(particleSizeMultiplier, 4.0f);

            // 在目标附近生成粒子
            for (int i = 0; i < particleCount; i++) {
                // 在目标体内随机分布粒子
                // 水平方向：使用相对于目标宽度的随机偏移
                double offsetX = (attacker.getRandom().nextDouble() - 0.5) * targetWidth * spreadMultiplier;
                // 垂直方向：在目标高度范围内随机分布（50%-80%高度）
                double offsetY = targetHeight * (0.5 + attacker.getRandom().nextDouble() * 0.3);
                // Offsets are relative to the target's feet position. They cover plus or minus
                // half the width horizontally (widened 1.5 times in full scale) and 50–80% of the
                // height vertically.
                double offsetZ = (attacker.getRandom().nextDouble() - 0.5) * targetWidth * spreadMultiplier;

                // 随机偏移（增加粒子扩散效果）
                // 全尺寸模式下粒子速度更快
                double speedMultiplier = isFullScale ? 0.15 : 0.1;
                double speedX = (attacker.getRandom().nextDouble() - 0.5) * speedMultiplier;
                double speedZ = (attacker.getRandom().nextDouble() - 0.5) * speedMultiplier;

                // With a count of 0, sendParticles sends exactly one particle and uses the three
                // speed arguments as its motion, scaled by the final 1.0, not as a random spread.
                // That is why the loop calls it once per particle, and why the size value can ride
                // in the y slot.
                level.sendParticles(particleType,
                    target.getX() + offsetX,
                    target.getY() + offsetY,
                    target.getZ() + offsetZ,
                    0, // 粒子数量
                    speedX,
                    particleSizeMultiplier, // y方向速度控制大小
                    speedZ,
                    1.0);
            }
        } catch (Throwable ignored) {
            // 粒子生成失败不影响游戏
        }
    }

    // 攻击者在变身状态下造成额外伤害
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttackerDamageBonus(LivingIncomingDamageEvent event) {
        // A null source gives nothing to inspect, so the bonus is skipped.
        if (event.getSource() == null) {
            return;
        }

        // 只处理玩家造成的伤害
        if (!(event.getSource().getEntity() instanceof Player attacker)) {
            return;
        }

        // 仅在服务端处理
        if (attacker.level().isClientSide()) {
            return;
        }

        // 不影响踩踏伤害
        if (UltramanDamageSources.isTrampleDamage(event.getSource())) {
            // The mod's skill damage checks run before the direct-entity test, so skill damage
            // credited to the player never gets the flat bonus, even when the player is also the
            // direct entity.
            return;
        }

        // 不影响光束伤害
        if (UltramanDamageSources.isAnyBeamDamage(event.getSource())) {
            return;
        }

        // 不影响光轮切割伤害
        if (UltramanDamageSources.isCuttingWheelDamage(event.getSource())) {
            return;
        }

        // 不影响光轮刃伤害
        if (UltramanDamageSources.isUltraDiscBladeDamage(event.getSource())) {
            return;
        }

        // 不影响雷拳系统伤害
        if (UltramanDamageSources.isLightningFistDamage(event.getSource())) {
            return;
        }

        // 不影响雷拳闪光伤害
        if (UltramanDamageSources.isLightningFistGlitterDamage(event.getSource())) {
            return;
        }

        // 不影响艾古尔之刃伤害
        if (UltramanDamageSources.isAgulBladeDamage(event.getSource())) {
            return;
        }

        // 只处理近战攻击
        if (event.getSource().getDirectEntity() != attacker) {
            // Projectiles have the projectile as their direct entity, so ranged hits fail this
            // test and get no bonus.
            return;
        }

        // 获取攻击者的奥特数据
        UltramanEnergyData data = UltramanEnergyData.getData(attacker);
        if (!data.isTransformed()) {
            return;
        }

        // 应用近战伤害增益
        String ultramanType = data.getUltramanType();
        float damageBonus;

        // 里奥克斯专属增强攻击力
        if (ultramanType != null && ultramanType.contains("leonixon")) {
            // This is a substring match, so any type id containing "leonixon" gets a fixed 2.5 in
            // place of its configured bonus.
            damageBonus = 2.5f;
        } else {
            damageBonus = UltramanStats.getMeleeDamageBonus(ultramanType);
        }

        // The bonus is a flat addition: a 6-point hit with a 2.5 bonus becomes 8.5. It runs at
        // HIGH, after the HIGHEST immunity handler on this same event.
        float newDamage = event.getAmount() + damageBonus;
        event.setAmount(newDamage);

        // 生成打击特效粒子
        spawnAttackParticles(event.getEntity(), attacker);
    }

    // 受害者在变身状态下承受减伤
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onVictimDamageReduction(LivingDamageEvent.Pre event) {
        // This handler runs at LOW on LivingDamageEvent.Pre, after the NORMAL backup check, so it
        // scales only what the immunity checks left; zero stays zero.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        // 仅在服务端处理
        if (player.level().isClientSide()) {
            return;
        }

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) {
            return;
        }

        net.minecraft.world.damagesource.DamageSource source = event.getSource();

        // 应用减伤
        String ultramanType = data.getUltramanType();
        float reductionRate = com.melrovan.ultraman.common.config.UltramanStats.getDamageReduction(ultramanType);

        // 光束伤害减伤95%
        if (UltramanDamageSources.isAnyBeamDamage(source)) {
            // Beam damage replaces the configured rate whatever the type, so a 20-point beam hit
            // becomes 1.0.
            reductionRate = 0.95f;
        }

        // 雷拳系统伤害不减伤
        if (UltramanDamageSources.isLightningFistDamage(source)) {
            // The lightning-fist check comes after the beam override but returns before anything
            // is applied. Such damage passes unscaled even when it also counts as beam damage.
            return;
        }

        // 获取新伤害并应用减伤
        float currentDamage = event.getNewDamage();
        // Example at a 0.4 rate: 10 damage becomes 6. The clamp on the next line keeps a rate
        // above 1 from producing negative damage.
        float reducedDamage = currentDamage * (1.0f - reductionRate);
        reducedDamage = Math.max(0.0f, reducedDamage);
        event.setNewDamage(reducedDamage);
    }

    // 检查伤害来源和攻击者
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Setting the amount to 0 and cancelling stops the hit at this first damage stage, before
        // the Pre stage runs.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        // 仅在服务端处理
        if (player.level().isClientSide()) {
            return;
        }

        UltramanEnergyData data = UltramanEnergyData.getData(player);

        if (!data.isTransformed()) {
            return;
        }

        // 检查高伤害攻击者
        net.minecraft.world.entity.Entity attacker = event.getSource().getEntity();
        // This check runs before the leonixon exemption, so even leonixon types are immune to
        // these mobs.
        if (attacker != null && isImmuneAttacker(attacker)) {
            event.setAmount(0);
            event.setCanceled(true);
            return;
        }

        // 免疫低伤害非玩家攻击
        // 利奥克斯豁免：有攻击打来就是利奥克斯，必须受伤
        String ultramanType = data.getUltramanType();
        boolean isLeonixon = ultramanType != null && ultramanType.contains("leonixon");

        // The threshold tests the raw incoming amount. A 9.5 hit from a mob or an untransformed
        // player is cancelled; a hit of 10 or more passes. Damage with no causing entity skips
        // this test and goes on to the source check.
        if (attacker != null && event.getAmount() < 10 && !isLeonixon) {
            // 检查是否是变身玩家（玩家方可以在PvP中互相伤害）
            boolean isAttackerTransformed = attacker instanceof Player p &&
                UltramanEnergyData.getData(p).isTransformed();

            // 除非是变身玩家、利奥克斯，否则免疫所有低于10点的攻击
            if (!isAttackerTransformed) {
                event.setAmount(0);
                event.setCanceled(true);
                return;
            }
        }

        // 检查伤害来源
        if (isImmuneSource(event.getSource())) {
            // The source check comes last and applies to every type, including leonixon, and to
            // damage with no attacker, such as falls or drowning.
            event.setAmount(0);
            event.setCanceled(true);
            return;
        }
    }

    // 备份免疫检查
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onImmunityBackup(LivingDamageEvent.Pre event) {
        // This handler repeats the immunity rules on getNewDamage at the Pre stage, where the
        // amount may already be reduced. For example, a 12-point mob hit that armor cuts to 8
        // passed the incoming check but is zeroed here. It only zeroes the damage and never
        // cancels, and the LOW reduction then scales 0 to 0.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        // 仅在服务端处理
        if (player.level().isClientSide()) {
            return;
        }

        UltramanEnergyData data = UltramanEnergyData.getData(player);

        if (!data.isTransformed()) {
            return;
        }

        // 检查攻击者
        net.minecraft.world.entity.Entity attacker = event.getSource().getEntity();

        // 判断攻击者是否为变身玩家
        boolean isAttackerTransformed = attacker instanceof Player p &&
            UltramanEnergyData.getData(p).isTransformed();

        // 利奥克斯豁免：有攻击打来就是利奥克斯，必须受伤
        String ultramanType = data.getUltramanType();
        boolean isLeonixon = ultramanType != null && ultramanType.contains("leonixon");

        // 如果伤害低于10点，不是变身玩家攻击，也不是利奥克斯，则免疫
        if (attacker != null && event.getNewDamage() < 10 && !isAttackerTransformed && !isLeonixon) {
            event.setNewDamage(0);
            return;
        }

        // 如果攻击者是免疫类型，免疫伤害
        if (attacker != null && isImmuneAttacker(attacker)) {
            event.setNewDamage(0);
            return;
        }

        // 检查伤害来源
        if (isImmuneSource(event.getSource())) {
            event.setNewDamage(0);
        }
    }

    // 完全无敌检查
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInvulnerabilityCheck(EntityInvulnerabilityCheckEvent event) {
        // This is the earliest gate: marking the player invulnerable stops the hit before either
        // damage event fires. No low-damage rule applies here because this event carries no
        // amount.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (player.level().isClientSide()) {
            return;
        }

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) {
            return;
        }

        // 检查伤害来源
        if (isImmuneSource(event.getSource())) {
            event.setInvulnerable(true);
            return;
        }

        // 检查攻击者
        net.minecraft.world.entity.Entity attacker = event.getSource().getEntity();
        if (attacker != null && isImmuneAttacker(attacker)) {
            event.setInvulnerable(true);
        }
    }
}
