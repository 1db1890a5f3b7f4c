/*
 * Applies damage on the server to living entities around a kicking player while a Leo kick is in
 * progress. LeoKickMessage calls startHitRecord on JUMP and clearHitRecord on END, and
 * handleServer only does damage while a hit record exists for the sender, so damage requests
 * outside that window are dropped. Within one kick, each entity is recorded once it has actually
 * been hurt, so repeated requests during the same kick skip it. The player is sent the HIT
 * animation at most once per kick. Both shared collections are concurrent and keyed by player
 * UUID.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * {@code leo_kick_damage} — C2S：Leo 踢击期间检测玩家周围范围内的生物并结算伤害。
 *
 * <p>每个目标在一次踢击中只受伤一次，命中后沿视线方向击退并播放爆炸音效与粒子。
 */
public record LeoKickDamageMessage(float damage, float jumpHeight) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LeoKickDamageMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("leo_kick_damage"));

    /**
     * Writes damage and then jumpHeight as two floats, and the decoder reads them back in that
     * same order, so the two sides must change together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LeoKickDamageMessage> CODEC =
            StreamCodec.of(
                    (buf, msg) -> {
                        buf.writeFloat(msg.damage);
                        buf.writeFloat(msg.jumpHeight);
                    },
                    (buf) -> new LeoKickDamageMessage(buf.readFloat(), buf.readFloat())
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Holds, for each player, the network ids of entities already hurt in the current kick; the
     * presence of a key is what marks a kick as active.
     */
    private static final Map<UUID, Set<Integer>> DAMAGED_ENTITIES = new ConcurrentHashMap<>();
    /** 踢腿命中目标后通知客户端播放命中动画（每次踢击仅通知一次）。 */
    private static final Set<UUID> HIT_TRIGGERED = ConcurrentHashMap.newKeySet();

    public static void handleServer(LeoKickDamageMessage msg, ServerPlayer player) {
        if (player == null) return;

        var data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        String ultramanType = data.getUltramanType();
        // Only a transformed player whose type string contains "leo", or a Mebius with a copied
        // skill, passes; a null type is rejected first.
        if (ultramanType == null || (!ultramanType.contains("leo") && !com.melrovan.ultraman.common.skillcopy.SkillCopyManager.isMebiusWithCopiedSkill(player))) return;

        float damage = 350.0F;
        double scale = 1.0;
        // If reading SCALE throws, scale keeps its default of 1.0.
        try { scale = player.getAttributeValue(Attributes.SCALE); } catch (Throwable ignored) {}

        // 命中记录只在踢击进行中存在（JUMP 之后、END 之前），没有则不造成伤害
        Set<Integer> damagedSet = DAMAGED_ENTITIES.get(player.getUUID());
        if (damagedSet == null) return;

        // The box grows by 3 blocks per unit of scale on every side, so a scale of 2.0 reaches 6
        // blocks out from the player's own box.
        double expandAmount = 3.0 * scale;
        net.minecraft.world.phys.AABB hitBox = player.getBoundingBox().inflate(expandAmount);

        List<net.minecraft.world.entity.LivingEntity> targets = player.level().getEntitiesOfClass(
                net.minecraft.world.entity.LivingEntity.class,
                hitBox,
                (entity) -> entity != player && entity.isAlive()
        );
        
        for (net.minecraft.world.entity.LivingEntity target : targets) {
            if (!damagedSet.contains(target.getId())) {
                // 清除无敌帧，保证伤害生效
                target.invulnerableTime = 0;
                target.hurtTime = 0;
                
                // An entity is recorded only if hurt returns true, so a target whose damage did
                // not apply can still be hit by a later request in the same kick.
                boolean hurt = target.hurt(player.level().damageSources().mobAttack(player), damage);
                
                if (hurt) {
                    damagedSet.add(target.getId());
                    
                    // 沿玩家视线方向击退
                    net.minecraft.world.phys.Vec3 knockback = player.getLookAngle().scale(1.5);
                    target.setDeltaMovement(target.getDeltaMovement().add(knockback));
                    
                    // 重击的音效与粒子反馈
                    player.level().playSound(null, target.getX(), target.getY(), target.getZ(), 
                        net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
                    ((net.minecraft.server.level.ServerLevel)player.level()).sendParticles(
                        net.minecraft.core.particles.ParticleTypes.EXPLOSION, 
                        target.getX(), target.getY() + target.getBbHeight() / 2.0F, target.getZ(), 1, 0, 0, 0, 0);

                    // 首次命中目标时，通知客户端播放命中动画
                    if (!HIT_TRIGGERED.contains(player.getUUID())) {
                        HIT_TRIGGERED.add(player.getUUID());
                        // Goes only to the kicking player, not to players tracking them.
                        PacketDistributor.sendToPlayer(player,
                                new com.melrovan.ultraman.network.LeoKickAnimationSyncMessage(
                                        player.getId(),
                                        com.melrovan.ultraman.network.LeoKickAnimationSyncMessage.AnimState.HIT));
                    }
                }
            }
        }
    }

    /**
     * 开始一次踢击（JUMP 扣除能量后由 {@link LeoKickMessage} 调用）：换上空的命中记录。
     */
    public static void startHitRecord(UUID playerId) {
        // Putting a fresh set drops any hits left from an earlier kick, and clearing the flag lets
        // HIT be sent again.
        DAMAGED_ENTITIES.put(playerId, ConcurrentHashMap.newKeySet());
        HIT_TRIGGERED.remove(playerId);
    }

    /**
     * 清除玩家的踢击命中记录（踢击结束时由 {@link LeoKickMessage} 调用），此后的伤害请求不再生效。
     */
    public static void clearHitRecord(UUID playerId) {
        DAMAGED_ENTITIES.remove(playerId);
        HIT_TRIGGERED.remove(playerId);
    }
}
