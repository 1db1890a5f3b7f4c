/*
 * Handles an empty client request on the server to play the flash color timer animation. It relays
 * the request as a FlashColortimerAnimationSyncMessage carrying the sender's entity ID. That
 * message goes first to every player tracking the sender and then to the sender. Nothing else is
 * checked beyond the sender being present on the server side.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 请求播放 Flash 类型（發光彩色計時器）动画的消息
 * 客户端发送到服务器，服务器广播给自己与追踪该玩家的玩家
 */
public record FlashColortimerAnimationMessage() implements CustomPacketPayload {
    
    public static final CustomPacketPayload.Type<FlashColortimerAnimationMessage> ID = 
            new CustomPacketPayload.Type<>(UltramanMod.prefix( "flash_colortimer_animation"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FlashColortimerAnimationMessage> CODEC = 
            StreamCodec.unit(new FlashColortimerAnimationMessage());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(FlashColortimerAnimationMessage message, ServerPlayer player) {
        // A null sender or a client-side level ends the handler without sending anything.
        if (player == null || player.level().isClientSide()) return;
        
        // 直接广播给自己与追踪者即可
        FlashColortimerAnimationSyncMessage syncMessage = 
                new FlashColortimerAnimationSyncMessage(player.getId());
        
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMessage);
        PacketDistributor.sendToPlayer(player, syncMessage);
    }
}
