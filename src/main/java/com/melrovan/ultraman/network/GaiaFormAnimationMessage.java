package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Plays the Gaia form-change animation.
 * Client → Server → All nearby Clients.
 */
public record GaiaFormAnimationMessage(int playerId) implements CustomPacketPayload {

    public static final Type<GaiaFormAnimationMessage> ID =
            new Type<>(UltramanMod.prefix("gaia_form_animation"));

    /**
     * The wire format is one fixed 4-byte int, read and written in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GaiaFormAnimationMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public GaiaFormAnimationMessage decode(RegistryFriendlyByteBuf buf) {
                    return new GaiaFormAnimationMessage(buf.readInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, GaiaFormAnimationMessage value) {
                    buf.writeInt(value.playerId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /** Server handler – send to nearby players in the same level AND to the sender. */
    public static void handleServer(GaiaFormAnimationMessage msg, ServerPlayer sender) {
        // The handler may be called without a sender; with none, nothing is sent.
        if (sender == null || msg.playerId() != sender.getId()) return;

        // Broadcast to nearby players
        for (ServerPlayer nearbyPlayer : sender.serverLevel().players()) {
            // The sender is skipped here because it gets its own copy below. Only players in the
            // sender's level within 256 blocks (straight-line distance) get one.
            if (nearbyPlayer.getId() != sender.getId() && nearbyPlayer.distanceTo(sender) < 256) {
                PacketDistributor.sendToPlayer(nearbyPlayer,
                        new GaiaFormAnimationSyncMessage(msg.playerId()));
            }
        }

        // Also send back to the sender so the local client plays the animation
        PacketDistributor.sendToPlayer(sender,
                new GaiaFormAnimationSyncMessage(msg.playerId()));
    }
}
