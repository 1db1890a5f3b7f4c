/*
 * Relays a liquidator action from a client to everyone who should see it. The payload is empty;
 * the server replies with a LiquidatorAnimationSyncMessage carrying the sender's entity id.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * {@code liquidator_animation} — C2S：liquidator 动作通知。
 *
 * <p>服务端收到后把 {@link LiquidatorAnimationSyncMessage} 广播给追踪该玩家的客户端及玩家自身。
 */
public record LiquidatorAnimationMessage()
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LiquidatorAnimationMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("liquidator_animation"));

    /**
     * A unit codec writes no bytes and decodes to this one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LiquidatorAnimationMessage> CODEC =
            StreamCodec.unit(new LiquidatorAnimationMessage());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Sends to tracking players and to the sender in two calls, because sending to tracking
     * players alone does not reach the sender.
     */
    public static void handleServer(LiquidatorAnimationMessage msg, ServerPlayer sender) {
        if (sender == null || sender.level().isClientSide()) return;
        LiquidatorAnimationSyncMessage broadcast = new LiquidatorAnimationSyncMessage(sender.getId());
        PacketDistributor.sendToPlayersTrackingEntity(sender, broadcast);
        PacketDistributor.sendToPlayer(sender, broadcast);
    }
}
