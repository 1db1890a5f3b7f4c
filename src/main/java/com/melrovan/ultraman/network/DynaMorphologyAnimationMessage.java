/*
 * Client request naming a player id for the Dyna form-change animation; the server relays it as a
 * DynaMorphologyAnimationSyncMessage. The id is written as a fixed four-byte int, not a VarInt.
 * Recipients are chosen by distance within the sender's level rather than by entity tracking.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 发送式多元形态变身动画网络消息
 */
public record DynaMorphologyAnimationMessage(int playerId)
        implements CustomPacketPayload {
    public static final Type<DynaMorphologyAnimationMessage> ID =
            new Type<>(UltramanMod.prefix("dyna_morphology_animation"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DynaMorphologyAnimationMessage> CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, DynaMorphologyAnimationMessage>() {
                @Override
                public DynaMorphologyAnimationMessage decode(RegistryFriendlyByteBuf buf) {
                    int playerId = buf.readInt();
                    return new DynaMorphologyAnimationMessage(playerId);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, DynaMorphologyAnimationMessage value) {
                    buf.writeInt(value.playerId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(final DynaMorphologyAnimationMessage msg, final ServerPlayer sender) {
        // A request whose id is not the sender's own is dropped, so a client can trigger the
        // animation only for itself.
        if (sender == null || msg.playerId() != sender.getId()) {
            return;
        }

        // 发送给所有 128 格距离内的其他客户端
        for (ServerPlayer player : sender.serverLevel().players()) {
            // Covers other players in the same level closer than 128 blocks in straight-line
            // distance. The sender is excluded here and sent one copy below, so it never receives
            // two.
            if (player != sender && player.distanceTo(sender) < 128.0f) {
                PacketDistributor.sendToPlayer(player, new DynaMorphologyAnimationSyncMessage(msg.playerId()));
            }
        }
        // 发给自己
        PacketDistributor.sendToPlayer(sender, new DynaMorphologyAnimationSyncMessage(msg.playerId()));
    }
}
