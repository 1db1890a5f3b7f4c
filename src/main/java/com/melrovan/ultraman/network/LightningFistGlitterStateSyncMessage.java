/*
 * Mirrors the server's Glitter lightning fist state onto the local player. The payload carries the
 * active flag, the duration and the cooldown end, and the client writes all three at once into the
 * player's UltramanEnergyData.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * 闪电拳（Glitter）状态同步（S2C）。
 */
public record LightningFistGlitterStateSyncMessage(boolean active, int duration, long cooldownEnd)
        implements CustomPacketPayload {

    public static final Type<LightningFistGlitterStateSyncMessage> ID =
            new Type<>(UltramanMod.prefix("lightning_fist_glitter_state_sync"));

    /**
     * The field order is boolean, int, then long, and encoder and decoder must keep that same
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LightningFistGlitterStateSyncMessage> CODEC =
            StreamCodec.of(
                    (buf, msg) -> {
                        buf.writeBoolean(msg.active);
                        buf.writeInt(msg.duration);
                        buf.writeLong(msg.cooldownEnd);
                    },
                    (buf) -> new LightningFistGlitterStateSyncMessage(
                            buf.readBoolean(),
                            buf.readInt(),
                            buf.readLong()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Applies to the local player only, whatever player the server built the state for; without a
     * player the message is dropped.
     */
    public static void handleClient(LightningFistGlitterStateSyncMessage msg) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        var player = mc.player;
        if (player == null) {
            return;
        }
        var data = UltramanEnergyData.getData(player);
        data.setLightningFistGlitterStateFromSync(msg.active(), msg.duration(), msg.cooldownEnd());
    }
}
