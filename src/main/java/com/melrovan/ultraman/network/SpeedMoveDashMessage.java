/*
 * Carries a dash direction from client to server. The handler passes it, together with the sending
 * player, to SpeedMoveHandler.activateDash.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.SpeedMoveHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sent from client to server when player requests a dash in a direction.
 * The server handles it via {@link SpeedMoveHandler#activateDash}.
 */
public record SpeedMoveDashMessage(DashDirection direction) implements CustomPacketPayload {

    /**
     * Dash direction enumeration.
     */
    public enum DashDirection {
        /**
         * Sent by ordinal through writeEnum, so the order of these constants is part of the wire
         * format. The dash animation sync message also uses this enum to choose its animation.
         */
        FORWARD, BACKWARD, LEFT, RIGHT
    }

    public static final Type<SpeedMoveDashMessage> ID =
            new Type<>(UltramanMod.prefix("speed_move_dash"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpeedMoveDashMessage> CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeEnum(msg.direction),
                    buf -> new SpeedMoveDashMessage(buf.readEnum(DashDirection.class))
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Server-side handler: activate dash.
     */
    public static void handleServer(final SpeedMoveDashMessage msg, final ServerPlayer player) {
        if (player == null) {
            return;
        }
        // No check beyond the null player is made in this handler before the dash is started.
        SpeedMoveHandler.activateDash(player, msg.direction);
    }
}
