/*
 * Copies one entity's last Ultra Spark use time from the server into that player's
 * UltramanEnergyData on the client, so cooldown checks made on the client read the server's
 * timestamp.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * <b>奥特光线冷却同步消息 (S2C) / Ultra Spark cooldown sync message</b>
 * <p>
 * 将奥特光线的最近使用时间同步给客户端。
 */
public record UltraSparkCooldownSyncMessage(int entityId, long timestamp) implements CustomPacketPayload {

    public static final Type<UltraSparkCooldownSyncMessage> ID = new Type<>(UltramanMod.prefix("ultra_spark_cooldown_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UltraSparkCooldownSyncMessage> CODEC = new StreamCodec<>() {
        @Override
        public UltraSparkCooldownSyncMessage decode(RegistryFriendlyByteBuf buf) {
            // The id is a var-int and the time a raw 8-byte long, read in the order encode writes
            // them.
            int id = buf.readVarInt();
            long time = buf.readLong();
            return new UltraSparkCooldownSyncMessage(id, time);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, UltraSparkCooldownSyncMessage value) {
            buf.writeVarInt(value.entityId);
            buf.writeLong(value.timestamp);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理冷却同步：更新对应玩家的 UltramanEnergyData 冷却时间。
     */
    public static void handleClient(UltraSparkCooldownSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Entity entity = mc.level.getEntity(msg.entityId());
        // The update is skipped if the entity is not loaded or is not a player.
        if (entity instanceof Player player) {
            // Anything thrown while getting or updating the data is swallowed, so the message is
            // dropped silently.
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                data.setLastUltraSparkUseTime(msg.timestamp());
            } catch (Throwable ignored) {
            }
        }
    }
}
