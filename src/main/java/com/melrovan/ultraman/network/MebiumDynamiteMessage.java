/*
 * Sends one of four dynamite actions from client to server, where handleServer passes it straight
 * to MebiumDynamiteServerHandler together with the sending player. The action travels as its enum
 * ordinal in a VarInt.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.common.handlers.MebiumDynamiteServerHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * 迈比乌斯炸弹客户端→服务端请求数据包。
 */
public record MebiumDynamiteMessage(Action action) implements CustomPacketPayload {

    /**
     * Constant order is the wire format: START is 0 and EXPLODE is 3, so reordering or inserting
     * constants changes what an existing sender's number means.
     */
    public enum Action {
        START,
        CANCEL,
        MOVING,
        EXPLODE
    }

    public static final Type<MebiumDynamiteMessage> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "mebium_dynamite"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MebiumDynamiteMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public MebiumDynamiteMessage decode(RegistryFriendlyByteBuf buf) {
                    // An index outside 0 to 3 makes the array lookup throw during decode.
                    return new MebiumDynamiteMessage(Action.values()[buf.readVarInt()]);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, MebiumDynamiteMessage value) {
                    buf.writeVarInt(value.action.ordinal());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(MebiumDynamiteMessage msg, ServerPlayer player) {
        MebiumDynamiteServerHandler.handleMessage(
                msg.action(), player);
    }
}
