/*
 * Client-to-server payload carrying one boolean, whether the sender's blade is on. The server
 * stores it in the sender's energy data, then echoes it as an AgulBladeStateSyncMessage to every
 * client tracking the sender and to the sender itself.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public record AgulBladeToggleMessage(boolean active) implements CustomPacketPayload {
    public static final Type<AgulBladeToggleMessage> ID = new Type<>(UltramanMod.prefix("agul_blade_toggle"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AgulBladeToggleMessage> CODEC = new StreamCodec<>() {
        @Override
        public AgulBladeToggleMessage decode(RegistryFriendlyByteBuf buf) {
            // Decode reads exactly the one boolean that encode writes, so the two must stay in the
            // same order if fields are added.
            return new AgulBladeToggleMessage(buf.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, AgulBladeToggleMessage value) {
            buf.writeBoolean(value.active);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(AgulBladeToggleMessage msg, ServerPlayer sender) {
        if (sender == null) {
            return;
        }

        // Any throwable is swallowed, so if the sync fails after setBladeActive, the server keeps
        // the new state but clients are not told.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(sender);
            data.setBladeActive(msg.active());

            // 将光刃状态同步给追踪该玩家的客户端以及玩家自己
            AgulBladeStateSyncMessage syncMsg = new AgulBladeStateSyncMessage(sender.getId(), msg.active());
            PacketDistributor.sendToPlayersTrackingEntity(sender, syncMsg);
            // Players tracking an entity do not include that entity itself, so the sender gets its
            // own copy here.
            PacketDistributor.sendToPlayer(sender, syncMsg);
        } catch (Throwable ignored) {
        }
    }
}
