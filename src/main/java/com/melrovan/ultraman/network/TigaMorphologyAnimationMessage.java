/*
 * Relays a client's request for its own Tiga morphology animation. The server checks that the id
 * in the packet is the sender's own. It then sends a TigaMorphologyAnimationSyncMessage to every
 * other player in the same level within 256 blocks, and one more back to the sender. The client
 * then plays the sound, glow and animation from that sync message.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public record TigaMorphologyAnimationMessage(int playerId) implements CustomPacketPayload {
    public static final Type<TigaMorphologyAnimationMessage> ID =
            new Type<>(UltramanMod.prefix("tiga_morphology_animation"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TigaMorphologyAnimationMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public TigaMorphologyAnimationMessage decode(RegistryFriendlyByteBuf buf) {
                    int playerId = buf.readInt();
                    return new TigaMorphologyAnimationMessage(playerId);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, TigaMorphologyAnimationMessage value) {
                    buf.writeInt(value.playerId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(TigaMorphologyAnimationMessage msg, ServerPlayer sender) {
        // A client can only trigger the animation for itself, and a packet naming any other entity
        // id is dropped.
        if (sender == null || msg.playerId() != sender.getId()) {
            return;
        }

        // 将动画播放消息转发给周围的玩家（256格内）
        for (ServerPlayer nearbyPlayer : sender.serverLevel().players()) {
            if (nearbyPlayer.getId() != sender.getId() &&
                nearbyPlayer.distanceTo(sender) < 256.0) {
                // Each nearby player gets its own new sync message, and the sender is excluded
                // here because it is sent one separately afterwards.
                PacketDistributor.sendToPlayer(
                        nearbyPlayer,
                        new TigaMorphologyAnimationSyncMessage(msg.playerId())
                );
            }
        }

        // 也发送给玩家自己
        PacketDistributor.sendToPlayer(sender, new TigaMorphologyAnimationSyncMessage(msg.playerId()));
    }
}
