/*
 * Client-to-server payload that carries only a requested damage value for a strong punch; the
 * server picks the target itself. A START in StrongPunchMessage pays energy and then adds the
 * player's UUID to a shared concurrent set through setPunchStarted, while CANCEL or END removes
 * it. handleServer consumes that entry, so each START allows at most one damage message. The
 * handler then clamps the damage, casts the player's look ray out to entity interaction range,
 * picks the nearest living non-allied entity whose slightly enlarged box the ray crosses, and
 * hurts it while keeping its motion.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.damage.UltramanDamageSources;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 强力飞拳伤害消息 - 从客户端发送到服务端
 *
 * 在服务端统一执行射线检测和伤害计算：
 * 只从 payload 取 damage，射线检测在服务端根据发送者视线完成。
 *
 * 流程：
 * 1. 客户端发送伤害值
 * 2. 服务端根据发送者的眼睛位置 + getLookAngle 做 raytrace
 * 3. 找到最近的可攻击实体后造成伤害
 *
 * @param damage 飞拳伤害值
 */
public record StrongPunchDamageMessage(
    float damage
) implements CustomPacketPayload {

    public static final Type<StrongPunchDamageMessage> ID = new Type<>(UltramanMod.prefix("strong_punch_damage"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StrongPunchDamageMessage> CODEC = new StreamCodec<>() {
        @Override
        public StrongPunchDamageMessage decode(RegistryFriendlyByteBuf buf) {
            float damage = buf.readFloat();
            return new StrongPunchDamageMessage(damage);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, StrongPunchDamageMessage msg) {
            buf.writeFloat(msg.damage);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /** START 已扣除能量、尚未出拳或取消的玩家：每次 START 只结算一拳 */
    private static final Set<UUID> STARTED_PUNCHES = ConcurrentHashMap.newKeySet();

    /**
     * 开始（START 扣除能量后）或结束（CANCEL / END）一次飞拳。
     */
    public static void setPunchStarted(UUID playerId, boolean started) {
        // The set holds entries for all players and is safe for concurrent access; adding a UUID
        // already present or removing one that is absent changes nothing.
        if (started) STARTED_PUNCHES.add(playerId); else STARTED_PUNCHES.remove(playerId);
    }

    /**
     * 服务端处理：在服务器端做射线检测造成伤害
     *
     * 服务端只信任 payload 发来的 damage（限制在范围内），
     * 射线检测完全在服务端做（从 player 自己的视线）。
     * 找不到目标则直接返回。
     */
    public static void handleServer(StrongPunchDamageMessage msg, ServerPlayer player) {
        if (player == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        String ultramanType = data.getUltramanType();
        if (ultramanType == null) return;

        // This is the same form check as in StrongPunchMessage: the type must contain both "dyna"
        // and "strong", unless SkillCopyManager reports a Mebius with a copied skill.
        boolean isStrongDyna = ultramanType.contains("dyna") && ultramanType.contains("strong");
        boolean isCopiedMebius = SkillCopyManager.isMebiusWithCopiedSkill(player);
        if (!isStrongDyna && !isCopiedMebius) {
            return;
        }
        // 只结算已开始的这一拳
        if (!STARTED_PUNCHES.remove(player.getUUID())) return;

        // 验证伤害值（防作弊）
        float damage = Math.min(msg.damage, 400.0f);
        // Clamps damage to the range 20 to 400, e.g. 5 becomes 20 and 1000 becomes 400. Math.min
        // passes NaN through, but the negated >= test is true for NaN, so NaN also becomes 20.
        if (!(damage >= 20.0f)) damage = 20.0f;

        // 从玩家视线做 raytrace
        double reachDistance = player.entityInteractionRange();
        // The ray starts at the eye and ends at eye plus look times reach; e.g. an eye at y 100
        // looking straight down with reach 3 ends at y 97.
        Vec3 eyePos = new Vec3(player.getX(), player.getY() + player.getEyeHeight(), player.getZ());
        Vec3 lookVec = player.getLookAngle();
        Vec3 maxReach = eyePos.add(lookVec.scale(reachDistance));

        double scale = 1.0;
        // If reading SCALE throws, scale stays 1.0, keeping the search and hitbox padding at their
        // base sizes.
        try { scale = player.getAttributeValue(Attributes.SCALE); } catch (Throwable ignored) {}
        // The padding grows with player size; e.g. scale 3 pads the ray's bounding box by 6 blocks
        // on every side.
        double searchRadius = 2.0 * scale;

        AABB searchBox = new AABB(
            Math.min(eyePos.x, maxReach.x) - searchRadius,
            Math.min(eyePos.y, maxReach.y) - searchRadius,
            Math.min(eyePos.z, maxReach.z) - searchRadius,
            Math.max(eyePos.x, maxReach.x) + searchRadius,
            Math.max(eyePos.y, maxReach.y) + searchRadius,
            Math.max(eyePos.z, maxReach.z) + searchRadius
        );

        // Candidates exclude the sender, dead entities and anything isAlliedTo reports as allied.
        List<LivingEntity> potentialTargets = player.level().getEntitiesOfClass(
            LivingEntity.class,
            searchBox,
            (LivingEntity candidate) ->
                candidate != player
                    && candidate.isAlive()
                    && !candidate.isAlliedTo(player)
        );

        LivingEntity target = null;
        double closestDistance = Double.MAX_VALUE;
        for (LivingEntity entity : potentialTargets) {
            // Each box is enlarged by 0.3 times scale before the ray test, so rays that only just
            // miss the real hitbox still count.
            AABB entityBox = entity.getBoundingBox().inflate(0.3 * scale);
            // clip gives the point where the segment enters the box, or empty when the ray misses
            // it.
            Optional<Vec3> hitResult = entityBox.clip(eyePos, maxReach);
            if (hitResult.isPresent()) {
                // Squared distances are compared, which picks the same nearest entity without a
                // square root.
                double dist = eyePos.distanceToSqr(hitResult.get());
                if (dist < closestDistance) {
                    closestDistance = dist;
                    target = entity;
                }
            }
        }

        // With no target the punch is still spent, because the started entry was already removed
        // above.
        if (target != null) {
            // 重置目标无敌时间，确保每次飞拳独立结算
            target.invulnerableTime = 0;
            target.hurtTime = 0;

            // 保存并恢复目标速度，防止被击退
            Vec3 originalMotion = target.getDeltaMovement();
            // 使用以玩家为来源的强力飞拳伤害
            boolean hurt = target.hurt(
                UltramanDamageSources.get(player.level()).strongPunch(player), damage
            );
            UltramanMod.LOGGER.info(
                "[Strong Punch] Damage sent: {} to {}, result: {}",
                damage, target.getName().getString(), hurt
            );
            // Motion is restored whether or not hurt returned true, so the target's velocity is
            // unchanged either way.
            target.setDeltaMovement(originalMotion);
        } else {
            UltramanMod.LOGGER.info("[Strong Punch] No target found in range");
        }
    }
}
