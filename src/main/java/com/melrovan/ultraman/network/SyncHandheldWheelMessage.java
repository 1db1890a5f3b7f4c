/*
 * Carries an entity id and a holding flag to clients, so each client can start or stop the
 * handheld cutting wheel state for that player. The server sends it with holding set to false
 * after a throw. handleClient looks the id up in the receiving client's own level.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.render.HandheldCuttingWheelState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * 同步持握状态消息
 *
 * 客户端接收后，更新对应玩家的持握随身刃状态
 */
public record SyncHandheldWheelMessage(
    int playerId,
    boolean isHolding
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncHandheldWheelMessage> ID =
        new CustomPacketPayload.Type<>(UltramanMod.prefix("sync_handheld_wheel"));

    public static final StreamCodec<FriendlyByteBuf, SyncHandheldWheelMessage> CODEC =
        StreamCodec.of(
            (buf, msg) -> {
                buf.writeInt(msg.playerId);
                buf.writeBoolean(msg.isHolding);
            },
            buf -> new SyncHandheldWheelMessage(buf.readInt(), buf.readBoolean())
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理
     */
    public static void handleClient(SyncHandheldWheelMessage msg, Player player) {
        Level level = player.level();
        if (level == null) return;

        // If the id is not loaded on this client, or it names an entity that is not a player, the
        // message is dropped and no state changes.
        Entity targetPlayer = level.getEntity(msg.playerId);
        if (targetPlayer instanceof Player p) {
            if (msg.isHolding) {
                HandheldCuttingWheelState.startHolding(p);
            } else {
                HandheldCuttingWheelState.stopHolding(p);
            }
        }
    }
}
