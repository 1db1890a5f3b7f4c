/*
 * Relays a bracelet on/off animation request from a client to the players who can see the sender.
 * The client sends only the boolean. The server wraps it with the sender's entity id in an
 * UltraBraceletAnimationSyncMessage and sends that to players tracking the sender and to the
 * sender itself.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * C2S消息：客户端请求播放Ultra手环动画
 * <p>
 * 客户端发送此消息到服务端，服务端验证后广播UltraBraceletAnimationSyncMessage。
 * </p>
 */
public record UltraBraceletAnimationMessage(boolean isOn) implements CustomPacketPayload {

    public static final Type<UltraBraceletAnimationMessage> ID =
            new Type<>(UltramanMod.prefix("ultra_bracelet_animation"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UltraBraceletAnimationMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public UltraBraceletAnimationMessage decode(RegistryFriendlyByteBuf buf) {
                    boolean isOn = buf.readBoolean();
                    return new UltraBraceletAnimationMessage(isOn);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, UltraBraceletAnimationMessage value) {
                    buf.writeBoolean(value.isOn);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理
     * 验证后广播到所有追踪该玩家的客户端
     */
    public static void handleServer(final UltraBraceletAnimationMessage msg, final ServerPlayer sender) {
        // A null sender or a client-side level ends the handler with nothing sent.
        if (sender == null || sender.level().isClientSide()) return;

        // 广播到所有能看到该玩家的客户端
        UltraBraceletAnimationSyncMessage broadcast =
                new UltraBraceletAnimationSyncMessage(sender.getId(), msg.isOn);
        PacketDistributor.sendToPlayersTrackingEntity(sender, broadcast);
        // The sender also receives the broadcast, but the sync handler skips the local player, so
        // the sender's client does not replay the animation from this packet.
        PacketDistributor.sendToPlayer(sender, broadcast);
    }
}
