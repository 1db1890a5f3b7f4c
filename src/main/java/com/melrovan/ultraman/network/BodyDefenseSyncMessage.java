/*
 * A client handler for the server's body-defense state. It copies the active flag and the cooldown
 * end into the local player's energy data. It also turns the cooldown end, an absolute game time,
 * into remaining ticks for the key-input cooldown.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.input.KeyInputHandler;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * 身体防御状态同步消息 (Server -> Client)
 * 同步身体防御激活状态和冷却时间到客户端
 */
public record BodyDefenseSyncMessage(boolean active, long cooldownEnd) implements CustomPacketPayload {

    public static final Type<BodyDefenseSyncMessage> ID = new Type<>(UltramanMod.prefix("body_defense_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BodyDefenseSyncMessage> CODEC = StreamCodec.composite(
            StreamCodec.of((buf, value) -> buf.writeBoolean(value), buf -> buf.readBoolean()),
            BodyDefenseSyncMessage::active,
            StreamCodec.of((buf, value) -> buf.writeLong(value), buf -> buf.readLong()),
            BodyDefenseSyncMessage::cooldownEnd,
            BodyDefenseSyncMessage::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(BodyDefenseSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }

        Player player = mc.player;
        // Only the local player is updated, since the message carries no player id. An inactive
        // message with cooldownEnd 0 matches neither branch below and leaves the key cooldown as
        // it was.
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        // 从服务器同步状态
        data.setBodyDefenseStateFromSync(msg.active, msg.cooldownEnd);

        // 同步客户端冷却时间
        if (!msg.active && msg.cooldownEnd > 0) {
            // For example, cooldownEnd 1200 at game time 1000 gives 200 remaining ticks. A
            // cooldownEnd already passed yields zero or less, and the key cooldown is left
            // untouched.
            long currentTime = player.level().getGameTime();
            int remainingTicks = (int)(msg.cooldownEnd - currentTime);
            if (remainingTicks > 0) {
                KeyInputHandler.setBodyDefenseCooldown(remainingTicks);
            }
        } else if (msg.active) {
            // 激活时清除冷却时间
            KeyInputHandler.setBodyDefenseCooldown(0);
        }
    }
}
