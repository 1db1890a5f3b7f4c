/*
 * Empty client-to-server request asking the server to flip the sender's speed force state. It has
 * no fields, so the encoder writes nothing and the decoder builds a fresh instance.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.SpeedForceHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sent from client to server when player toggles speed force.
 */
public record SpeedForceToggleMessage() implements CustomPacketPayload {

    public static final Type<SpeedForceToggleMessage> ID =
            new Type<>(UltramanMod.prefix("speed_force_toggle"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpeedForceToggleMessage> CODEC =
            StreamCodec.of(
                    (buf, msg) -> {},
                    buf -> new SpeedForceToggleMessage()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Server-side handler: toggles speed force.
     */
    public static void handleServer(final SpeedForceToggleMessage msg, final ServerPlayer player) {
        if (player == null) return;
        // Whether to turn speed force on or off is decided inside SpeedForceHandler; this handler
        // only ignores a null player.
        SpeedForceHandler.toggleSpeedForce(player);
    }
}
