/*
 * Takes a client's request for the ultimate guillotine animation and sends a
 * PlayUltimateGuillotineAnimationSyncMessage to players tracking the sender and to the sender.
 * handleServer accepts the request only when the id in the message is the sender's own entity id.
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
 * 客户端发送给服务端的究极斩首动画触发消息
 */
public record PlayUltimateGuillotineAnimationMessage(int playerId) implements CustomPacketPayload {

    public static final Type<PlayUltimateGuillotineAnimationMessage> ID =
            new Type<>(UltramanMod.prefix("play_ultimate_guillotine_animation"));

    /**
     * The id travels as a fixed four-byte int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayUltimateGuillotineAnimationMessage> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, PlayUltimateGuillotineAnimationMessage::playerId,
                    PlayUltimateGuillotineAnimationMessage::new
            );

    /**
     * This type id must differ from the sync message's so the two directions dispatch to different
     * handlers.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理：接收究极斩首请求，广播给所有追踪该玩家的客户端
     */
    public static void handleServer(PlayUltimateGuillotineAnimationMessage msg, ServerPlayer player) {
        // A mismatched id is dropped, so a client can trigger this animation only for its own
        // player entity.
        if (msg.playerId != player.getId()) {
            return;
        }

        // 广播给所有追踪该玩家的客户端
        PlayUltimateGuillotineAnimationSyncMessage syncMessage =
                new PlayUltimateGuillotineAnimationSyncMessage(msg.playerId);

        // 广播给追踪该实体的玩家（不包括自己）
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMessage);

        // 同时通知自己播放动画
        PacketDistributor.sendToPlayer(player, syncMessage);
    }
}
