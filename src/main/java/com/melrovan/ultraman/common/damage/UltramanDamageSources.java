/*
 * Creates and recognises Minecraft damage sources for the mod's custom damage types, each
 * identified by a resource key held in ModDamageTypes. The instance factories build sources
 * through the damage-source helper of one stored Level. The static factories look the damage type
 * up in a supplied RegistryAccess, so they need no instance. The static is* predicates test a
 * finished source against a single key, and isAnyBeamDamage combines a fixed subset of them.
 * aceGuillotineDamage is a static entry point that uses the custom type when it can and otherwise
 * falls back to vanilla sources.
 */
package com.melrovan.ultraman.common.damage;

import com.melrovan.ultraman.registry.ModDamageTypes;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps one Level and turns damage-type keys into sources for that world; instances hold no other
 * state, so a new one can be made per use, as aceGuillotineDamage and get do.
 */
public class UltramanDamageSources {
    /**
     * Every instance factory resolves its key through this level's damageSources(), so the key
     * must be present in that level's damage type registry.
     */
    private final Level level;

    public UltramanDamageSources(Level level) {
        this.level = level;
    }

    // 踩踏
    public DamageSource trample(@Nullable Entity trampler) {
        // The trampler is passed as both the direct and the causing entity, so kill credit and the
        // hitting entity are the same; a null trampler gives a source with no entity.
        return this.level.damageSources().source(ModDamageTypes.TRAMPLE, trampler, trampler);
    }

    // 太空光线
    public DamageSource spaciumBeam(@Nullable Entity attacker) {
        // Single-entity beam pattern: the attacker fills both entity slots, since the beam itself
        // is not an entity that hits.
        return this.level.damageSources().source(ModDamageTypes.SPACIUM_BEAM, attacker, attacker);
    }

    // 光轮剑 (投射物)
    public DamageSource cuttingWheel(@Nullable Entity directEntity, @Nullable Entity attacker) {
        // Two-entity pattern: directEntity is what actually struck (for example a thrown wheel)
        // and attacker is who gets credit; either may be null independently.
        return this.level.damageSources().source(ModDamageTypes.CUTTING_WHEEL, directEntity, attacker);
    }

