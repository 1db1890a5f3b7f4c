/*
 * Client-bound message holding one entity id. handleClient finds that entity in the client level
 * and, when it is a client player, plays "death" from the pose animation file with a three-tick
 * fade. The idle/walk handler's death cooldown is set only when the helper reports success, so a
 * failed play leaves it untouched. Any throwable from lookup or playback is swallowed.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.handlers.UltramanIdleWalkAnimationHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

/**
 * 死亡动画消息
 * 客户端收到后为对应玩家播放死亡动画
 */
public record DeathAnimationMessage(int entityId)
        implements CustomPacketPayload {

    public static final Type<DeathAnimationMessage> ID =
            new Type<>(UltramanMod.prefix("death_animation"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeathAnimationMessage> CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, DeathAnimationMessage>() {
                @Override
                public DeathAnimationMessage decode(RegistryFriendlyByteBuf buf) {
                    int id = buf.readVarInt();
                    return new DeathAnimationMessage(id);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, DeathAnimationMessage msg) {
                    // The single field goes out as a VarInt, matching the readVarInt in decode.
                    buf.writeVarInt(msg.entityId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final DeathAnimationMessage msg) {
        // 获取实体
        Minecraft mc = Minecraft.getInstance();
        // With no client level loaded there is nothing to look up, so the message is dropped.
        if (mc.level == null) {
            return;
        }

        try {
            Entity entity = mc.level.getEntity(msg.entityId());
            if (entity == null) {
                return;
            }

            // 只有玩家才有动画，直接调用 API
            if (entity instanceof AbstractClientPlayer player) {
                boolean success = UltramanAnimationHelper.playNamedWithFade(
                    player,
                    "player_animations/pose_animation",
                    "death",
                    3
                );

                // A failed play sets no cooldown.
                if (success) {
                    // 设置死亡动画冷却
                    UltramanIdleWalkAnimationHandler.setDeathCooldown();
                }
            }
        } catch (Throwable t) {
        }
    }
}
