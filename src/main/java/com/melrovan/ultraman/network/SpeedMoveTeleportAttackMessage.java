/*
 * Sends the id of a targeted entity from client to server, where it is passed with the sending
 * player to SpeedMoveHandler.handleTeleportAttack.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.SpeedMoveHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sent from client to server to request a teleport attack on the target entity.
 */
public record SpeedMoveTeleportAttackMessage(int targetEntityId) implements CustomPacketPayload {

    public static final Type<SpeedMoveTeleportAttackMessage> ID =
            new Type<>(UltramanMod.prefix("speed_move_teleport_attack"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpeedMoveTeleportAttackMessage> CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeInt(msg.targetEntityId),
                    buf -> new SpeedMoveTeleportAttackMessage(buf.readInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Server-side handler: forwards the teleport attack to {@link SpeedMoveHandler}.
     */
    public static void handleServer(final SpeedMoveTeleportAttackMessage msg, final ServerPlayer player) {
        if (player == null) return;
        // The id comes from the client and is forwarded unchanged; this handler does not look it
        // up or check it.
        SpeedMoveHandler.handleTeleportAttack(player, msg.targetEntityId);
    }
}
