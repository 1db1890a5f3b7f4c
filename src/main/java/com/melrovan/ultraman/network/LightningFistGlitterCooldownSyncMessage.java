/*
 * Sends the Glitter lightning fist cooldown, in the cooldownTicks field, to the client, where it
 * is stored through KeyInputHandler.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.input.KeyInputHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * 闪电拳（Glitter）冷却同步（S2C）。
 */
public record LightningFistGlitterCooldownSyncMessage(int cooldownTicks) implements CustomPacketPayload {

    public static final Type<LightningFistGlitterCooldownSyncMessage> ID =
            new Type<>(UltramanMod.prefix("lightning_fist_glitter_cooldown_sync"));

    /**
     * A single fixed-width int, written and read in the same way on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LightningFistGlitterCooldownSyncMessage> CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeInt(msg.cooldownTicks),
                    (buf) -> new LightningFistGlitterCooldownSyncMessage(buf.readInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Does nothing when the client has no player, so a value that arrives early is lost, not
     * queued.
     */
    public static void handleClient(LightningFistGlitterCooldownSyncMessage msg) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        KeyInputHandler.setLightningFistGlitterCooldown(msg.cooldownTicks());
    }
}
