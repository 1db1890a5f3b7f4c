/*
 * Empty client-to-server request to play the barrier animation, which the server answers by
 * sending a sync message with the sender's entity id to the sender and to every player tracking
 * the sender.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 屏障动画消息 - 从客户端发送到服务端，请求播放屏障动画
 */
public record BarrierAnimationMessage() implements CustomPacketPayload {
    
    public static final CustomPacketPayload.Type<BarrierAnimationMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("barrier_animation"));
    
    /**
     * A unit codec writes no bytes; decoding always yields this one instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BarrierAnimationMessage> CODEC =
            StreamCodec.unit(new BarrierAnimationMessage());
    
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
    
    // 在服务端接收并广播到所有可见此玩家的客户端
    public static void handleServer(BarrierAnimationMessage msg, ServerPlayer sender) {
        // Runs only for a real sender on the server side.
        if (sender == null || sender.level().isClientSide()) return;
        
        // 广播到所有能看到此玩家的客户端（包括他自己）
        BarrierAnimationSyncMessage broadcast = new BarrierAnimationSyncMessage(sender.getId());
        PacketDistributor.sendToPlayersTrackingEntity(sender, broadcast);
        // Tracking players do not include the sender, so this second send is what reaches the
        // sender's own client.
        PacketDistributor.sendToPlayer(sender, broadcast);
    }
}
