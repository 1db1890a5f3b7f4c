/*
 * Sent by a client to ask for the server's landing-trample effect; it carries no data.
 * handleServer runs the effect only for a player who is transformed but not at full scale. Any
 * Throwable raised while reading the transformation data cancels the request silently.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.UltramanTransformHandler;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record LandingTrampleMessage() implements CustomPacketPayload {

    public static final Type<LandingTrampleMessage> ID =
            new Type<>(UltramanMod.prefix("landing_trample"));

    /**
     * Both directions are empty: encode writes nothing and decode returns a new instance without
     * reading from the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LandingTrampleMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public LandingTrampleMessage decode(RegistryFriendlyByteBuf buf) {
                    return new LandingTrampleMessage();
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, LandingTrampleMessage value) {
                    // no payload
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(LandingTrampleMessage msg, ServerPlayer player) {
        if (player == null) return;
        // Any failure while looking up the player's data, including an Error, is treated as "not
        // eligible" rather than propagated.
        try {
            // Only apply when player is in partial transformation (not full-size)
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data == null || !data.isTransformed() || data.isFullScale()) return;
        } catch (Throwable ignored) {
            return;
        }
        // Sits outside the try block, so exceptions thrown by the trample itself are not
        // swallowed.
        UltramanTransformHandler.landingTrample(player);
    }
}
