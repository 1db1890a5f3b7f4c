/*
 * Takes a client's request to show the vertical guillotine animation and sends a
 * PlayVerticalGuillotineAnimationSyncMessage to players tracking the sender and to the sender. The
 * broadcast uses the sender's own entity id, and the request is not checked against any player
 * state.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 客户端发送给服务端的竖斩动画触发消息
 */
public record PlayVerticalGuillotineAnimationMessage(int playerId) implements CustomPacketPayload {

    public static final Type<PlayVerticalGuillotineAnimationMessage> ID =
            new Type<>(UltramanMod.prefix("play_vertical_guillotine_animation"));

    /**
     * A single four-byte int field, written and read through the record accessor and constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayVerticalGuillotineAnimationMessage> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, PlayVerticalGuillotineAnimationMessage::playerId,
                    PlayVerticalGuillotineAnimationMessage::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理：接收竖斩动画请求，并广播给所有追踪该玩家的客户端
     */
    public static void handleServer(PlayVerticalGuillotineAnimationMessage msg, ServerPlayer sender) {
        // 创建同步消息广播给所有追踪该实体的玩家和发送者自己
        PlayVerticalGuillotineAnimationSyncMessage syncMsg = new PlayVerticalGuillotineAnimationSyncMessage(sender.getId());

        // 广播给所有正在追踪 sender 的玩家
        PacketDistributor.sendToPlayersTrackingEntity(sender, syncMsg);

        // 同时发送给 sender 自己
        PacketDistributor.sendToPlayer(sender, syncMsg);

        // Debug-level log naming the sender after both sends; it does not confirm that any client
        // played the animation.
        UltramanMod.LOGGER.debug("Broadcasting vertical guillotine animation for player {}",
                sender.getName().getString());
    }
}
