/*
 * Defines a payload with no fields that the server passes, together with the sending player, to
 * handleServer; its type id is built from the mod prefix and "shoot_beam".
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record ShootBeamMessage() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShootBeamMessage> ID = new CustomPacketPayload.Type<>(UltramanMod.prefix("shoot_beam"));
    /**
     * StreamCodec.unit writes no bytes and decodes every packet to this one shared instance, which
     * works because the record carries no data.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShootBeamMessage> CODEC = StreamCodec.unit(new ShootBeamMessage());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ShootBeamMessage m, ServerPlayer player) {
    }
}
