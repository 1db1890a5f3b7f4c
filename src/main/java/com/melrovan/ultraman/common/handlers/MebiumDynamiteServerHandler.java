/*
 * Runs the server side of a charged blast centred on the player. Client messages move each player
 * through idle, charging and moving phases, which are kept in a map keyed by UUID. The explode
 * action checks transformation and energy, deals 450 damage to every other living entity in a box
 * around the player, knocks them back, sets a new energy value and spawns particles. A second map
 * records whether the blast was already used in the current transformation, so only
 * infinite-energy players can repeat it. The tick hook clears both records once the player is
 * untransformed and, while moving, drives the player along their horizontal look direction.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.network.MebiumDynamiteMessage;
import com.melrovan.ultraman.network.MebiumDynamiteSyncMessage;
import com.melrovan.ultraman.registry.ModDamageTypes;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 迈比乌斯炸药 服务端处理器
 * 负责：能量消耗、真伤 450（对玩家强制绕过 PVP 直接扣血）、地形不破坏、击退、冲刺移动、粒子
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class MebiumDynamiteServerHandler {

    /**
     * START leads to CHARGING, MOVING is reachable only from CHARGING or MOVING, and explode or
     * cancel returns the player to IDLE.
     */
    public enum ServerPhase {
        IDLE,
        CHARGING,
        MOVING
    }

    /**
     * A missing entry is read as IDLE; the tick reset writes IDLE instead of removing, and only
     * resetUsedState removes entries.
     */
    private static final Map<UUID, ServerPhase> PHASES = new ConcurrentHashMap<>();

    /**
     * Set to true once a player without infinite energy explodes; removed on every tick while
     * untransformed, so transforming again re-enables the skill.
     */
    private static final Map<UUID, Boolean> USED_THIS_TRANSFORM = new ConcurrentHashMap<>();

    // ===== 常量 =====
    private static final float REQUIRED_ENERGY = 900f;
    /**
     * Passed to hurt, and also subtracted straight from health in the player fallback below.
     */
    private static final float EXPLOSION_DAMAGE = 450f; // 真伤
    /**
     * Used as an inflate distance on the hitbox, so reach is measured per axis beyond the box, not
     * as a radius.
     */
    private static final double EXPLOSION_RANGE_NORMAL = 3.0;
    private static final double EXPLOSION_RANGE_FULLSCALE = 3.0 * 2;
    /**
     * Blocks per tick applied to the horizontal look vector on each MOVING tick; full-scale forms
     * move more than twice as fast.
     */
    private static final double MOVE_SPEED_NORMAL = 0.6;
    private static final double MOVE_SPEED_FULLSCALE = 1.4;

    // ===== 消息处理 =====

    public static void handleMessage(MebiumDynamiteMessage.Action action, ServerPlayer player) {
        UUID playerId = player.getUUID();

        // Fetched once and passed to the handlers that need energy checks; CANCEL and MOVING only
        // touch the phase map.
        var data = UltramanEnergyData.getData(player);
        switch (action) {
            case START -> handleStart(player, data);
            case CANCEL -> handleCancel(player);
            case MOVING -> handleMoving(player);
            case EXPLODE -> handleExplode(player, data);
            default -> {}
        }
    }

    private static void handleStart(ServerPlayer player, UltramanEnergyData data) {
        UUID playerId = player.getUUID();

        // 无限能量不受限制
        boolean isInfiniteEnergy = data.hasInfiniteEnergy();
        boolean usedThisTransform = USED_THIS_TRANSFORM.getOrDefault(playerId, false);
        // A player who already exploded in this transformation is ignored unless they have
        // infinite energy, which lifts the once-per-transform limit.
        if (!isInfiniteEnergy && usedThisTransform) {
            return;
        }

        // Energy is checked here and again at explode, because it can change while charging.
        if (data.getCurrentEnergy() < REQUIRED_ENERGY) {
            return;
        }

        if (!data.isTransformed()) {
            return;
        }

        // Overwrites any phase, including MOVING, so a repeated START restarts the charge.
        PHASES.put(playerId, ServerPhase.CHARGING);

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new MebiumDynamiteSyncMessage(player.getId(), MebiumDynamiteSyncMessage.Action.START_CHARGING));

        UltramanMod.LOGGER.info("[MebiumDynamite] Player {} started charging",
                player.getName().getString());
    }

    private static void handleCancel(ServerPlayer player) {
        UUID playerId = player.getUUID();
        // No phase check: IDLE is written and STOP is broadcast even when nothing was in progress.
        PHASES.put(playerId, ServerPhase.IDLE);

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new MebiumDynamiteSyncMessage(player.getId(), MebiumDynamiteSyncMessage.Action.STOP));
    }

    private static void handleMoving(ServerPlayer player) {
        UUID playerId = player.getUUID();
        ServerPhase phase = PHASES.getOrDefault(playerId, ServerPhase.IDLE);
        // Moving is accepted only after charging; repeated MOVING messages re-send START_MOVING.
        if (phase != ServerPhase.CHARGING && phase != ServerPhase.MOVING) {
            return;
        }
        PHASES.put(playerId, ServerPhase.MOVING);

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new MebiumDynamiteSyncMessage(player.getId(), MebiumDynamiteSyncMessage.Action.START_MOVING));

        UltramanMod.LOGGER.info("[MebiumDynamite] Player {} started moving phase",
                player.getName().getString());
    }

    private static void handleExplode(ServerPlayer player, UltramanEnergyData data) {
        UUID playerId = player.getUUID();

        ServerPhase phase = PHASES.getOrDefault(playerId, ServerPhase.IDLE);
        // An explode with no prior START is dropped, so the required order is START, optionally
        // MOVING, then EXPLODE.
        if (phase != ServerPhase.CHARGING && phase != ServerPhase.MOVING) {
            return;
        }

        if (!data.isTransformed()) {
            // Failing either check ends the attempt with no damage and without marking the skill
            // used.
            PHASES.put(playerId, ServerPhase.IDLE);
            return;
        }

        float energy = data.getCurrentEnergy();
        if (energy < REQUIRED_ENERGY) {
            PHASES.put(playerId, ServerPhase.IDLE);
            return;
        }

        // 无限能量不标记已使用
        if (!data.hasInfiniteEnergy()) {
            USED_THIS_TRANSFORM.put(playerId, true);
        }
        // Reset before damage so the tick handler stops forcing movement from the next tick.
        PHASES.put(playerId, ServerPhase.IDLE);

        // 造成 450 真伤
        dealExplosionDamage(player);

        // 能量修改
        float newEnergy;
        // Energy is set rather than reduced: 3000 falls in the band and becomes 1200, while 1000
        // or 5000 become 400.
        if (energy >= 2400f && energy <= 3600f) {
            newEnergy = 1200f;
        } else {
            newEnergy = 400f;
        }
        // Runs for infinite-energy players too, because only the used flag is skipped for them.
        data.setCurrentEnergy(newEnergy);

        // 同步爆炸状态
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new MebiumDynamiteSyncMessage(player.getId(), MebiumDynamiteSyncMessage.Action.EXPLODE));

        UltramanMod.LOGGER.info("[MebiumDynamite] Player {} exploded! Energy: {} -> {}",
                player.getName().getString(), energy, newEnergy);
    }

    /**
     * 伤害计算：真伤 450 对范围 3/6 blocks 内所有 LivingEntity（生物/玩家）
     * 对 ServerPlayer 强制绕过 PVP 血量修改
     * 击退 base 1.5
     */
    private static void dealExplosionDamage(ServerPlayer player) {
        // Re-read here only to choose the range from the full-scale flag: 3 blocks normally, 6 at
        // full scale.
        var data = UltramanEnergyData.getData(player);
        boolean fullScale = data.isFullScale();
        double range = fullScale ? EXPLOSION_RANGE_FULLSCALE : EXPLOSION_RANGE_NORMAL;

        // Grows the hitbox by range on all six sides, so the vertical reach matches the horizontal
        // reach.
        AABB box = player.getBoundingBox().inflate(range);

        // 伤害所有 LivingEntity（含玩家）
        List<LivingEntity> targets = player.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != player && e.isAlive());

        // 真伤伤害源：需要查注册表拿到 Holder<DamageType>
        // registryAccess().lookupOrThrow 返回 HolderLookup.RegistryLookup，支持 getOrThrow(key) 返回 Holder
        Holder.Reference<DamageType> trueTypeRef = player.level().registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(ModDamageTypes.MEBIUM_DYNAMITE);
        // The exploding player is the cause; lookupOrThrow and getOrThrow throw if the damage type
        // is not registered.
        DamageSource trueDamage = new DamageSource(trueTypeRef, player);

        for (LivingEntity target : targets) {
            // 先尝试 hurt
            boolean damaged = target.hurt(trueDamage, EXPLOSION_DAMAGE);

            // 对 ServerPlayer：强制直接设血（绕过 PVP 限制 + 被动无敌帧）
            if (!damaged && target instanceof ServerPlayer targetPlayer) {
                // The fallback runs only for survival or adventure players whose hurt call
                // returned false. Health is cut without going through hurt, so 20 health becomes
                // max(0, 20 − 450) = 0.
                if (!targetPlayer.isCreative() && !targetPlayer.isSpectator()) {
                    float oldHealth = targetPlayer.getHealth();
                    float newHealth = Math.max(0f, oldHealth - EXPLOSION_DAMAGE);
                    targetPlayer.setHealth(newHealth);
                    // 同步血量 + 受击通知
                    targetPlayer.hurtMarked = true;
                    // 记录击杀/连击状态
                    targetPlayer.setLastHurtByPlayer(player);
                    // Because hurt never ran, the damage is recorded and die is called by hand so
                    // that death is attributed to this source.
                    if (newHealth <= 0) {
                        targetPlayer.getCombatTracker().recordDamage(trueDamage, oldHealth);
                        targetPlayer.die(trueDamage);
                    }
                    UltramanMod.LOGGER.info("[MebiumDynamite] Force dealt {} TRUE damage to {} (bypass PVP)",
                            EXPLOSION_DAMAGE, target.getName().getString());
                }
            }

            // Logged only on the hurt path; the forced path logs above.
            if (damaged) {
                UltramanMod.LOGGER.info("[MebiumDynamite] Dealt {} TRUE damage to {}",
                        EXPLOSION_DAMAGE, target.getName().getString());
            }

            // 击退（base 1.5）
            Vec3 directionVec = target.position().subtract(player.position()).normalize().scale(1.5);
            // Every target is pushed, whether or not damage landed. The offset is normalised in 3D
            // before its y is dropped, so a target above or below the player gets less than 1.5
            // horizontally, plus a fixed 0.5 upward.
            target.setDeltaMovement(target.getDeltaMovement().add(directionVec.x, 0.5, directionVec.z));
        }

        // Particles follow the damage loop and use the same range.
        spawnExplosionParticles(player, range);
    }

    private static void spawnExplosionParticles(ServerPlayer player, double range) {
        // sendParticles is only available on ServerLevel.
        if (!(player.level() instanceof ServerLevel serverLevel)) return;

        double cx = player.getX();
        double cy = player.getY();
        double cz = player.getZ();
        // The column is 9 blocks tall normally and 18 at full scale, with a single emitter at half
        // height.
        double height = range * 3;

        serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, cx, cy + height / 2, cz, 1, 0, 0, 0, 0);

        // A normal blast gives 18 explosions, 54 flames and 36 smoke puffs; full scale doubles
        // each.
        int count = (int)(range * 6);
        for (int i = 0; i < count; i++) {
            double angle = Math.random() * Math.PI * 2;
            // A uniform random distance packs particles more densely near the centre than an even
            // disc fill would.
            double dist = Math.random() * range;
            double px = cx + Math.cos(angle) * dist;
            double pz = cz + Math.sin(angle) * dist;
            double py = cy + Math.random() * height;
            serverLevel.sendParticles(ParticleTypes.EXPLOSION, px, py, pz, 1, 0, 0, 0, 0);
        }

        for (int i = 0; i < count * 3; i++) {
            double angle = Math.random() * Math.PI * 2;
            double dist = Math.random() * range;
            double px = cx + Math.cos(angle) * dist;
            double pz = cz + Math.sin(angle) * dist;
            double py = cy + Math.random() * height;
            serverLevel.sendParticles(ParticleTypes.FLAME, px, py, pz, 1, 0.1, 0.1, 0.1, 0.02);
        }

        for (int i = 0; i < count * 2; i++) {
            double angle = Math.random() * Math.PI * 2;
            double dist = Math.random() * range;
            double px = cx + Math.cos(angle) * dist;
            double pz = cz + Math.sin(angle) * dist;
            double py = cy + Math.random() * height;
            serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, px, py, pz, 1, 0.2, 0.2, 0.2, 0.01);
        }
    }

    // ===== tick 处理 =====

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Post ticks also fire on the client; only the server drives phases.
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID playerId = player.getUUID();
        ServerPhase phase = PHASES.getOrDefault(playerId, ServerPhase.IDLE);
        var data = UltramanEnergyData.getData(player);

        // 未变身 -> 重置状态
        if (!data.isTransformed()) {
            // While untransformed, the phase and the used flag are cleared on every tick.
            if (phase != ServerPhase.IDLE) {
                PHASES.put(playerId, ServerPhase.IDLE);
            }
            USED_THIS_TRANSFORM.remove(playerId);
            return;
        }

        String ultramanType = data.getUltramanType();
        // Only types whose id contains "mebius" are moved; other transformed players keep their
        // phase but are not steered.
        if (ultramanType == null || !ultramanType.contains("mebius")) return;

        // MOVING 阶段：锁定方向前进
        if (phase == ServerPhase.MOVING) {
            double speed = data.isFullScale() ? MOVE_SPEED_FULLSCALE : MOVE_SPEED_NORMAL;
            Vec3 look = player.getLookAngle();
            // Only the look vector's horizontal part is scaled, so looking straight down gives
            // almost no forward speed.
            Vec3 moveVec = new Vec3(look.x * speed, 0, look.z * speed);

            Vec3 current = player.getDeltaMovement();
            // Horizontal motion is replaced on each tick, while the current vertical motion is
            // kept so gravity and jumps still apply.
            player.setDeltaMovement(moveVec.x, current.y, moveVec.z);
            // 强制向客户端同步运动
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
    }

    // ===== 工具方法 =====

    public static boolean hasUsedThisTransform(UUID playerId) {
        // False when there is no record for the player.
        return USED_THIS_TRANSFORM.getOrDefault(playerId, false);
    }

    /**
     * Removes both entries, unlike the tick reset, which leaves an IDLE entry.
     */
    public static void resetUsedState(UUID playerId) {
        USED_THIS_TRANSFORM.remove(playerId);
        PHASES.remove(playerId);
    }
}
