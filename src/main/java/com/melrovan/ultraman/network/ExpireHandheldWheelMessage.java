/*
 * Handles a client notice on the server that the sender's handheld wheel has ended. It builds a
 * SyncHandheldWheelMessage with the sender's entity ID and the flag false, and sends it to the
 * sender and every player tracking them, so each of those clients hears that the wheel has ended.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 客户端到服务器：由服务器向自己与追踪者广播 handheld_wheel 结束
 */
public record ExpireHandheldWheelMessage() implements CustomPacketPayload {
    public static final Type<ExpireHandheldWheelMessage> ID = new Type<>(UltramanMod.prefix("expire_handheld_wheel"));

    /**
     * StreamCodec.unit writes nothing and always decodes to this one shared empty instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExpireHandheldWheelMessage> CODEC =
            StreamCodec.unit(new ExpireHandheldWheelMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ExpireHandheldWheelMessage msg, ServerPlayer player) {
        SyncHandheldWheelMessage syncMsg = new SyncHandheldWheelMessage(player.getId(), false);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, syncMsg);
    }
}
