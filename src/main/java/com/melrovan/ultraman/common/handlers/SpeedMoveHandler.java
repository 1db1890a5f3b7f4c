/*
 * Provides a toggled speed mode for transformed players whose type passes isDynaMiracle or who are
 * Mebius with a copied skill, plus a timed dash and a teleport-behind attack that both need the
 * mode on. All work is server-side: onPlayerTick drains 1 energy per tick, applies a
 * movement-speed modifier unless the player is in ability flight, drops trail entities every 0.6
 * blocks, then advances any dash in progress. Three static maps keyed by player UUID carry state
 * between ticks: last trail position, dash state and attack cooldown, the last counted down once
 * per server tick by onServerTick. toggleSpeedMove, activateDash and handleTeleportAttack are the
 * public entry points, and each re-checks transformation and type before acting.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.entity.ThunderSprintTrailEntity;
import com.melrovan.ultraman.network.SpeedMoveDashAnimationSyncMessage;
import com.melrovan.ultraman.network.SpeedMoveDashMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * SpeedMove 速度移动功能处理器
 * <p>限DynaMiracle、ultraman_max和复制了技能的Mebius使用
 * 速度+150%，移动时生成轨迹
 * 每tick消耗能量，能量不足自动停用
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class SpeedMoveHandler {

    // 速度加成修饰符ID
    private static final ResourceLocation SPEED_MOVE_MOD = UltramanMod.prefix("speed_move_boost");
    /**
     * With ADD_MULTIPLIED_BASE this adds 1.5 × base: a base of 0.1 becomes 0.1 + 0.15 = 0.25.
     */
    private static final double SPEED_MULTIPLIER = 1.5;

    // 轨迹生成间隔（移动0.6格）
    private static final float TRAIL_SPACING = 0.6f;

    // 每tick能量消耗
    private static final float ENERGY_COST_PER_TICK = 1.0f;

    // 记录玩家上一次生成轨迹的位置
    private static final Map<UUID, Vec3> lastTrailPosition = new HashMap<>();

    // ==================== 冲刺功能 ====================
    /**
     * 冲刺状态记录
     */
    private static class DashState {
        public SpeedMoveDashMessage.DashDirection direction;  // 冲刺方向
        /**
         * Counted down once per player tick; the entry stays in dashStates until the tick after it
         * reaches zero, which also blocks a new dash until then.
         */
        public int remainingTicks;                            // 剩余持续时间
        public float playerYaw;                               // 玩家朝向（固定，不跟随视角变化）

        public DashState(SpeedMoveDashMessage.DashDirection direction, int ticks, float yaw) {
            this.direction = direction;
            this.remainingTicks = ticks;
            this.playerYaw = yaw;
        }
    }
    // 存储每个玩家的冲刺状态
    private static final Map<UUID, DashState> dashStates = new HashMap<>();
    // 冲刺速度
    private static final double DASH_SPEED = 2.5;
    // 冲刺持续tick
    private static final int DASH_DURATION = 10;
    // 冲刺能量消耗
    private static final float DASH_ENERGY_COST = 30.0f;

    // 冲刺伤害
    private static final float MAX_DASH_DAMAGE = 4.0f;
    /**
     * Added on every side of the player's bounding box, so the hit box reaches 2 blocks beyond the
     * body in all directions.
     */
    private static final double DASH_DAMAGE_RANGE = 2.0;

    // ==================== 瞬间移动攻击功能 ====================
    private static final float TELEPORT_ATTACK_DAMAGE = 12.0f;
    /**
     * Compared with the straight-line distance between the two entities' positions.
     */
    private static final double TELEPORT_ATTACK_MAX_RANGE = 32.0;
    private static final float TELEPORT_ATTACK_ENERGY_COST = 20.0f;
    /**
     * Counted down by tickTeleportAttackCooldowns once per server tick, so the next attack is
     * accepted about 15 server ticks later.
     */
    private static final int TELEPORT_ATTACK_COOLDOWN = 15;

    /**
     * Runs once per server tick however many players are online, unlike the per-player event
     * below.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // 处理技能冷却（每个服务器tick一次）
        tickTeleportAttackCooldowns();
    }

    /**
     * 玩家Tick事件处理
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The cooldown map is global and ticked once per server tick in onServerTick.
        Player player = event.getEntity();

        // 仅服务器端处理
        if (player.level().isClientSide()) {
            return;
        }

        // 获取能量数据
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        // 检查speedMove是否激活
        if (data.isSpeedMoveActive()) {
            // 检查是否变身
            if (!data.isTransformed()) {
                deactivateSpeedMove(player, data);
                return;
            }

            // 仅限DynaMiracle、ultraman_max和Mebius（复制技能时）使用
            String ultramanType = data.getUltramanType();
            // A null type fails isDynaMiracle, leaving only the Mebius copied-skill check, which
            // needs a ServerPlayer.
            if (!isDynaMiracle(ultramanType) && !(player instanceof ServerPlayer sp && SkillCopyManager.isMebiusWithCopiedSkill(sp))) {
                deactivateSpeedMove(player, data);
                return;
            }

            // 检查能量
            if (!data.hasEnoughEnergy(ENERGY_COST_PER_TICK)) {
                // Energy is checked before being spent, so running short ends the mode without
                // taking a partial cost.
                deactivateSpeedMove(player, data);
                if (player instanceof ServerPlayer sp) {
                    sp.displayClientMessage(
                            Component.translatable("message.ultraman_mod.speed_move.energy_depleted")
                                    .withStyle(ChatFormatting.RED),
                            true
                    );
                }
                return;
            }

            // 消耗能量
            data.consumeEnergy(ENERGY_COST_PER_TICK);

            // In ability flight the boost is removed and no trail is made, yet the mode stays on
            // and energy still drains each tick.
            if (player.getAbilities().flying){
                removeSpeedBoost(player);
            }else {
                // 应用速度加成
                applySpeedBoost(player);

                // 检查是否不应生成轨迹（飞行或下落时）
                boolean isFlying = player.isFallFlying() || player.getAbilities().flying || player.hasEffect(MobEffects.LEVITATION);
                // Counts as falling only when airborne and sinking faster than 0.1 per tick, so
                // the first ticks of a short drop still leave trails.
                boolean isFalling = !player.onGround() && player.getDeltaMovement().y < -0.1;
                boolean shouldSpawnTrail = !isFlying && !isFalling;

                // 生成轨迹实体
                if (shouldSpawnTrail) {
                    spawnTrailIfNeeded(player);
                }
            }
        } else {
            // 确保速度加成被移除
            removeSpeedBoost(player);
        }

        // 处理冲刺
        DashState dashState = dashStates.get(player.getUUID());
        // Dashes are advanced independently of the speed-move flag, so a dash already started runs
        // to the end even if the mode was switched off meanwhile.
        if (dashState != null) {
            if (dashState.remainingTicks > 0) {
                // 应用冲刺移动
                applyDashMovement(player, dashState);

                // 非飞行状态下冲刺时也生成轨迹
                boolean isFlying = player.isFallFlying() ||
                        player.getAbilities().flying ||
                        player.hasEffect(MobEffects.LEVITATION);
                // During a dash a trail may appear every tick, since spawnTrailIfNeeded makes at
                // most one per call and a dash covers 1.25 or 2.5 blocks per tick.
                if (!isFlying) {
                    spawnTrailIfNeeded(player);
                }

                // 检查碰撞并造成伤害（仅ultraman_max拥有此能力）
                if (data.getUltramanType() != null && data.getUltramanType().contains("ultraman_max")) {
                    applyDashDamage(player);
                }

                // With DASH_DURATION 10 the movement is applied on ten ticks (remaining 10 down to
                // 1), and the entry is removed on the eleventh.
                dashState.remainingTicks--;
            } else {
                // 冲刺结束
                dashStates.remove(player.getUUID());
            }
        }
    }

    /**
     * 切换speedMove状态
     */
    public static void toggleSpeedMove(ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        // 检查变身状态
        if (!data.isTransformed()) {
            return;
        }

        // 检查变身类型
        String ultramanType = data.getUltramanType();
        // Same eligibility test as onPlayerTick, so a player who could not keep the mode cannot
        // toggle it either.
        if (!isDynaMiracle(ultramanType) && !SkillCopyManager.isMebiusWithCopiedSkill(player)) {
            return;
        }

        // Turning off needs no energy; turning on needs one tick's cost of 1.0, which is not spent
        // here.
        if (data.isSpeedMoveActive()) {
            // 取消激活
            deactivateSpeedMove(player, data);
        } else {
            // 检查能量
            if (!data.hasEnoughEnergy(ENERGY_COST_PER_TICK)) {
                player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.speed_move.no_energy")
                                .withStyle(ChatFormatting.RED),
                        true
                );
                return;
            }
            // 激活
            activateSpeedMove(player, data);
        }
    }

    /**
     * 激活speedMove
     */
    private static void activateSpeedMove(Player player, UltramanEnergyData data) {
        // Seeding the current position means the first trail appears only after the player has
        // moved 0.6 blocks from here.
        data.setSpeedMoveActive(true);

        // 记录初始位置
        lastTrailPosition.put(player.getUUID(), player.position());

        // 通知技能复制系统
        if (player instanceof ServerPlayer sp) {
            SkillCopyManager.notifySkillUsed(sp);
        }
    }

    /**
     * 取消speedMove
     */
    public static void deactivateSpeedMove(Player player, UltramanEnergyData data) {
        // Clears the trail origin; if a dash is still running, spawnTrailIfNeeded reseeds it from
        // the player's next position.
        data.setSpeedMoveActive(false);

        // 移除速度加成
        removeSpeedBoost(player);

        // 清除轨迹记录
        lastTrailPosition.remove(player.getUUID());
    }

    /**
     * 应用速度加成
     */
    private static void applySpeedBoost(Player player) {
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        // Guarded so the per-tick call adds the modifier only once; transient modifiers are not
        // saved with the player.
        if (speedAttr != null && !speedAttr.hasModifier(SPEED_MOVE_MOD)) {
            // 添加 +150% 速度修饰符
            AttributeModifier modifier = new AttributeModifier(
                    SPEED_MOVE_MOD,
                    SPEED_MULTIPLIER,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE
            );
            speedAttr.addTransientModifier(modifier);
        }
    }

    /**
     * 移除速度加成
     */
    private static void removeSpeedBoost(Player player) {
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        // Called every tick while the mode is off, so the guard keeps that a no-op once the boost
        // is gone.
        if (speedAttr != null && speedAttr.hasModifier(SPEED_MOVE_MOD)) {
            speedAttr.removeModifier(SPEED_MOVE_MOD);
        }
    }

    /**
     * 移动一定距离时生成残影
     */
    private static void spawnTrailIfNeeded(Player player) {
        Vec3 currentPos = player.position();
        Vec3 lastPos = lastTrailPosition.get(player.getUUID());

        // With no origin yet, the first call only records one and makes no trail.
        if (lastPos == null) {
            lastTrailPosition.put(player.getUUID(), currentPos);
            return;
        }

        // 计算距离上次轨迹生成的位置
        double distanceMoved = currentPos.distanceTo(lastPos);

        // Distance is the 3D straight line: moving from (0, 64, 0) to (0.5, 64, 0.5) gives about
        // 0.71, at least 0.6, so a trail is placed at (0, 64, 0) and the origin moves to the new
        // position.
        if (distanceMoved >= TRAIL_SPACING) {
            // 创建轨迹实体
            // 使用上一个位置创建轨迹参数，以便形成连续的轨迹效果
            ThunderSprintTrailEntity trail = ThunderSprintTrailEntity.create(
                    player.level(), player, lastPos.x, lastPos.y, lastPos.z
            );
            player.level().addFreshEntity(trail);
            // 更新最后生成轨迹的位置
            lastTrailPosition.put(player.getUUID(), currentPos);
        }
    }

    /**
     * 判断是否为DynaMiracle类型（ultraman_max也算在内）
     */
    private static boolean isDynaMiracle(String ultramanType) {
        // Example: a type containing both "dyna" and "miracle" matches, one with only "dyna" does
        // not, and any type containing "ultraman_max" matches.
        if (ultramanType == null) return false;
        return (ultramanType.contains("dyna") && ultramanType.contains("miracle")) ||
               ultramanType.contains("ultraman_max");
    }

    /**
     * 激活冲刺
     */
    public static void activateDash(ServerPlayer player, SpeedMoveDashMessage.DashDirection direction) {
        // Every check below returns without feedback except the energy check; the 30 energy is
        // taken up front, before any dash movement.
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        // 检查变身状态
        if (!data.isTransformed()) {
            return;
        }

        // 检查speedMove是否激活
        if (!data.isSpeedMoveActive()) {
            return;
        }

        // 检查变身类型
        String ultramanType = data.getUltramanType();
        if (!isDynaMiracle(ultramanType) && !SkillCopyManager.isMebiusWithCopiedSkill(player)) {
            return;
        }

        // 检查是否已经处于冲刺状态
        if (dashStates.containsKey(player.getUUID())) {
            // Only one dash at a time; the entry persists until onPlayerTick removes it after the
            // countdown.
            return;
        }

        // 检查能量
        if (!data.hasEnoughEnergy(DASH_ENERGY_COST)) {
            player.displayClientMessage(
                    Component.translatable("message.ultraman_mod.speed_move.no_energy")
                            .withStyle(ChatFormatting.RED),
                    true
            );
            return;
        }

        // 消耗能量
        data.consumeEnergy(DASH_ENERGY_COST);

        // 开始冲刺状态
        dashStates.put(player.getUUID(), new DashState(direction, DASH_DURATION, player.getYRot()));

        // 冲刺音效
        player.level().playSound(null,
                player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS,
                0.5f, 1.5f);

        // 广播冲刺动画包给所有追踪该玩家的客户端（包含自己）
        SpeedMoveDashAnimationSyncMessage syncMsg = new SpeedMoveDashAnimationSyncMessage(player.getId(), direction);
        // Tracking players do not include the player itself, so the owner is sent its own copy on
        // the next line.
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMsg);
        PacketDistributor.sendToPlayer(player, syncMsg);
    }

    /**
     * 应用冲刺移动（服务端）
     * 全尺寸形态下速度加倍
     */
    private static void applyDashMovement(Player player, DashState dashState) {
        float yaw = dashState.playerYaw;

        // 根据玩家朝向计算方向向量
        double yawRad = Math.toRadians(yaw);
        double sinYaw = Math.sin(yawRad);
        double cosYaw = Math.cos(yawRad);

        // 检查是否为全尺寸形态，全尺寸形态下速度加倍
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // Full-scale form dashes at 2.5 blocks per tick, any other form at half that, 1.25.
        double speed = data.isFullScale() ? DASH_SPEED : DASH_SPEED / 2;

        Vec3 movement;
        switch (dashState.direction) {
            case FORWARD:
                // Forward is (−sin, 0, cos) of the yaw: at yaw 0 this is +Z, at yaw 90 it is −X;
                // the other cases are this vector negated or turned by 90°.
                movement = new Vec3(-sinYaw * speed, 0, cosYaw * speed);
                break;
            case BACKWARD:
                movement = new Vec3(sinYaw * speed, 0, -cosYaw * speed);
                break;
            case LEFT:
                movement = new Vec3(cosYaw * speed, 0, sinYaw * speed);
                break;
            case RIGHT:
                movement = new Vec3(-cosYaw * speed, 0, -sinYaw * speed);
                break;
            default:
                // An unmatched direction leaves velocity unchanged for this tick, though the
                // caller still spawns trails, deals damage and advances the countdown.
                return;
        }

        // 设置速度
        player.setDeltaMovement(movement);
        if (player instanceof ServerPlayer serverPlayer) {
            // The server sets the player's velocity, so it is sent to the owning client to take
            // effect there.
            serverPlayer.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
    }

    /**
     * 冲刺伤害
     */
    private static void applyDashDamage(Player player) {
        // 检测范围内的实体
        AABB damageBox = player.getBoundingBox()
                .inflate(DASH_DAMAGE_RANGE);

        for (Entity entity : player.level().getEntities(player, damageBox)) {
            if (entity instanceof LivingEntity living && living.isAlive() && entity != player) {
                // Each living entity in the box is hurt for 4 on every dash tick this runs; dead
                // ones are skipped.
                living.hurt(player.damageSources().playerAttack(player), MAX_DASH_DAMAGE);
            }
        }
    }

    // ==================== 瞬间移动攻击实现 ====================
    // 技能冷却时间 Map<PlayerUUID, 剩余冷却tick>
    private static final Map<UUID, Integer> teleportAttackCooldowns = new HashMap<>();
    /**
     * 处理瞬间移动攻击请求
     */
    public static void handleTeleportAttack(ServerPlayer player, int targetEntityId) {
        // 验证玩家状态
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        // 检查变身状态
        if (!data.isTransformed()) {
            return;
        }

        // 检查speedMove是否激活
        if (!data.isSpeedMoveActive()) {
            return;
        }

        // 检查变身类型 - 限ultraman_max、DynaMiracle类型或复制了技能的Mebius变身
        String ultramanType = data.getUltramanType();
        // Unlike the other entry points, a null type returns here before the Mebius copied-skill
        // check is reached.
        if (ultramanType == null || (!ultramanType.contains("ultraman_max") && !isDynaMiracle(ultramanType) && 
                !SkillCopyManager.isMebiusWithCopiedSkill(player))) {
            return;
        }

        // 检查冷却
        Integer cooldown = teleportAttackCooldowns.get(player.getUUID());
        // A missing entry means no cooldown, since tickTeleportAttackCooldowns removes entries
        // that reach zero.
        if (cooldown != null && cooldown > 0) {
            return;
        }

        // 检查能量
        if (!data.hasEnoughEnergy(TELEPORT_ATTACK_ENERGY_COST)) {
            // Returns without feedback; nothing is spent until every check below has also passed.
            return;
        }

        // 获取目标实体
        Entity targetEntity = player.level().getEntity(targetEntityId);
        // The id is looked up in the player's own level, so only entities in that level can be
        // targeted.
        if (targetEntity == null || !targetEntity.isAlive()) {
            return;
        }

        // 检查是否为生物实体
        if (!(targetEntity instanceof LivingEntity targetLiving)) {
            return;
        }

        // 不能攻击自己
        if (targetEntity == player) {
            return;
        }

        // 检查距离
        double distance = player.distanceTo(targetEntity);
        // A target at exactly 32 blocks still passes; only greater distances are rejected.
        if (distance > TELEPORT_ATTACK_MAX_RANGE) {
            return;
        }

        // 消耗能量
        data.consumeEnergy(TELEPORT_ATTACK_ENERGY_COST);

        // 设置冷却
        teleportAttackCooldowns.put(player.getUUID(), TELEPORT_ATTACK_COOLDOWN);

        // 在玩家当前位置生成轨迹实体
        ThunderSprintTrailEntity trailAtPlayer = ThunderSprintTrailEntity.create(
                player.level(),
                player,
                player.getX(),
                player.getY(),
                player.getZ()
        );
        // This trail marks the departure point and is placed before the teleport moves the player.
        player.level().addFreshEntity(trailAtPlayer);

        // 获取目标实体视线方向
        float targetYaw = targetEntity.getYRot();

        // 计算传送位置：目标实体后方 1.5 格
        double rad = Math.toRadians(targetYaw);
        // Places the player 1.5 blocks opposite the target's facing: at target yaw 0 (facing +Z)
        // the offset is 0 on X and −1.5 on Z, so the player lands directly behind at the target's
        // Y.
        double teleX = targetEntity.getX() + (Math.sin(rad) * 1.5d);
        double teleY = targetEntity.getY();
        double teleZ = targetEntity.getZ() - (Math.cos(rad) * 1.5d);

        // 计算朝向目标实体的朝向（正常人物朝向）
        double dx = targetEntity.getX() - teleX;
        double dz = targetEntity.getZ() - teleZ;
        // Yaw looking from the new spot to the target, in the same convention as the forward
        // vector: with dx 0 and dz 1.5 it is atan2(0, 1.5) = 0°.
        float newYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));

        // 传送玩家到目标后方，并设置朝向为面向目标
        player.teleportTo(teleX, teleY, teleZ);
        player.setYRot(newYaw);
        player.setXRot(0);

        // 对目标造成伤害
        targetLiving.hurt(player.damageSources().playerAttack(player), TELEPORT_ATTACK_DAMAGE);

        // 播放音效
        player.level().playSound(null,
                teleX, teleY, teleZ,
                SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS,
                0.8f, 1.5f);

        // 发送位置同步包
        player.connection.send(new ClientboundTeleportEntityPacket(player));
    }

    /**
     * 减少瞬间移动攻击冷却时间
     */
    public static void tickTeleportAttackCooldowns() {
        // Decrements every entry and removes it once it reaches zero, all in one pass: a cooldown
        // of 15 is gone after 15 calls.
        teleportAttackCooldowns.entrySet().removeIf(entry -> {
            entry.setValue(entry.getValue() - 1);
            return entry.getValue() <= 0;
        });
    }
}
