/*
 * Client-to-server trigger with no payload for the revolium wave animation. handleServer ignores a
 * null sender or a client-side level. It then builds one RevoliumAnimationSyncMessage holding the
 * sender's entity id and sends it both to the players tracking the sender and to the sender.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 利烁玉佩专用动画请求（Client → Server） 服务器构建同步消息并广播到跟踪玩家及发送者本人。
 */
public record RevoliumAnimationMessage() implements CustomPacketPayload {
    public static final Type<RevoliumAnimationMessage> ID =
            new Type<>(UltramanMod.prefix("revolium_animation"));

    /**
     * The record has no fields, so StreamCodec.unit writes no bytes and decodes to this one shared
     * instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RevoliumAnimationMessage> CODEC =
            StreamCodec.unit(new RevoliumAnimationMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(RevoliumAnimationMessage msg, ServerPlayer sender) {
        if (sender == null || sender.level().isClientSide()) return;

        // The sender also receives this message, but the receiving handler skips the local player,
        // so that copy plays nothing on the sender's client.
        RevoliumAnimationSyncMessage broadcast = new RevoliumAnimationSyncMessage(sender.getId());

        // 发送给所有正在追踪 sender 的玩家
        PacketDistributor.sendToPlayersTrackingEntity(sender, broadcast);

        // 同时发送给发起者本人
        PacketDistributor.sendToPlayer(sender, broadcast);
    }
}
