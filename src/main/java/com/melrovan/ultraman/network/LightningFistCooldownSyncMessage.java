/*
 * Carries the remaining lightning fist cooldown from server to client as one int and passes it to
 * KeyInputHandler on the client.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.input.KeyInputHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * 闪电拳冷却同步（S2C）。
 */
public record LightningFistCooldownSyncMessage(int cooldownRemaining) implements CustomPacketPayload {

    public static final Type<LightningFistCooldownSyncMessage> ID =
            new Type<>(UltramanMod.prefix("lightning_fist_cooldown_sync"));

    /**
     * Writes the value as a fixed four-byte int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LightningFistCooldownSyncMessage> CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeInt(msg.cooldownRemaining),
                    (buf) -> new LightningFistCooldownSyncMessage(buf.readInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Drops the value when there is no local player yet, for example before the world has loaded.
     */
    public static void handleClient(LightningFistCooldownSyncMessage msg) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        KeyInputHandler.setLightningFistCooldown(msg.cooldownRemaining());
    }
}
