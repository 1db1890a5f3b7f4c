/*
 * Handles one blade swing on the server. A transformed player whose type contains "gaia" may first
 * play a cry sound. The swing is then hit-tested along the sender's line of sight, and the result
 * is broadcast as an AttackSoundMessage. Next the handler settles which of the five pool
 * animations to show and broadcasts it as an AgulBladeAttackSyncMessage. Each broadcast goes to
 * the clients tracking the sender and, separately, to the sender, because the tracking send does
 * not include the sender.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 阿古尔剑（Agul Blade）攻击消息（客户端 → 服务端）
 */
public record AgulBladeAttackMessage(int comboIndex, String animationName) implements CustomPacketPayload {
    /**
     * The server only ever forwards names from this list. The sync message's comboIndex is an
     * index into it.
     */
    public static final String[] ANIMATION_POOL = new String[]{
            "a1_blade",
            "a2_blade",
            "a3_blade",
            "a4_blade",
            "a5_blade"
    };

    public static final CustomPacketPayload.Type<AgulBladeAttackMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("agul_blade_attack"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AgulBladeAttackMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public AgulBladeAttackMessage decode(RegistryFriendlyByteBuf buffer) {
                    int comboIndex = buffer.readVarInt();
                    String animationName = buffer.readUtf();
                    return new AgulBladeAttackMessage(comboIndex, animationName);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, AgulBladeAttackMessage message) {
                    buffer.writeVarInt(message.comboIndex);
                    // A null name is written as an empty string, which handleServer treats the
                    // same as no suggestion.
                    buffer.writeUtf(message.animationName == null ? "" : message.animationName);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理：判定命中后广播音效，并同步动画选择到所有客户端（包含发送者本人）
     */
    public static void handleServer(AgulBladeAttackMessage msg, ServerPlayer sender) {
        // Missing senders and logical-client calls are ignored.
        if (sender == null || sender.level().isClientSide()) {
            return;
        }

        // 盖亚形态攻击时有概率播放叫声
        try {
            com.melrovan.ultraman.registry.attachments.UltramanEnergyData data = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(sender);
            if (data != null && data.isTransformed()) {
                String id = data.getUltramanType();
                if (id != null && id.contains("gaia")) {
                    // There is a 30% chance per swing of a cry sound. The surrounding catch
                    // swallows any failure so the attack is never blocked by it.
                    if (sender.getRandom().nextFloat() < 0.3f) {
                        com.melrovan.ultraman.registry.ModSounds.playCrySound(sender, id);
                    }
                }
            }
        } catch (Throwable ignored) {}

        // 判定是否命中
        boolean hit = checkAttackHit(sender);
        
        // 广播攻击音效同步消息（包含命中信息）
        AttackSoundMessage soundMsg = new AttackSoundMessage(sender.getId(), hit);
        // The attacker's own client is not in the tracking set, hence the direct send that
        // follows.
        PacketDistributor.sendToPlayersTrackingEntity(sender, soundMsg);
        PacketDistributor.sendToPlayer(sender, soundMsg);

        // 校验并规范化动画名称：
        // 1) 若客户端提供了 animationName 且在池内，则使用客户端值
        // 2) 否则按 comboIndex 取池内对应值
        int idx = msg.comboIndex();
        if (idx < 0 || idx >= ANIMATION_POOL.length) {
            // floorMod wraps out-of-range indices into 0 to 4; for example, -1 becomes 4 and 7
            // becomes 2. The wrapped value is what the sync message carries.
            idx = Math.floorMod(idx, ANIMATION_POOL.length);
        }
        String chosen = ANIMATION_POOL[idx];
        String clientSuggested = msg.animationName();
        // An empty or blank name falls back to the pool entry at the wrapped index.
        if (clientSuggested == null || clientSuggested.isBlank()) {
            clientSuggested = chosen;
        } else {
            // Only an exact, case-sensitive match with a pool entry is kept. For example,
            // "A1_blade" fails and is replaced by the entry at idx.
            boolean valid = false;
            for (String a : ANIMATION_POOL) {
                if (a.equals(clientSuggested)) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                clientSuggested = chosen;
            }
        }

        // The broadcast carries the normalised index together with the chosen name, which may be
        // the client's suggestion rather than ANIMATION_POOL[idx].
        AgulBladeAttackSyncMessage sync = new AgulBladeAttackSyncMessage(sender.getId(), idx, clientSuggested);
        PacketDistributor.sendToPlayersTrackingEntity(sender, sync);
        PacketDistributor.sendToPlayer(sender, sync);
    }

    /**
     * 检查攻击是否命中（使用玩家视线方向射线检测）
     */
    private static boolean checkAttackHit(ServerPlayer player) {
        try {
            // 获取攻击范围（根据形态调整）
            double attackRange = 3.0; // 默认攻击范围
            boolean isFullScale = false;
            
            try {
                // Data lookup failures are swallowed, leaving isFullScale false.
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                if (data != null && data.isTransformed()) {
                    isFullScale = data.isFullScale();
                }
            } catch (Throwable ignored) {}
            
            // 全尺寸形态使用更大的范围
            if (isFullScale) {
                attackRange = 15.0;
            } else if (player.isCreative()) {
                attackRange = 5.0;
            }
            
            // 使用玩家视线方向进行射线检测
            Vec3 eyePos = player.getEyePosition();
            Vec3 lookVec = player.getLookAngle();
            // The ray runs from the eyes along the look vector for exactly attackRange blocks.
            Vec3 endPos = eyePos.add(lookVec.scale(attackRange));
            
            // 检测攻击范围内的实体
            AABB searchBox = player.getBoundingBox()
                    .expandTowards(lookVec.scale(attackRange))
                    .inflate(1.0);
            
            // The search box sweeps the player's box along the look vector and pads it by 1 block,
            // so only nearby pickable, non-spectator entities are tested against the ray.
            List<Entity> entities = player.level().getEntities(player, searchBox, 
                    entity -> !entity.isSpectator() && entity.isPickable());
            
            // 检查是否有实体在攻击范围内
            for (Entity entity : entities) {
                // Each target box is padded by 0.3 so glancing swings at an edge still count.
                AABB entityBox = entity.getBoundingBox().inflate(0.3);
                java.util.Optional<Vec3> hitPos = entityBox.clip(eyePos, endPos);
                if (hitPos.isPresent()) {
                    double dist = eyePos.distanceTo(hitPos.get());
                    // clip gives the point where the eye-to-end segment meets the box. The first
                    // entity within reach ends the search as a hit.
                    if (dist <= attackRange) {
                        return true; // 找到命中实体
                    }
                }
            }
            
            return false; // 未命中
        } catch (Throwable ignored) {
            // Any failure during detection counts as a miss rather than aborting the handler.
            return false;
        }
    }
}
