/*
 * Tells the local client whether speed force is on, as a single boolean. handleClient stores the
 * flag in the local player's energy data. On deactivation it also clears noPhysics and no-gravity
 * on that player.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Sent from server to local player's client to update speed force state.
 */
public record SpeedForceSyncMessage(boolean active) implements CustomPacketPayload {

    public static final Type<SpeedForceSyncMessage> ID =
            new Type<>(UltramanMod.prefix("speed_force_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpeedForceSyncMessage> CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeBoolean(msg.active),
                    buf -> new SpeedForceSyncMessage(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Client-side handler: updates local state and restores physics and gravity when deactivated.
     */
    public static void handleClient(final SpeedForceSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Only the local player's data is touched; a message that arrives with no player is
        // dropped.
        UltramanEnergyData.getData(mc.player).setSpeedForceActive(msg.active);
        if (!msg.active) {
            // Deactivation restores collision and gravity here, while activation sets neither in
            // this handler.
            mc.player.noPhysics = false;
            mc.player.setNoGravity(false);
        }
    }
}
