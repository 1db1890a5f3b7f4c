/*
 * Client-to-server payload with no fields that asks the server to flip the sender's
 * accelerated-movement mode. The unit codec writes no bytes, and every decode yields the same
 * empty record. handleServer passes the sending player to SpeedMoveHandler.toggleSpeedMove.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.SpeedMoveHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * C2S：切换加速移动模式
 */
public record SpeedMoveToggleMessage() implements CustomPacketPayload {
    public static final Type<SpeedMoveToggleMessage> ID = new Type<>(UltramanMod.prefix("speed_move_toggle"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SpeedMoveToggleMessage> CODEC =
            StreamCodec.unit(new SpeedMoveToggleMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(SpeedMoveToggleMessage msg, ServerPlayer player) {
        // A missing sender ends handling without toggling anything.
        if (player == null) return;
        SpeedMoveHandler.toggleSpeedMove(player);
    }
}
