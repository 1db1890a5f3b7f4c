/*
 * Relays an Ultra Spark animation request to every client tracking the sender and to the sender
 * itself, changing no state and checking nothing beyond the sender.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * <b>奥特光线动画播放消息 (C2S) / Ultra Spark animation playback (Client → Server)</b>
 * <p>
 * 服务器端将奥特光线动画同步给所有追踪该玩家的客户端（含自己）。
 */
public record UltraSparkAnimationMessage() implements CustomPacketPayload {

    public static final Type<UltraSparkAnimationMessage> ID = new Type<>(UltramanMod.prefix("ultra_spark_animation"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UltraSparkAnimationMessage> CODEC = StreamCodec.unit(new UltraSparkAnimationMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务器端处理奥特光线动画同步。
     */
    public static void handleServer(UltraSparkAnimationMessage msg, ServerPlayer sender) {
        // Returns at once without a sender or on a client-side level.
        if (sender == null || sender.level().isClientSide()) return;

        // 发送动画同步消息给所有追踪该玩家的客户端
        UltraSparkAnimationSyncMessage broadcast = new UltraSparkAnimationSyncMessage(sender.getId());
        // The tracking set does not include the sender, so the same message is also sent to the
        // sender directly on the next line.
        PacketDistributor.sendToPlayersTrackingEntity(sender, broadcast);
        PacketDistributor.sendToPlayer(sender, broadcast);
    }
}
