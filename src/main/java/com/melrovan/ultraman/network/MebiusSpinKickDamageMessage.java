/*
 * Server side of the spin kick hit check: each client request triggers a sweep around the sender
 * for living entities. Damage is applied only between startHitRecord, which installs an empty
 * per-player set of hit entity IDs, and clearHitRecord, which removes that set. Requests outside
 * that window return early. Within one kick each entity is damaged at most once, is pushed along
 * the sender's look direction and gets an explosion sound and particle. The first successful hit
 * sends a HIT state back to the sender alone.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;
import java.util.Map;
import java.util.Set;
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
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 迈比乌斯旋转踢伤害检测数据包（客户端 -> 服务端）。
 *
 * <p>服务端在玩家周围范围内对所有生物造成伤害并击退。
 *
 * <h3>处理流程</h3>
 * <ol>
 *   <li>服务端验证发送者是否为已变身的迈比乌斯，且旋踢正在进行（JUMP 之后、END 之前）</li>
 *   <li>计算 AOE 范围（3 × SCALE 属性）</li>
 *   <li>对范围内的所有生物造成伤害（带 entityId 去重）</li>
 *   <li>施加朝玩家视线方向的击退效果</li>
 *   <li>触发爆炸音效和粒子特效</li>
 * </ol>
 *
 * @param damage      伤害值（服务端未使用，固定 215）
 * @param jumpHeight  弹跳高度（服务端未使用）
 */
public record MebiusSpinKickDamageMessage(float damage, float jumpHeight) implements CustomPacketPayload {

    public static final Type<MebiusSpinKickDamageMessage> ID =
            new Type<>(UltramanMod.prefix("mebius_spin_kick_damage"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MebiusSpinKickDamageMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public MebiusSpinKickDamageMessage decode(RegistryFriendlyByteBuf buf) {
                    return new MebiusSpinKickDamageMessage(buf.readFloat(), buf.readFloat());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, MebiusSpinKickDamageMessage value) {
                    buf.writeFloat(value.damage());
                    buf.writeFloat(value.jumpHeight());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /** 
     * 去重记录：玩家 UUID -> 已伤害的实体 ID 集合
     */
    private static final Map<UUID, Set<Integer>> DAMAGED_ENTITIES = new ConcurrentHashMap<>();
    /** 已发送 HIT 动画包的玩家 UUID（防止多次命中时重复发送） */
    private static final Set<UUID> HIT_TRIGGERED = ConcurrentHashMap.newKeySet();

    public static void handleServer(MebiusSpinKickDamageMessage msg, ServerPlayer player) {
        if (player == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        String ultramanType = data.getUltramanType();
        // Any type string containing mebius passes; a null or different type stops the request
        // before any state is read or changed.
        if (ultramanType == null || !ultramanType.contains("mebius")) return;

        // The damage is fixed here regardless of the value in the message.
        float finalDamage = 215.0f;

        // 获取玩家大小属性（默认1.0）
        double size = 1.0;
        try {
            // Example: with SCALE 2.0 the range below becomes 6 blocks; if reading the attribute
            // throws, size stays 1.0 and the range is 3.
            size = player.getAttributeValue(Attributes.SCALE);
        } catch (Throwable ignored) {}

        // 获取去重集合：只在旋踢进行中存在，没有则不造成伤害
        Set<Integer> damagedSet = DAMAGED_ENTITIES.get(player.getUUID());
        // No set means no kick is active for this player: either startHitRecord was never called
        // or clearHitRecord has already run.
        if (damagedSet == null) return;

        // 计算 AOE 范围
        double aoeRange = 3.0 * size;
        // inflate grows the box by the range on every side, so a default-size player reaches
        // entities up to 3 blocks beyond their own box in each direction.
        AABB aoeBox = player.getBoundingBox().inflate(aoeRange);

        // The filter excludes the sender and dead entities; other players are included.
        List<LivingEntity> targets = player.level().getEntitiesOfClass(
                LivingEntity.class,
                aoeBox,
                entity -> entity != player && entity.isAlive()
        );

        for (LivingEntity target : targets) {
            // 去重检查
            if (damagedSet.contains(target.getId())) continue;

            // 重置无敌帧，确保能造成伤害
            target.invulnerableTime = 0;
            // Clearing both timers lets a target that was hurt moments ago by something else still
            // take this hit.
            target.hurtTime = 0;

            boolean dmgSuccess = target.hurt(
                    player.level().damageSources().mobAttack(player),
                    finalDamage
            );

            if (dmgSuccess) {
                // Only successful hits are recorded, so a target whose hurt call returned false
                // can be tried again by the next request during the same kick.
                damagedSet.add(target.getId());

                // 击退
                Vec3 direction = player.getLookAngle().scale(1.5);
                // Example: for a player looking straight ahead horizontally, the look vector has
                // length 1, so the target gains 1.5 blocks per tick of velocity that way, added to
                // its current motion.
                target.setDeltaMovement(target.getDeltaMovement().add(direction));

                // 爆炸音效（服务端向周围追踪客户端广播）
                player.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.PLAYERS, 1.0f, 1.0f);

                // 爆炸粒子（在目标位置生成）
                ((ServerLevel) player.level()).sendParticles(ParticleTypes.EXPLOSION,
                        target.getX(),
                        target.getY() + target.getBbHeight() / 2.0f,
                        target.getZ(),
                        1, 0.0, 0.0, 0.0, 0.0);

                // 首次击中任意实体 → 向本人发送一次 HIT 动画包
                if (!HIT_TRIGGERED.contains(player.getUUID())) {
                    // This set limits the HIT packet to one per kick, even when several targets or
                    // several requests land; both startHitRecord and clearHitRecord reset it.
                    HIT_TRIGGERED.add(player.getUUID());
                    PacketDistributor.sendToPlayer(
                            player,
                            new MebiusSpinKickAnimationSyncMessage(
                                    player.getId(),
                                    MebiusSpinKickAnimationSyncMessage.AnimState.HIT
                            )
                    );
                }
            }
        }
    }

    /**
     * 开始一次旋踢（JUMP 扣除能量后调用）：换上空的去重记录。
     */
    public static void startHitRecord(UUID playerId) {
        // Replacing the set also discards any IDs left from a kick that never reached
        // clearHitRecord.
        DAMAGED_ENTITIES.put(playerId, ConcurrentHashMap.newKeySet());
        HIT_TRIGGERED.remove(playerId);
    }

    /**
     * 清除指定玩家的去重记录（END 时调用），此后的伤害请求不再生效。
     */
    public static void clearHitRecord(UUID playerId) {
        // Removing the set is what makes later requests return early at the null check in
        // handleServer.
        DAMAGED_ENTITIES.remove(playerId);
        HIT_TRIGGERED.remove(playerId);
    }
}
