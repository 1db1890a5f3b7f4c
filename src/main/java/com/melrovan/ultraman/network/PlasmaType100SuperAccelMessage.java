/*
 * Lets a client switch the super-acceleration flag of the PlasmaType100Entity its player rides.
 * The payload is a single boolean, and handleServer applies it only while the sender's vehicle is
 * a PlasmaType100Entity.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.PlasmaType100Entity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * PlasmaType100 超级加速状态同步消息
 * 客户端 → 服务端：通知服务端修改超级加速状态
 */
public record PlasmaType100SuperAccelMessage(boolean superAccel) implements CustomPacketPayload {

    public static final Type<PlasmaType100SuperAccelMessage> ID =
            new Type<>(UltramanMod.prefix("plasma_type_100_super_accel"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlasmaType100SuperAccelMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public PlasmaType100SuperAccelMessage decode(RegistryFriendlyByteBuf buf) {
                    return new PlasmaType100SuperAccelMessage(buf.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, PlasmaType100SuperAccelMessage msg) {
                    // A boolean is written as a single byte.
                    buf.writeBoolean(msg.superAccel);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(PlasmaType100SuperAccelMessage msg, ServerPlayer player) {
        if (player == null) return;
        // The flag is set for any rider whose vehicle is a PlasmaType100Entity, not only the first
        // passenger; if the player rides nothing or another vehicle, the message has no effect.
        if (player.getVehicle() instanceof PlasmaType100Entity plasma100) {
            plasma100.setSuperAccelerating(msg.superAccel);
        }
    }
}
