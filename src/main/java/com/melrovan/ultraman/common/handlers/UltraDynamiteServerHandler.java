/*
 * Runs the server side of a charged rush skill that each player can fire once per transformation.
 * Client messages move a per-player phase through CHARGING and MOVING, and EXPLODE ends it with
 * area damage, knockback, particles and an energy drop. The PHASES and USED_THIS_TRANSFORM maps,
 * keyed by player UUID, hold the shared state. handleMessage writes to them, and onPlayerTick
 * reads them every tick to push a MOVING player forward and to reset both maps once the player is
 * no longer transformed. MOVING is accepted only after CHARGING, and each accepted start, move,
 * cancel or explode is echoed to the player and to the players tracking them.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.network.UltraDynamiteMessage;
import com.melrovan.ultraman.network.UltraDynamiteSyncMessage;
import com.melrovan.ultraman.registry.ModDamageTypes;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 电光轰轮技能服务端逻辑
 *
 * 阶段流转：IDLE → CHARGING → MOVING → IDLE（爆炸后）
 *                              ↓ 能量不足
 *                              IDLE（无爆炸）
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class UltraDynamiteServerHandler {

    /**
     * 技能阶段
     */
    public enum ServerPhase {
        IDLE,       // 空闲
        CHARGING,   // 蓄力中
        MOVING      // 移动中
    }

    /** 玩家状态映射 */
    private static final Map<UUID, ServerPhase> PHASES = new ConcurrentHashMap<>();
    /** 每次变身只能使用一次标记 */
    private static final Map<UUID, Boolean> USED_THIS_TRANSFORM = new ConcurrentHashMap<>();

    /** 最低能量需求 */
    private static final float REQUIRED_ENERGY = 900.0f;
    /** 爆炸伤害 */
    private static final float EXPLOSION_DAMAGE = 450.0f;
    /** 爆炸范围 普通 */
    private static final double EXPLOSION_RANGE_NORMAL = 3.0;
    /** 爆炸范围 完全战身体 */
    private static final double EXPLOSION_RANGE_FULLSCALE = 6.0;
    /** 移动速度 普通 */
    private static final double MOVE_SPEED_NORMAL = 0.6;
    /** 移动速度 完全战身体 */
    private static final double MOVE_SPEED_FULLSCALE = 1.4;

    /**
     * 处理服务端消息
     */
    public static void handleMessage(UltraDynamiteMessage.Action action, ServerPlayer player) {
        // Energy data is fetched once here and passed only to the start and explode paths; cancel
        // and moving touch nothing but the phase map.
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        switch (action) {
            case START -> handleStart(player, data);
            case CANCEL -> handleCancel(player);
            case MOVING -> handleMoving(player);
            case EXPLODE -> handleExplode(player, data);
        }
    }

    /**
     * 处理蓄力开始
     */
    private static void handleStart(ServerPlayer player, UltramanEnergyData data) {
        // Three guards run in order, and each ends silently with no phase change and no sync: the
        // use flag (skipped with infinite energy), energy below 900, then not being transformed.
        // Energy is only checked here, not spent; the cost is taken at EXPLODE.
        UUID playerId = player.getUUID();

        // 检查是否已使用（无限能量跳过检查）
        if (!data.hasInfiniteEnergy() && USED_THIS_TRANSFORM.getOrDefault(playerId, false)) {
            return;
        }

        // 检查能量
        if (data.getCurrentEnergy() < REQUIRED_ENERGY) {
            return;
        }

        // 检查是否已变身
        if (!data.isTransformed()) {
            return;
        }

        // 设置阶段
        PHASES.put(playerId, ServerPhase.CHARGING);

        // 记录技能使用（触发模式识别）
        SkillCopyManager.onSkillUsed(player, "ultra_dynamite", "taro");

        // ★ 同步蓄力状态到客户端
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new UltraDynamiteSyncMessage(player.getId(), UltraDynamiteSyncMessage.Action.START_CHARGING));

        UltramanMod.LOGGER.info("[UltraDynamite] Player {} started charging", player.getName().getString());
    }

    /**
     * 处理取消
     */
    private static void handleCancel(ServerPlayer player) {
        UUID playerId = player.getUUID();
        // Cancel forces IDLE from any phase, even IDLE, and always sends STOP. No energy is spent
        // and the use flag stays unset, so the skill can be started again.
        PHASES.put(playerId, ServerPhase.IDLE);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new UltraDynamiteSyncMessage(player.getId(), UltraDynamiteSyncMessage.Action.STOP));
    }

    /**
     * 处理开始移动
     */
    private static void handleMoving(ServerPlayer player) {
        UUID playerId = player.getUUID();
        // Only a CHARGING player can start moving, so a request made in IDLE or repeated in MOVING
        // is dropped and START_MOVING is never sent twice.
        if (PHASES.getOrDefault(playerId, ServerPhase.IDLE) != ServerPhase.CHARGING) {
            return;
        }
        // From here onPlayerTick overrides the horizontal velocity every tick until EXPLODE,
        // CANCEL or detransformation resets the phase.
        PHASES.put(playerId, ServerPhase.MOVING);

        // ★ 同步移动开始到客户端
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new UltraDynamiteSyncMessage(player.getId(), UltraDynamiteSyncMessage.Action.START_MOVING));

        UltramanMod.LOGGER.info("[UltraDynamite] Player {} started moving phase", player.getName().getString());
    }

    /**
     * 处理爆炸
     */
    private static void handleExplode(ServerPlayer player, UltramanEnergyData data) {
        UUID playerId = player.getUUID();
        // Energy is read before anything changes, so the tier chosen below comes from the value
        // before the explosion.
        float currentEnergy = data.getCurrentEnergy();

        // 必须处于蓄力或移动阶段且已变身
        ServerPhase phase = PHASES.getOrDefault(playerId, ServerPhase.IDLE);
        // Both CHARGING and MOVING may explode, so a charge can be released without moving.
        // Failing this guard or the energy guard below resets to IDLE with no damage and no sync
        // message.
        if (phase == ServerPhase.IDLE || !data.isTransformed()) {
            PHASES.put(playerId, ServerPhase.IDLE);
            return;
        }

        if (currentEnergy < REQUIRED_ENERGY) {
            PHASES.put(playerId, ServerPhase.IDLE);
            return;
        }

        // 标记已使用（无限能量不标记）
        if (!data.hasInfiniteEnergy()) {
            // The flag is set only on a successful explode, so a cancelled or refused charge
            // leaves the skill available. Infinite energy never sets it.
            USED_THIS_TRANSFORM.put(playerId, true);
        }

        // 重置阶段
        PHASES.put(playerId, ServerPhase.IDLE);

        // 造成范围伤害
        dealExplosionDamage(player);

        // ★ 扣除能量：当前能量在2400~3600之间时降为1200，否则降为400
        float newEnergy;
        // Energy is set, not subtracted: 2400 to 3600 inclusive leaves 1200, and any other value
        // from 900 up leaves 400. For example, 3000 becomes 1200, 2000 becomes 400, and 4000 also
        // becomes 400.
        if (currentEnergy >= 2400.0f && currentEnergy <= 3600.0f) {
            newEnergy = 1200.0f;
        } else {
            newEnergy = 400.0f;
        }
        data.setCurrentEnergy(newEnergy);

        // 同步到客户端
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new UltraDynamiteSyncMessage(player.getId(), UltraDynamiteSyncMessage.Action.EXPLODE));

        UltramanMod.LOGGER.info("[UltraDynamite] Player {} exploded! Energy: {} -> {}",
                player.getName().getString(), currentEnergy, newEnergy);
    }

    /**
     * 对范围内敌人造成真伤
     * ★ 使用绕过PVP的方式造成伤害，确保玩家对玩家伤害生效
     */
    private static void dealExplosionDamage(ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // Full-scale form doubles the radius from 3 to 6 blocks, and the same range then sizes the
        // particle field.
        double range = data.isFullScale() ? EXPLOSION_RANGE_FULLSCALE : EXPLOSION_RANGE_NORMAL;

        // 获取范围内的所有生物（包括其他玩家）
        AABB boundingBox = player.getBoundingBox().inflate(range);
        // The player's own bounding box grown by range on every side gives a cube, not a sphere,
        // so its corners reach further than range. The caster is excluded and dead entities are
        // skipped.
        List<LivingEntity> targets = player.level().getEntitiesOfClass(LivingEntity.class, boundingBox,
                entity -> entity != player && entity.isAlive());

        // 获取自定义伤害源
        var damageHolder = player.level().registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(ModDamageTypes.ULTRA_DYNAMITE);
        // The player is passed as the causing entity, so the damage is attributed to the caster.
        DamageSource damageSource = new DamageSource(damageHolder, player);

        // 计算伤害（考虑超太郎模式标记加成）
        float finalDamage = EXPLOSION_DAMAGE;
        // In super mode the 450 becomes 675.
        if (data.isSuperTaroMode()) {
            finalDamage *= 1.5f; // 超太郎模式伤害提升50%
        }

        // Each target first goes through the normal hurt path. A false result means it was
        // refused, for example during invulnerability time or by the PVP setting.
        for (LivingEntity target : targets) {
            // 对目标造成真伤
            boolean hurtResult = target.hurt(damageSource, finalDamage);

            // ★ 如果 target.hurt 被拦截（如PVP规则），强制造成伤害
            if (!hurtResult && target instanceof ServerPlayer targetPlayer) {
                // 对于PVP场景，直接修改生命值（跳过伤害事件系统）
                if (!targetPlayer.isCreative() && !targetPlayer.isSpectator()) {
                    // Only players outside creative and spectator mode get the direct health
                    // write. Other refused targets take no damage but are still knocked back
                    // below. Health is clamped at zero, so 450 against 20 health sets 0.
                    float oldHealth = targetPlayer.getHealth();
                    float newHealth = Math.max(0, oldHealth - finalDamage);
                    targetPlayer.setHealth(newHealth);

                    // 标记需要同步并记录攻击者
                    targetPlayer.hurtMarked = true;
                    // hurtMarked flags the player's motion for resending, and the
                    // last-hurt-by-player record ties the hit to the caster.
                    targetPlayer.setLastHurtByPlayer(player);

                    // 如果死亡，触发死亡逻辑
                    if (newHealth <= 0) {
                        // setHealth skips the combat tracker, so the hit is recorded by hand
                        // before die, letting the death be tied to this source.
                        targetPlayer.getCombatTracker().recordDamage(damageSource, oldHealth);
                        targetPlayer.die(damageSource);
                    }

                    UltramanMod.LOGGER.info("[UltraDynamite] Force dealt {} TRUE damage to {} (bypass PVP)",
                            EXPLOSION_DAMAGE, target.getName().getString());
                }
            } else if (hurtResult) {
                UltramanMod.LOGGER.info("[UltraDynamite] Dealt {} TRUE damage to {}",
                        EXPLOSION_DAMAGE, target.getName().getString());
            }

            // 击退效果
            Vec3 direction = target.position().subtract(player.position()).normalize();
            // Knockback is added to the current motion: 1.5 times the horizontal part of the unit
            // direction away from the caster, plus a fixed 0.5 upward. The direction is normalised
            // in 3D, so a target far above or below gets less horizontal push.
            target.setDeltaMovement(target.getDeltaMovement().add(
                    direction.x * 1.5,
                    0.5,
                    direction.z * 1.5));
        }

        // ★ 生成爆炸粒子效果
        spawnExplosionParticles(player, range);
    }

    /**
     * 生成爆炸粒子效果
     * ★ 以玩家位置为中心，粒子随机分布在爆炸范围内
     */
    private static void spawnExplosionParticles(ServerPlayer player, double range) {
        // Particles are sent only through a ServerLevel, which sends them out to nearby clients.
        if (player.level() instanceof ServerLevel serverLevel) {
            double playerX = player.getX();
            double playerY = player.getY();
            double playerZ = player.getZ();

            // 根据范围计算粒子数量（范围越大数量越多）
            int baseParticles = (int)(range * 6);

            // 高度范围：从地面到头顶
            double maxHeight = range * 3.0;

            // ★ 主爆炸中心特效（大爆炸效果）
            serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                    playerX, playerY + maxHeight / 2, playerZ,
                    1, 0, 0, 0, 0);

            // ★ 爆炸粒子 - 在圆柱范围内随机分布
            for (int i = 0; i < baseParticles; i++) {
                // Counts and height scale with range. At range 3 there are 18 explosion, 54 flame
                // and 36 smoke particles up to 9 blocks high; at range 6 there are 36, 108 and 72
                // up to 18 blocks. Each point takes a random angle and radius inside a vertical
                // cylinder standing on the caster's feet.
                double angle = Math.random() * Math.PI * 2;
                double radius = Math.random() * range;
                double x = playerX + Math.cos(angle) * radius;
                double z = playerZ + Math.sin(angle) * radius;
                double y = playerY + Math.random() * maxHeight;
                // 使用 0 速度确保粒子留在效果区域内
                serverLevel.sendParticles(ParticleTypes.EXPLOSION,
                        x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
            }

            // 火焰粒子
            for (int i = 0; i < baseParticles * 3; i++) {
                double angle = Math.random() * Math.PI * 2;
                double radius = Math.random() * range;
                double x = playerX + Math.cos(angle) * radius;
                double z = playerZ + Math.sin(angle) * radius;
                double y = playerY + Math.random() * maxHeight;
                // 使用小随机抖动(0.1)让粒子有动态效果但不溢出范围
                serverLevel.sendParticles(ParticleTypes.FLAME,
                        x, y, z, 1, 0.1, 0.1, 0.1, 0.02);
            }

            // 烟雾效果随机分布在范围内
            for (int i = 0; i < baseParticles * 2; i++) {
                double angle = Math.random() * Math.PI * 2;
                double radius = Math.random() * range;
                double x = playerX + Math.cos(angle) * radius;
                double z = playerZ + Math.sin(angle) * radius;
                double y = playerY + Math.random() * maxHeight;
                serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                        x, y, z, 1, 0.2, 0.2, 0.2, 0.01);
            }
        }
    }

    /**
     * 服务端每tick更新
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The client check and the ServerPlayer cast together limit this to server-side players.
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID playerId = player.getUUID();
        ServerPhase phase = PHASES.getOrDefault(playerId, ServerPhase.IDLE);

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // Detransforming clears the use flag, which is what grants one more explode per
        // transformation. The phase also drops to IDLE here without a sync message.
        if (!data.isTransformed()) {
            if (phase != ServerPhase.IDLE) {
                PHASES.put(playerId, ServerPhase.IDLE);
            }
            USED_THIS_TRANSFORM.remove(playerId);
            return;
        }

        // 移动阶段：应用移动速度
        if (phase == ServerPhase.MOVING) {
            // The horizontal velocity is replaced, not added to, and vertical motion is kept so
            // gravity and jumps still work. The look vector is a unit vector that includes pitch:
            // looking level at 0.6 gives 0.6 blocks per tick, while looking 60 degrees down halves
            // it to 0.3.
            double speed = data.isFullScale() ? MOVE_SPEED_FULLSCALE : MOVE_SPEED_NORMAL;
            Vec3 lookVec = player.getLookAngle();
            Vec3 movement = new Vec3(lookVec.x * speed, 0, lookVec.z * speed);
            Vec3 currentMotion = player.getDeltaMovement();
            player.setDeltaMovement(movement.x, currentMotion.y, movement.z);
            // The motion packet goes to the moving player, whose client runs its own movement and
            // would otherwise not pick up the server-set velocity.
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
    }

    /**
     * 检查是否已使用
     */
    public static boolean hasUsedThisTransform(UUID playerId) {
        // A player with no entry reads as not having used the skill.
        return USED_THIS_TRANSFORM.getOrDefault(playerId, false);
    }

    /**
     * 重置使用状态
     */
    public static void resetUsedState(UUID playerId) {
        // Clears both maps, leaving the player IDLE and able to use the skill again.
        USED_THIS_TRANSFORM.remove(playerId);
        PHASES.remove(playerId);
    }
}
