/*
 * Client-to-server request to stop the sender's animation, carrying only a fade-out tick count.
 * handleServer ignores a null sender or a client-side level. It then pairs the count with the
 * sender's entity id in a PlayerAnimationStopSyncMessage and sends that to every player tracking
 * the sender; the sender gets no copy.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 角色动画停止请求消息 Client → Server（player_animation_stop） 载荷：fadeOutTicks（int） 行为：服务器广播到周边客户端，各端停止本地动画。
 */
public record PlayerAnimationStopMessage(int fadeOutTicks) implements CustomPacketPayload {
    public static final Type<PlayerAnimationStopMessage> ID =
            new Type<>(UltramanMod.prefix("player_animation_stop"));
    /**
     * The single field is written as a VarInt, so small tick counts take one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerAnimationStopMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public PlayerAnimationStopMessage decode(RegistryFriendlyByteBuf buf) {
                    int fade = buf.readVarInt();
                    return new PlayerAnimationStopMessage(fade);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, PlayerAnimationStopMessage value) {
                    buf.writeVarInt(value.fadeOutTicks);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(PlayerAnimationStopMessage msg, ServerPlayer sender) {
        if (sender == null || sender.level().isClientSide()) return;

        PlayerAnimationStopSyncMessage broadcast =
                new PlayerAnimationStopSyncMessage(sender.getId(), msg.fadeOutTicks);
        // Tracking clients apply the stop through PlayerAnimationStopSyncMessage.handleClient,
        // which parks it if the player is not present there yet.
        PacketDistributor.sendToPlayersTrackingEntity(sender, broadcast);
    }
}
