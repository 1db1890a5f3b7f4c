/*
 * Lets a client report its heal animation phase to the server. The server rebroadcasts the phase
 * as a HealAnimationSyncMessage stamped with the sender's own entity id. It goes to every player
 * tracking the sender and, in a separate send, to the sender, because tracking players excludes
 * the entity itself.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 治愈动画消息
 * 客户端发送到服务端，请求播放治愈动画
 */
public record HealAnimationMessage(int phase) implements CustomPacketPayload {

    public static final Type<HealAnimationMessage> ID = new Type<>(UltramanMod.prefix("heal_animation"));

    /**
     * StreamCodec.of takes the encoder first and the decoder second.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HealAnimationMessage> CODEC = StreamCodec.of(
            HealAnimationMessage::encode,
            HealAnimationMessage::decode
    );

    private static HealAnimationMessage decode(RegistryFriendlyByteBuf buf) {
        int phase = buf.readVarInt();
        return new HealAnimationMessage(phase);
    }

    private static void encode(RegistryFriendlyByteBuf buf, HealAnimationMessage msg) {
        buf.writeVarInt(msg.phase);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(HealAnimationMessage msg, ServerPlayer sender) {
        // Drops the request if there is no sender or if the handler is somehow running against a
        // client-side level.
        if (sender == null || sender.level().isClientSide()) return;

        // The phase is forwarded unchecked; receivers treat any value other than 1 or 2 as a stop.
        HealAnimationSyncMessage broadcast = new HealAnimationSyncMessage(sender.getId(), msg.phase);
        PacketDistributor.sendToPlayersTrackingEntity(sender, broadcast);
        PacketDistributor.sendToPlayer(sender, broadcast);
    }
}
