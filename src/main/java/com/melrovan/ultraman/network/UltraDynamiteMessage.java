/*
 * Carries one of four Ultra Dynamite actions from client to server, where handleServer passes the
 * action and the sender to UltraDynamiteServerHandler.handleMessage. The action crosses the wire
 * as its enum ordinal in a VarInt.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.common.handlers.UltraDynamiteServerHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

// ========== 网络包定义 ==========

public record UltraDynamiteMessage(Action action) implements CustomPacketPayload {
    /**
     * Wire values are the ordinals START=0, CANCEL=1, MOVING=2, EXPLODE=3, so reordering or
     * inserting constants changes the meaning of every value.
     */
    public enum Action { START, CANCEL, MOVING, EXPLODE }

    /**
     * The namespace is written out literally here instead of through UltramanMod.prefix.
     */
    public static final CustomPacketPayload.Type<UltraDynamiteMessage> ID =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "ultra_dynamite"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UltraDynamiteMessage> CODEC =
        new StreamCodec<>() {
            @Override
            public UltraDynamiteMessage decode(RegistryFriendlyByteBuf buf) {
                // A received value outside 0..3 makes values()[...] throw
                // ArrayIndexOutOfBoundsException during decode.
                return new UltraDynamiteMessage(Action.values()[buf.readVarInt()]);
            }
            @Override
            public void encode(RegistryFriendlyByteBuf buf, UltraDynamiteMessage value) {
                buf.writeVarInt(value.action.ordinal());
            }
        };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(final UltraDynamiteMessage message, final ServerPlayer player) {
        UltraDynamiteServerHandler.handleMessage(message.action(), player);
    }
}
