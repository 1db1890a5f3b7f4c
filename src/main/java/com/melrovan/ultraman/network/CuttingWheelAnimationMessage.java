/*
 * Carries one flying flag from a client to the server, which rebroadcasts it as a
 * CuttingWheelAnimationSyncMessage stamped with the sender's entity id. The codec writes and reads
 * only that boolean. handleServer sends the sync message to every client tracking the sender, then
 * sends it separately to the sender. The tracking-entity distribution does not include the tracked
 * player, so the sender needs its own send.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 发送式大车轮缠身动画网络消息
 */
public record CuttingWheelAnimationMessage(boolean isFlying)
        implements CustomPacketPayload {
    public static final Type<CuttingWheelAnimationMessage> ID =
            new Type<>(UltramanMod.prefix("cutting_wheel_animation"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CuttingWheelAnimationMessage> CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, CuttingWheelAnimationMessage>() {
                @Override
                public CuttingWheelAnimationMessage decode(RegistryFriendlyByteBuf buf) {
                    boolean flying = buf.readBoolean();
                    return new CuttingWheelAnimationMessage(flying);
                }
                @Override
                public void encode(RegistryFriendlyByteBuf buf, CuttingWheelAnimationMessage msg) {
                    // The flag is the only field, and decode reads it back from the same position.
                    // Adding a field means changing both methods together.
                    buf.writeBoolean(msg.isFlying);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理：接收客户端请求后，同步动画给周围所有玩家
     */
    public static void handleServer(CuttingWheelAnimationMessage msg, ServerPlayer sender) {
        // With no sender, or on a client-side level, nothing is rebroadcast. Only the server fans
        // the animation out.
        if (sender == null || sender.level().isClientSide()) {
            return;
        }
        // 发送给所有追踪此玩家的客户端
        CuttingWheelAnimationSyncMessage syncMsg = new CuttingWheelAnimationSyncMessage(
                sender.getId(), msg.isFlying
        );
        PacketDistributor.sendToPlayersTrackingEntity(sender, syncMsg);
        // 同时也发给自己
        PacketDistributor.sendToPlayer(sender, syncMsg);
    }
}