    // 旋转剪刀
    public DamageSource ultraDiscBlade(@Nullable Entity directEntity, @Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.ULTRA_DISC_BLADE, directEntity, attacker);
    }

    // 殉爆手刀 (投射物)
    public DamageSource runbolt(@Nullable Entity directEntity, @Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.RUNBOLT, directEntity, attacker);
    }

    // 光线环 (投射物)
    public DamageSource galnate(@Nullable Entity directEntity, @Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.GALNATE, directEntity, attacker);
    }

    // 巨刃 (投射物/AOE)
    public DamageSource aceGuillotine(@Nullable Entity directEntity, @Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.ACE_GUILLOTINE, directEntity, attacker);
    }

    /**
     * Picks a source in three steps. If directEntity is non-null, it builds the custom
     * ACE_GUILLOTINE source in that entity's own level. Otherwise, if attacker is non-null, it
     * uses the vanilla mob-projectile source. It returns null when both are null, so callers must
     * null-check the result before applying damage.
     */
    public static DamageSource aceGuillotineDamage(@Nullable Entity directEntity, @Nullable Entity attacker) {
        // 如果 directEntity 不为空，则使用其所在的世界创建伤害源
        if (directEntity != null && directEntity.level() instanceof Level level) {
            // A throwaway instance is bound to the projectile's level rather than a
            // caller-supplied one, so the type is resolved in the world where the hit happens.
            return new UltramanDamageSources(level).aceGuillotine(directEntity, attacker);
        }

        // 使用攻击者
        if (attacker != null) {
            // The cast requires attacker to be a LivingEntity; directEntity may be null at this
            // point and is passed through as the projectile slot.
            return attacker.damageSources().mobProjectile(directEntity, (LivingEntity) attacker);
        }

        // 使用弹射物
        if (directEntity != null) {
            return directEntity.damageSources().generic();
        }

        // Reached only with directEntity and attacker both null.
        return null;
    }

    // 纵向巨刃 (投射物/AOE)
    public DamageSource verticalGuillotine(@Nullable Entity directEntity, @Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.VERTICAL_GUILLOTINE, directEntity, attacker);
    }

    /**
     * Predicates compare by damage-type key only, so they match whatever entities the source
     * carries; a source built by verticalGuillotine passes here, but one built by aceGuillotine
     * does not.
     */
    public static boolean isVerticalGuillotineDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.VERTICAL_GUILLOTINE);
    }

    // 检查伤害源是否是踩踏伤害
    public static boolean isTrampleDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.TRAMPLE);
    }

    // 检查伤害源是否是太空光线伤害
    public static boolean isSpaciumBeamDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.SPACIUM_BEAM);
    }

    // 检查伤害源是否是光轮剑伤害 (投射物)
    public static boolean isCuttingWheelDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.CUTTING_WHEEL);
    }

    // 检查伤害源是否是旋转剪刀伤害
    public static boolean isUltraDiscBladeDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.ULTRA_DISC_BLADE);
    }

    // 广域光轮光线
    public DamageSource wideShotBeam(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.WIDE_SHOT_BEAM, attacker, attacker);
    }

    // 钇能光线
    public DamageSource emeriumBeam(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.EMERIUM_BEAM, attacker, attacker);
    }

    // 光子边缘光线
    public DamageSource photonEdgeBeam(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.PHOTON_EDGE_BEAM, attacker, attacker);
    }

    // 量子飞溅光线
    public DamageSource quantumStreamBeam(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.QUANTUM_STREAM_BEAM, attacker, attacker);
    }

    // 光子飞溅
    public DamageSource photonStreamBeam(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.PHOTON_STREAM_BEAM, attacker, attacker);
    }

    // 光子粉碎光线
    public DamageSource photonCrusherBeam(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.PHOTON_CRUSHER_BEAM, attacker, attacker);
    }

    // 宇宙镜奇迹
    public DamageSource cineramaShotBeam(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.CINERAMA_SHOT_BEAM, attacker, attacker);
    }

    // 超重量光线
    public DamageSource metaliumBeam(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.METALIUM_BEAM, attacker, attacker);
    }

    // 重拳光线
    public DamageSource punchLaser(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.PUNCH_LASER, attacker, attacker);
    }

    // 眼光线枪
    public DamageSource eyeSlugger(@Nullable Entity directEntity, @Nullable Entity attacker) {
        // The direct entity is the thrown weapon and the attacker is its owner, so the source can
        // name a projectile that differs from the killer.
        return this.level.damageSources().source(ModDamageTypes.EYE_SLUGGER, directEntity, attacker);
    }

    // 检查是否是广域光轮光线伤害
    public static boolean isWideShotBeamDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.WIDE_SHOT_BEAM);
    }

    // 检查是否是钇能光线伤害
    public static boolean isEmeriumBeamDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.EMERIUM_BEAM);
    }

    // 检查是否是宇宙镜奇迹伤害
    public static boolean isCineramaShotBeamDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.CINERAMA_SHOT_BEAM);
    }

    // 检查是否是眼光线枪伤害
    public static boolean isEyeSluggerDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.EYE_SLUGGER);
    }

    // 宇宙锻造火花
    public DamageSource ultraSpark(@Nullable Entity directEntity, @Nullable Entity attacker) {
        // Same two-entity pattern; isUltraSparkDamage matches the result by its key alone.
        return this.level.damageSources().source(ModDamageTypes.ULTRA_SPARK, directEntity, attacker);
    }

    // 检查是否是宇宙锻造火花伤害
    public static boolean isUltraSparkDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.ULTRA_SPARK);
    }

    // 冲击光枪
    public DamageSource ultraLance(@Nullable Entity directEntity, @Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.ULTRA_LANCE, directEntity, attacker);
    }

    // 冲击光枪残影
    public DamageSource ultraCross(@Nullable Entity directEntity, @Nullable Entity attacker) {
        // Uses its own key, separate from ultraLance, so isUltraLanceDamage is false for these
        // sources and isUltraCrossDamage must be checked separately.
        return this.level.damageSources().source(ModDamageTypes.ULTRA_CROSS, directEntity, attacker);
    }

    // 检查是否是冲击光枪伤害
    public static boolean isUltraLanceDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.ULTRA_LANCE);
    }

    // 检查是否是冲击光枪残影伤害
    public static boolean isUltraCrossDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.ULTRA_CROSS);
    }

    // 检查是否是超重量光线伤害
    public static boolean isMetaliumBeamDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.METALIUM_BEAM);
    }

    // 检查是否是重拳光线伤害
    public static boolean isPunchLaserDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.PUNCH_LASER);
    }

    // 极限超激光光线
    public DamageSource zeperionBeam(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.ZEPERION_BEAM, attacker, attacker);
    }

    // 神压粉碎光线
    public DamageSource deraciumBeam(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.DERACIUM_BEAM, attacker, attacker);
    }

    // 极限超激光光线闪耀
    public DamageSource zeperionGlitterBeam(@Nullable Entity attacker) {
        // The glitter variant has its own key, so isZeperionBeamDamage returns false for sources
        // built here, and isAnyBeamDamage does not count them.
        return this.level.damageSources().source(ModDamageTypes.ZEPERION_GLITTER_BEAM, attacker, attacker);
    }

    // 索尔江特光线
    public DamageSource solgentBeam(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.SOLGENT_BEAM, attacker, attacker);
    }

    // 斯图麦光线
    public DamageSource striumBeam(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.STRIUM_BEAM, attacker, attacker);
    }

    /**
     * Same single-entity pattern; no predicate in this class tests COSMO_MIRACLE_BEAM, and
     * isAnyBeamDamage returns false for it.
     */
    public DamageSource cosmoMiracleBeam(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.COSMO_MIRACLE_BEAM, attacker, attacker);
    }

    // M87光线
    public DamageSource m87Beam(@Nullable Entity attacker) {
        // Built from the ZOFFY_M87_BEAM key, which isM87BeamDamage checks and isAnyBeamDamage
        // includes.
        return this.level.damageSources().source(ModDamageTypes.ZOFFY_M87_BEAM, attacker, attacker);
    }

    public static boolean isM87BeamDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.ZOFFY_M87_BEAM);
    }

    //神 太空光线
    public DamageSource gigaSpaciumBeam(@Nullable Entity attacker) {
        // GIGA_SPACIUM_BEAM is distinct from SPACIUM_BEAM, so isSpaciumBeamDamage and
        // isAnyBeamDamage both return false for this source; only isGigaSpaciumBeamDamage matches
        // it.
        return this.level.damageSources().source(ModDamageTypes.GIGA_SPACIUM_BEAM, attacker, attacker);
    }

    public static boolean isGigaSpaciumBeamDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.GIGA_SPACIUM_BEAM);
    }

    // 检查是否是极限超激光光线伤害
    public static boolean isZeperionBeamDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.ZEPERION_BEAM);
    }

    // 检查是否是神压粉碎光线伤害
    public static boolean isDeraciumBeamDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.DERACIUM_BEAM);
    }

    // 电离剑
    public DamageSource liquidator(@Nullable Entity directEntity, @Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.LIQUIDATOR, directEntity, attacker);
    }

    // 升级色彩灯
    public DamageSource flashColortimer(@Nullable Entity directEntity, @Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.FLASH_COLORTIMER, directEntity, attacker);
    }

    // 升级色彩灯 闪耀
    public DamageSource flashColortimerGlitter(@Nullable Entity directEntity, @Nullable Entity attacker) {
        // Separate key from flashColortimer, so each variant needs its own predicate.
        return this.level.damageSources().source(ModDamageTypes.FLASH_COLORTIMER_GLITTER, directEntity, attacker);
    }

    // 电光拳
    public static DamageSource lightningFist(RegistryAccess registryAccess, @Nullable Entity attacker) {
        // Builds the source directly from the registry holder, so it works with only a
        // RegistryAccess and no Level; getHolderOrThrow throws if LIGHTNING_FIST is absent from
        // that registry. The attacker fills both entity slots.
        return new DamageSource(registryAccess.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(ModDamageTypes.LIGHTNING_FIST), attacker, attacker);
    }

    // 检查是否是升级色彩灯伤害
    public static boolean isFlashColortimerDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.FLASH_COLORTIMER);
    }

    // 检查是否是升级色彩灯 闪耀伤害
    public static boolean isFlashColortimerGlitterDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.FLASH_COLORTIMER_GLITTER);
    }

    // 检查是否是电光拳伤害
    public static boolean isLightningFistDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.LIGHTNING_FIST);
    }

    // 电光拳 闪耀
    public static DamageSource lightningFistGlitter(RegistryAccess registryAccess, @Nullable Entity attacker) {
        // Same registry-based construction as lightningFist, with its own key, so
        // isLightningFistDamage does not match it.
        return new DamageSource(registryAccess.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(ModDamageTypes.LIGHTNING_FIST_GLITTER), attacker, attacker);
    }

    // 检查是否是电光拳 闪耀伤害
    public static boolean isLightningFistGlitterDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.LIGHTNING_FIST_GLITTER);
    }

    // 检查是否是任何光束武器伤害
    public static boolean isAnyBeamDamage(DamageSource damageSource) {
        // True if the source's key is one of twelve listed beam types, checked in order with
        // short-circuiting. Several beam factories in this class are not counted: photonEdgeBeam,
        // quantumStreamBeam, photonStreamBeam, photonCrusherBeam, zeperionGlitterBeam,
        // cosmoMiracleBeam and gigaSpaciumBeam. For example, a source from photonEdgeBeam fails
        // all twelve checks and returns false, while one from mebiumShootBeam matches the eleventh
        // check and returns true.
        return isSpaciumBeamDamage(damageSource) ||
                isWideShotBeamDamage(damageSource) ||
                isEmeriumBeamDamage(damageSource) ||
                isCineramaShotBeamDamage(damageSource) ||
                isMetaliumBeamDamage(damageSource) ||
                isPunchLaserDamage(damageSource) ||
                isZeperionBeamDamage(damageSource) ||
                isDeraciumBeamDamage(damageSource) ||
                isSolgentBeamDamage(damageSource) ||
                isStriumBeamDamage(damageSource) ||
                isMebiumShootBeamDamage(damageSource) ||
                isM87BeamDamage(damageSource);
    }

    // 检查是否是索尔江特光线伤害
    public static boolean isSolgentBeamDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.SOLGENT_BEAM);
    }

    // 检查是否是斯图麦光线伤害
    public static boolean isStriumBeamDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.STRIUM_BEAM);
    }

    /**
     * Attacker-only source like the beams, but isAnyBeamDamage does not count it; only
     * isStrongPunchDamage matches it.
     */
    public DamageSource strongPunch(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.STRONG_PUNCH, attacker, attacker);
    }

    public static boolean isStrongPunchDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.STRONG_PUNCH);
    }

    /**
     * Same attacker-only pattern; recognised only by isLeoKickDamage.
     */
    public DamageSource leoKick(@Nullable Entity attacker) {
        return this.level.damageSources().source(ModDamageTypes.LEO_KICK, attacker, attacker);
    }

    public static boolean isLeoKickDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.LEO_KICK);
    }

    /**
     * Registry-based like lightningFist: usable without a Level, and it throws when AGUL_BLADE is
     * not registered in the given access.
     */
    public static DamageSource agulBlade(RegistryAccess registryAccess, @Nullable Entity attacker) {
        return new DamageSource(registryAccess.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(ModDamageTypes.AGUL_BLADE), attacker, attacker);
    }

    public static boolean isAgulBladeDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.AGUL_BLADE);
    }

    // 布 光束
    public DamageSource mebiumShootBeam(@Nullable Entity attacker) {
        // One of the types that isAnyBeamDamage counts, through isMebiumShootBeamDamage.
        return this.level.damageSources().source(ModDamageTypes.MEBIUM_SHOOT_BEAM, attacker, attacker);
    }

    public static boolean isMebiumShootBeamDamage(DamageSource damageSource) {
        return damageSource.is(ModDamageTypes.MEBIUM_SHOOT_BEAM);
    }

    // 静态工厂方法获取实例
    public static UltramanDamageSources get(Level level) {
        // Returns a fresh instance on each call with nothing cached, so it behaves the same as
        // calling the constructor.
        return new UltramanDamageSources(level);
    }
}
