/*
 * Server-side damage step of the Ultra Punch, where an empty client request asks the server to hit
 * whatever the player is punching. A request counts only if the player is transformed, has a type
 * containing "taro" or is a Mebius with a copied skill, and has a due entry in NEXT_HIT_TICK.
 * UltraPunchMessage writes that entry on start and removes it on stop, so damage lands only inside
 * that window. A due request casts a short ray from the eyes, picks the nearest non-allied living
 * entity the ray crosses, and deals fixed damage without knockback.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;
import java.util.Map;
import java.util.Optional;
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
 * <b>超威光线拳命中伤害消息 (C2S) / Ultra Punch damage (Client → Server)</b>
 * <p>
 * 客户端发送此包，服务器端执行实际伤害判定和伤害施加。
 */
public record UltraPunchDamageMessage() implements CustomPacketPayload {

    public static final Type<UltraPunchDamageMessage> ID = new Type<>(UltramanMod.prefix("ultra_punch_damage"));

    /**
     * The payload has no fields, so every request is identical and all context comes from the
     * sending player.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UltraPunchDamageMessage> CODEC = StreamCodec.unit(new UltraPunchDamageMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /** 客户端每2tick发一次伤害请求 */
    private static final int DAMAGE_INTERVAL = 2;
    /** 超威光线拳中的玩家 -> 下次可受理伤害的游戏刻；由 {@link UltraPunchMessage} 开始时写入、结束时移除 */
    static final Map<UUID, Long> NEXT_HIT_TICK = new ConcurrentHashMap<>();

    /**
     * 服务器端处理超威光线拳伤害。
     */
    public static void handleServer(UltraPunchDamageMessage msg, ServerPlayer player) {
        if (player == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        // 验证玩家是否装备了超威光线拳
        String ultramanType = data.getUltramanType();
        if (ultramanType == null || (!ultramanType.contains("taro") && !SkillCopyManager.isMebiusWithCopiedSkill(player))) return;

        // 仅在超威光线拳进行中受理，且不快于客户端的伤害间隔（落后时从当前刻算起，网络抖动不丢合法伤害）
        long now = player.level().getGameTime();
        Long next = NEXT_HIT_TICK.get(player.getUUID());
        // No entry means no punch is in progress; an entry in the future means the last accepted
        // hit was less than DAMAGE_INTERVAL ago.
        if (next == null || next > now) return;
        // Example: next 100 at tick 100 gives 102. A late request at tick 110 with next 100 stores
        // max(102, 110) = 110, so the schedule restarts from now instead of leaving a backlog of
        // catch-up hits.
        NEXT_HIT_TICK.put(player.getUUID(), Math.max(next + DAMAGE_INTERVAL, now));

        // 射线检测
        double baseReach = player.entityInteractionRange();
        // With an interaction range of 3.0, the ray is 1.5 blocks long.
        double reachDistance = baseReach / 2.0; // 以一半距离检测实体命中

        Vec3 eyePos = new Vec3(player.getX(), player.getY() + player.getEyeHeight(), player.getZ());
        net.minecraft.world.phys.Vec3 lookVec = player.getLookAngle();
        Vec3 endPos = eyePos.add(lookVec.scale(reachDistance));

        // 计算搜索半径（目标扩张）
        double scale = 1.0;
        // If the attribute lookup throws, scale stays 1.0.
        try { scale = player.getAttributeValue(Attributes.SCALE); } catch (Throwable ignored) {}

        // 获取射线路径附近的所有实体
        double searchRadius = 2.0 * scale;
        // The box encloses the ray segment padded by searchRadius on every axis, for example 2
        // blocks at scale 1, so entities beside the line are still gathered for the clip test.
        final AABB searchBox = new AABB(
                Math.min(eyePos.x, endPos.x) - searchRadius, Math.min(eyePos.y, endPos.y) - searchRadius, Math.min(eyePos.z, endPos.z) - searchRadius,
                Math.max(eyePos.x, endPos.x) + searchRadius, Math.max(eyePos.y, endPos.y) + searchRadius, Math.max(eyePos.z, endPos.z) + searchRadius
        );

        List<LivingEntity> potentialTargets = player.level().getEntitiesOfClass(
                LivingEntity.class, searchBox,
                candidate -> candidate != player && candidate.isAlive() && !candidate.isAlliedTo(player)
        );

        // 使用射线检测最近的实体
        LivingEntity target = null;
        double closestDistance = Double.MAX_VALUE;

        for (LivingEntity entity : potentialTargets) {
            // Inflating the box by 0.3 × scale widens each target. clip gives the point where the
            // segment first enters the box, or empty if it misses.
            AABB entityBox = entity.getBoundingBox().inflate(0.3 * scale);
            Optional<Vec3> hitResult = entityBox.clip(eyePos, endPos);
            if (hitResult.isPresent()) {
                // Squared distance is enough to compare candidates and avoids a square root.
                double dist = eyePos.distanceToSqr(hitResult.get());
                if (dist < closestDistance) {
                    closestDistance = dist;
                    target = entity;
                }
            }
        }

        if (target != null) {
            // 确保无敌时间不影响伤害施加
            target.invulnerableTime = 0;
            target.hurtTime = 0;

            // The motion is saved before hurt so it can be put back afterwards, which cancels any
            // knockback the hit adds.
            Vec3 originalMotion = target.getDeltaMovement();
            // Example: 20 damage normally, 20 × 1.5 = 30 in Super Taro mode.
            float damage = 20.0f;
            // 超塔罗模式下伤害提高 50%
            if (data.isSuperTaroMode()) {
                damage *= 1.5f;
            }
            // 施加伤害
            target.hurt(player.damageSources().generic(),damage);
            // 恢复原有速度，不施加击退
            target.setDeltaMovement(originalMotion);
        }
    }
}
