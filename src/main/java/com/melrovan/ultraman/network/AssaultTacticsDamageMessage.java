/*
 * Empty client-to-server request for one area hit during assault tactics. The server accepts it
 * only for a transformed gaia or agul type, or a Mebius with a copied skill. It also needs an
 * entry in NEXT_HIT_TICK (AssaultTacticsMessage adds it at START and removes it at END) no later
 * than the current tick, and at least 1.5 energy. An accepted request spends the energy and hits
 * every living entity in a box around the player that grows with scale. Each hit clears
 * invulnerability, deals flat damage, knocks the target along the look direction and spawns sound
 * and crit particles.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * C->S：突击战术持续伤害请求。
 *
 * <p>Gaia三男盖亚 突击战术：
 * <ul>
 *   <li>玩家周围范围伤害（随缩放变大）</li>
 *   <li>击飞效果</li>
 *   <li>每次请求消耗能量，伤害30</li>
 * </ul>
 */
public record AssaultTacticsDamageMessage() implements CustomPacketPayload {
    public static final Type<AssaultTacticsDamageMessage> ID =
            new Type<>(UltramanMod.prefix("assault_tactics_damage"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AssaultTacticsDamageMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public AssaultTacticsDamageMessage decode(RegistryFriendlyByteBuf buf) {
                    return new AssaultTacticsDamageMessage();
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, AssaultTacticsDamageMessage value) {
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Flat damage per target per accepted request; it is not scaled by player size.
     */
    private static final float PUNCH_DAMAGE = 30.0F;
    /** 客户端每5tick发一次伤害请求 */
    private static final int DAMAGE_INTERVAL = 5;
    /** 突击中的玩家 -> 下次可受理伤害的游戏刻；由 {@link AssaultTacticsMessage} 开始时写入、结束时移除 */
    static final Map<UUID, Long> NEXT_HIT_TICK = new ConcurrentHashMap<>();

    public static void handleServer(AssaultTacticsDamageMessage msg, ServerPlayer player) {
        if (player == null) {
            return;
        }

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) {
            return;
        }

        // 检查奥特曼类型
        String ultramanType = data.getUltramanType();
        if (ultramanType == null) {
            return;
        }
        boolean isGaia = ultramanType.contains("gaia");
        boolean isAgul = ultramanType.contains("agul");
        if (!isGaia && !isAgul && !SkillCopyManager.isMebiusWithCopiedSkill(player)) {
            return;
        }

        // 仅在突击进行中受理，且不快于客户端的伤害间隔（落后时从当前刻算起，网络抖动不丢合法伤害）
        long now = player.level().getGameTime();
        Long next = NEXT_HIT_TICK.get(player.getUUID());
        // Null means no START was received (or END already removed it); next greater than now
        // means the request came early.
        if (next == null || next > now) {
            return;
        }
        // On time, next=100 and now=102 store 105; if requests lagged, next=100 and now=112 store
        // max(105,112)=112, restarting the spacing from now. The slot is used even if the energy
        // check below then fails.
        NEXT_HIT_TICK.put(player.getUUID(), Math.max(next + DAMAGE_INTERVAL, now));

        // Energy is taken before targets are searched, so it is spent even when nothing is in
        // range.
        float energyCost = 1.5F;

        // 固定消耗能量
        if (data.getCurrentEnergy() < energyCost) {
            return;
        }
        data.consumeEnergy(energyCost);

        // 获取玩家缩放
        double scale = 1.0D;
        try {
            // Scale stays 1.0 if the attribute lookup throws.
            scale = player.getAttributeValue(Attributes.SCALE);
        } catch (Throwable ignored) {
        }

        // 全范围伤害（原地）
        double expandXZ = 2.5D * scale;
        AABB area = player.getBoundingBox().inflate(expandXZ);

        List<LivingEntity> targets = player.level().getEntitiesOfClass(
                LivingEntity.class,
                area,
                e -> e != player && e.isAlive()
        );

        for (LivingEntity target : targets) {
            // 强制无敌帧归零
            target.invulnerableTime = 0;
            target.hurtTime = 0;

            // 应用伤害
            boolean hurt = target.hurt(player.level().damageSources().mobAttack(player), PUNCH_DAMAGE);

            // hurt returns false when the damage was not applied, and then no knockback, sound or
            // particles follow.
            if (hurt) {
                // 击飞效果（持续）
                Vec3 knockback = player.getLookAngle().scale(1.2D);
                target.setDeltaMovement(target.getDeltaMovement().add(knockback));

                // 音效
                player.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0F, 1.0F);

                // 粒子效果
                ((ServerLevel) player.level()).sendParticles(
                        ParticleTypes.CRIT,
                        target.getX(),
                        target.getY() + target.getBbHeight() / 2.0F,
                        target.getZ(),
                        5,
                        0.3D, 0.3D, 0.3D,
                        0.1D
                );
            }
        }
    }

    /**
     * 清除玩家的击中记录（新的一轮开始时调用）
     */
    public static void clearHitRecord(UUID playerId) {
        // 无需记录击中，此方法为空
    }
}
