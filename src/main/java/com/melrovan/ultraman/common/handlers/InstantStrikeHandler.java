/*
 * Runs a timed multi-hit dash attack on the server. startInstantStrike validates the caster and
 * target, charges energy, stamps the cooldown and stores a StrikeState keyed by the player's UUID.
 * The Pre player-tick handler then drives that state until it finishes or is dropped: the player
 * is teleported around the living target for a slash every third tick, and on the last tick lands
 * on the near side of the target for a heavier knockback hit. The two maps are the only shared
 * state, and a player has at most one running strike.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 瞬身攻击处理器
 *
 * 技能流程：
 * 1. startInstantStrike(player, targetEntityId)
 * 2. 服务端每3个tick释放一次斩击：
 *    - 角色在目标周边5格半径内随机出现
 *    - 广播攻击动画（通用 ANIMATION_POOL）
 * 3. 40个tick后最终击：
 *    - 瞬间移动到目标前方3格处
 *    - 10点伤害 + 强力击退（横向 +2.0 + 竖向 0.8）
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class InstantStrikeHandler {

    // 斩击伤害（命中3点）
    private static final float HIT_DAMAGE = 3.0f;

    // 最终击伤害（命中10点）
    private static final float FINAL_HIT_DAMAGE = 10.0f;

    // 斩击间隔（每3 tick一次）
    private static final int STRIKE_INTERVAL = 3;

    // 总技能持续时间（40 tick = 2秒）
    private static final int TOTAL_DURATION = 40;

    // 绕敌半径
    private static final double ORBIT_RADIUS = 5.0;

    // 能量消耗
    private static final float ENERGY_COST = 200.0f;

    // 技能冷却（tick）
    private static final int COOLDOWN_TICKS = 60; // 3秒

    // 活跃的斩击状态：playerUUID -> StrikeState
    private static final Map<UUID, StrikeState> activeStrikes = new ConcurrentHashMap<>();

    // 冷却记录
    private static final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    /**
     * Per-player progress of one run. ticksRemaining counts down from TOTAL_DURATION and
     * tickCounter counts up from zero; both move once per server tick in onPlayerTick.
     */
    private static class StrikeState {
        final int targetEntityId;
        final Vec3 targetInitialPos; // 记录目标初始位置
        int ticksRemaining;
        int tickCounter;

        StrikeState(int targetEntityId, Vec3 targetInitialPos) {
            this.targetEntityId = targetEntityId;
            this.targetInitialPos = targetInitialPos;
            this.ticksRemaining = TOTAL_DURATION;
            this.tickCounter = 0;
        }
    }

    /**
     * 开始瞬身攻击
     */
    public static void startInstantStrike(
            ServerPlayer player,
            int targetEntityId
    ) {
        // The checks run in a fixed order, and each early return leaves energy, cooldowns and
        // activeStrikes untouched. Only after the transformation, form, busy, cooldown, target,
        // range and energy checks all pass is anything charged or recorded.
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);

        if (!energyData.isTransformed()) return;

        String type = energyData.getUltramanType();
        // A null type stops here. Otherwise the form qualifies if its type string contains
        // ultraman_max, or if SkillCopyManager reports a Mebius carrying the copied skill.
        if (type == null || (!type.contains("ultraman_max") && !SkillCopyManager.isMebiusWithCopiedSkill(player))) return;

        // 如果正在释放中，不能再次释放
        if (activeStrikes.containsKey(player.getUUID())) return;

        // 检查冷却
        long currentTime = player.level().getGameTime();
        Long lastUse = cooldowns.get(player.getUUID());
        // The cooldown counts from the start tick. For example, used at game time 100 and tried
        // again at 130, remainingCd is 30 ticks and the message shows 30 / 20 = 1.5 seconds.
        if (lastUse != null && currentTime - lastUse < COOLDOWN_TICKS) {
            int remainingCd = (int) (COOLDOWN_TICKS - (currentTime - lastUse));
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("message.ultraman_mod.instant_strike.cooldown", String.format("%.1f", remainingCd / 20.0f))
                            .withStyle(net.minecraft.ChatFormatting.YELLOW), true);
            return;
        }

        // 查找目标实体
        net.minecraft.world.entity.Entity targetEntity = player.level().getEntity(targetEntityId);
        // The id must resolve in the player's own level to a LivingEntity that is still alive;
        // anything else shows the no-target message.
        if (!(targetEntity instanceof LivingEntity target) || !target.isAlive()) {
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("message.ultraman_mod.instant_strike.no_target")
                            .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }

        // 检查距离（最大20格）
        double distance = player.distanceTo(target);
        if (distance > 20.0) {
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("message.ultraman_mod.instant_strike.too_far")
                            .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }

        // 检查能量
        if (!energyData.hasEnoughEnergy(ENERGY_COST)) {
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("message.ultraman_mod.energy.insufficient")
                            .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }

        // 消耗能量
        energyData.consumeEnergy(ENERGY_COST);

        // 记录冷却
        cooldowns.put(player.getUUID(), currentTime);

        // 协同合体技能复刻：检测到梦比优斯发动了技能
        SkillCopyManager.notifySkillUsed(player);

        // 记录斩击状态
        activeStrikes.put(player.getUUID(),
                new StrikeState(targetEntityId, target.position()));

        // 播放开始音效
        player.level().playSound(null,
                player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.8f);
    }

    /**
     * 每 tick 处理斩击
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        // Only the logical server advances or ends a strike.
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        StrikeState state = activeStrikes.get(player.getUUID());
        if (state == null) return;

        // 查找目标实体
        net.minecraft.world.entity.Entity targetEntity = player.level().getEntity(state.targetEntityId);
        // Losing the target or the transformation drops the state at once, with no final strike.
        // The cooldowns entry stays in place.
        if (!(targetEntity instanceof LivingEntity target) || !target.isAlive()) {
            // 目标丢失，取消斩击
            activeStrikes.remove(player.getUUID());
            return;
        }

        // 检查玩家是否还在变身
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        if (!energyData.isTransformed()) {
            activeStrikes.remove(player.getUUID());
            return;
        }

        // The counters move before any check, so the first tick of a run already has tickCounter 1
        // and ticksRemaining 39.
        state.ticksRemaining--;
        state.tickCounter++;

        // 判断是否是最终击
        boolean isFinalHit = (state.ticksRemaining <= 0);

        // With 40 ticks and an interval of 3, slashes land when tickCounter is 3, 6, ... 39. That
        // makes 13 slashes of 3 damage. On tick 40 ticksRemaining reaches 0, so the final strike
        // fires instead and the state is removed.
        if (isFinalHit) {
            // 最终击：瞬间移动到目标前方 + 强力击退
            doFinalStrike(player, target);
            activeStrikes.remove(player.getUUID());
        } else if (state.tickCounter % STRIKE_INTERVAL == 0) {
            // 常规斩击：在目标周边随机位置闪现并攻击
            doSlashStrike(player, target);
        }
    }

    /**
     * 单次斩击：角色在目标周边随机位置闪现，面向目标攻击
     */
    private static void doSlashStrike(ServerPlayer player, LivingEntity target) {
        // 实时获取目标位置（跟随实体移动）
        Vec3 targetPos = target.position();

        // The trail is spawned while the player is still at the old spot, so it marks where they
        // vanished from.
        spawnTrail(player); // 消失前轨迹

        // 在目标周边5格半径内随机选一个位置
        double angle = player.getRandom().nextDouble() * Math.PI * 2;
        // The new point is always exactly ORBIT_RADIUS blocks from the target horizontally, at a
        // random angle in [0, 2π). Vertically it lies between 0.5 below and 1.5 above the target's
        // feet.
        double yOffset = player.getRandom().nextDouble() * 2.0 - 0.5; // 目标腰部上下
        double newX = targetPos.x + Math.sin(angle) * ORBIT_RADIUS;
        double newZ = targetPos.z + Math.cos(angle) * ORBIT_RADIUS;
        double newY = targetPos.y + yOffset;

        // 瞬间闪现
        player.teleportTo(newX, newY, newZ);
        player.fallDistance = 0;

        // 面向目标
        Vec3 toTarget = targetPos.subtract(player.position()).normalize();
        // Yaw follows the game's convention, where facing +Z is 0 degrees. For toTarget (0, 0, 1),
        // atan2(1, 0) is 90 degrees, and minus 90 gives 0. Pitch is the negated elevation angle,
        // so a target above the player gives a negative pitch.
        float playerYaw = (float) (Math.atan2(toTarget.z, toTarget.x) * (180.0 / Math.PI)) - 90.0f;
        float playerPitch = (float) -(Math.atan2(toTarget.y,
                Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z)) * (180.0 / Math.PI));
        player.setYRot(playerYaw);
        player.setXRot(playerPitch);
        player.setYHeadRot(playerYaw);

        // 对目标造成命中伤害
        target.invulnerableTime = 0;
        // Clearing invulnerableTime first lets each slash deal damage even though it comes only 3
        // ticks after the previous one. Setting hurtMarked then pushes the resulting motion to
        // clients.
        target.hurt(player.damageSources().playerAttack(player), HIT_DAMAGE);
        target.hurtMarked = true;
        broadcastAttackAnimation(player);
        broadcastAttackSound(player, true);

        // 播放挥砍音效（随机音调增加多样性）
        player.level().playSound(null,
                newX, newY, newZ,
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.3f,
                1.5f + player.getRandom().nextFloat() * 0.5f);
    }

    /**
     * 最终击：瞬间移动到目标跟前 + 强力击退 + 留下轨迹
     */
    private static void doFinalStrike(ServerPlayer player, LivingEntity target) {
        // The direction is taken from wherever the last slash left the player, so the landing spot
        // depends on that random angle.
        Vec3 targetPos = target.position();
        spawnTrail(player); // 消失前轨迹

        // 瞬移到目标前方3格处
        Vec3 dirToTarget = targetPos.subtract(player.position()).normalize();
        // Stepping back 3 blocks along the player-to-target line puts the player on their own side
        // of the target, at the target's Y. For example, a target at (10, 64, 0) with the player
        // due west at (5, 64, 0) gives a landing point of (7, 64, 0).
        double teleportX = targetPos.x - dirToTarget.x * 3.0;
        double teleportZ = targetPos.z - dirToTarget.z * 3.0;
        double teleportY = targetPos.y;

        player.teleportTo(teleportX, teleportY, teleportZ);
        player.fallDistance = 0;

        // 面向目标
        float playerYaw = (float) (Math.atan2(dirToTarget.z, dirToTarget.x) * (180.0 / Math.PI)) - 90.0f;
        player.setYRot(playerYaw);

        player.setYHeadRot(playerYaw);
        // 对目标造成最终击伤害
        target.invulnerableTime = 0;
        target.hurt(player.damageSources().playerAttack(player), FINAL_HIT_DAMAGE);
        broadcastAttackAnimation(player);
        broadcastAttackSound(player, true);

        // 强力击退（增强版：横向2.0 + 竖向0.8）
        Vec3 knockback = dirToTarget.scale(2.0).add(0.0, 0.8, 0.0);
        // The knockback is added to the target's current motion rather than replacing it. It uses
        // the full 3D direction, so the vertical part is 0.8 plus twice the direction's y.
        target.setDeltaMovement(target.getDeltaMovement().add(knockback));
        target.hurtMarked = true;

        // 播放冲击音效
        player.level().playSound(null,
                target.getX(), target.getY(), target.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);

        // 留下轨迹
        spawnTrail(player);
    }

    /**
     * 通过网络包广播攻击音效给所有追踪该玩家的客户端
     */
    private static void broadcastAttackSound(ServerPlayer player, boolean isCritical) {
        // Any exception from building or sending the packet is swallowed, so a send failure never
        // interrupts the strike.
        try {
            com.melrovan.ultraman.network.AttackSoundMessage msg =
                new com.melrovan.ultraman.network.AttackSoundMessage(player.getId(), isCritical);
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, msg);
        } catch (Throwable t) {

        }
    }

    /**
     * 通过网络包广播攻击动画给所有追踪该玩家的客户端
     */
    private static void broadcastAttackAnimation(ServerPlayer player) {
        try {
            String[] pool = com.melrovan.ultraman.network.AttackAnimationMessage.ANIMATION_POOL;
            // The random index and the pool name at that index are both sent. An empty pool makes
            // nextInt throw, which the catch absorbs, so no animation is sent.
            int idx = player.getRandom().nextInt(pool.length);
            net.minecraft.world.entity.Entity self = player;
            String animName = pool[idx];
            com.melrovan.ultraman.network.InstantStrikeActionMessage actionMsg =
                new com.melrovan.ultraman.network.InstantStrikeActionMessage(self.getId(), idx, animName);
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    (ServerPlayer) self, actionMsg);
        } catch (Throwable t) {

        }
    }

    /**
     * 生成雷神冲刺虚影轨迹
     */
    private static void spawnTrail(ServerPlayer player) {
        try {
            com.melrovan.ultraman.entity.ThunderSprintTrailEntity trail =
                com.melrovan.ultraman.entity.ThunderSprintTrailEntity.createWithLifetime(
                    player.level(), player, 12
                );
            player.level().addFreshEntity(trail);
        } catch (Throwable t) {

        }
    }

    /**
     * 是否正在斩击中
     */
    public static boolean isStriking(UUID playerId) {
        // True from a successful start until the final strike, a lost target, an ended
        // transformation or cancelStrike removes the entry.
        return activeStrikes.containsKey(playerId);
    }

    /**
     * 取消斩击（如变身取消时）
     */
    public static void cancelStrike(UUID playerId) {
        // Removes only the running state. The cooldown stamp stays, so the player still waits out
        // the 60 ticks counted from the start.
        activeStrikes.remove(playerId);
    }
}
