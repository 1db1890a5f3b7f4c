/*
 * Resolves Leo combo punch hits on the server. Each empty request is accepted only while the
 * player is transformed into Leo or is a Mebius with a copied skill, and only once a combo is
 * active, at most once per 2 game ticks. NEXT_HIT_TICK tracks this and is written on start and
 * cleared on stop by LeoComboPunchMessage. An accepted request casts a ray of half the interaction
 * range from the eyes, picks the nearest living non-allied entity whose slightly inflated box it
 * crosses, and deals 20 generic damage with the target's velocity restored afterwards.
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
 * Leo连续拳重击命中包
 * 客户端 -> 服务端：请求实体伤害判定
 *
 * 服务端沿视线做射线判定，对最近的目标造成 20 点伤害
 */
public record LeoComboPunchDamageMessage() implements CustomPacketPayload {
    public static final Type<LeoComboPunchDamageMessage> ID =
            new Type<>(UltramanMod.prefix("leo_combo_punch_damage"));

    /**
     * StreamCodec.unit writes nothing and always decodes to this one shared instance, which works
     * because the record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LeoComboPunchDamageMessage> CODEC =
            StreamCodec.unit(new LeoComboPunchDamageMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /** 客户端每2tick发一次伤害请求 */
    private static final int DAMAGE_INTERVAL = 2;
    /** 连续拳中的玩家 -> 下次可受理伤害的游戏刻；由 {@link LeoComboPunchMessage} 开始时写入、结束时移除 */
    static final Map<UUID, Long> NEXT_HIT_TICK = new ConcurrentHashMap<>();

    /**
     * 服务端处理：检查玩家状态并对目标造成伤害
     */
    public static void handleServer(final LeoComboPunchDamageMessage msg, final ServerPlayer player) {
        if (player == null) {
            return;
        }

        // The state checks come before the rate limit, so a rejected player never advances
        // NEXT_HIT_TICK.
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) {
            return;
        }

        String ultramanType = data.getUltramanType();
        if (ultramanType == null) return;
        // 允许Leo本体，或Mebius复刻了Leo技能时使用
        if (!ultramanType.contains("ultraman_leo") && !SkillCopyManager.isMebiusWithCopiedSkill(player)) {
            return;
        }

        // 仅在连续拳进行中受理，且不快于客户端的伤害间隔（落后时从当前刻算起，网络抖动不丢合法伤害）
        long now = player.level().getGameTime();
        Long next = NEXT_HIT_TICK.get(player.getUUID());
        // A missing entry means no combo has been started, or it has been stopped; an entry in the
        // future means the request came too early.
        if (next == null || next > now) return;
        // Example: a combo started at tick 100 lets a request at 100 through and stores 102, and a
        // request at 101 is dropped. A late one at 110 stores max(104, 110) = 110, so later hits
        // are spaced from now rather than from the old schedule.
        NEXT_HIT_TICK.put(player.getUUID(), Math.max(next + DAMAGE_INTERVAL, now));

        double baseReach = player.entityInteractionRange();
        // Reduced reach to half for more precise combo punching
        double reachDistance = baseReach / 2.0;
        // The ray starts at eye height; for example, an interaction range of 3 gives a ray of 1.5
        // blocks.
        Vec3 eyePos = new Vec3(player.getX(), player.getY() + player.getEyeHeight(), player.getZ());
        Vec3 lookVec = player.getLookAngle();
        Vec3 endPos = eyePos.add(lookVec.scale(reachDistance));
        
        // Scale-aware search box around the ray
        double scale = 1.0D;
        try { scale = player.getAttributeValue(Attributes.SCALE); } catch (Throwable ignored) {}
        // The search box is the ray's bounds grown by 2 blocks per unit of scale on every side.
        // Scale stays 1 if reading the attribute throws.
        double searchRadius = 2.0D * scale;
        AABB searchBox = new AABB(
            Math.min(eyePos.x, endPos.x) - searchRadius,
            Math.min(eyePos.y, endPos.y) - searchRadius,
            Math.min(eyePos.z, endPos.z) - searchRadius,
            Math.max(eyePos.x, endPos.x) + searchRadius,
            Math.max(eyePos.y, endPos.y) + searchRadius,
            Math.max(eyePos.z, endPos.z) + searchRadius
        );
        
        // The filter excludes the puncher, dead entities and anything isAlliedTo reports as
        // allied.
        List<LivingEntity> potentialTargets = player.level().getEntitiesOfClass(
                LivingEntity.class,
                searchBox,
                candidate -> candidate != player && candidate.isAlive() && !candidate.isAlliedTo(player)
        );

        // Find the closest entity that intersects the raycast path using inflated AABB
        LivingEntity target = null;
        double closestDistance = Double.MAX_VALUE;
        for (LivingEntity entity : potentialTargets) {
            // Inflate entity bounding box for better hit detection
            AABB entityBox = entity.getBoundingBox().inflate(0.3D * scale);
            // clip gives the point where the segment enters the box grown by 0.3 × scale. Squared
            // distance is enough to order candidates, so the entity hit first along the ray wins,
            // and a tie keeps the earlier one in the list.
            Optional<Vec3> hitResult = entityBox.clip(eyePos, endPos);
            if (hitResult.isPresent()) {
                double dist = eyePos.distanceToSqr(hitResult.get());
                if (dist < closestDistance) {
                    closestDistance = dist;
                    target = entity;
                }
            }
        }

        if (target != null) {
            // Clearing both counters keeps each 2-tick hit from being reduced or absorbed by the
            // immunity window left by the previous hit.
            target.invulnerableTime = 0;
            target.hurtTime = 0;
            // The velocity is captured before hurt so it can be written back afterwards.
            Vec3 originalMotion = target.getDeltaMovement();
            
            // 基础伤害 20.0f
            float damage = 20.0f;
            
            // 造成伤害
            target.hurt(player.damageSources().generic(), damage);
            
            // 恢复原有运动，抵消击退
            target.setDeltaMovement(originalMotion);
        }
    }
}
