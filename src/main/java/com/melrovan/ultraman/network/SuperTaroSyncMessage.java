/*
 * Server-to-client payload that syncs whether a Taro player is in Super Taro mode, along with the
 * UUIDs of spectators bound to that player. The codec writes the entity id, the flag, then a
 * count-prefixed UUID list. handleClient finds the player and sets the Super Taro flag in its
 * UltramanEnergyData. It also stops the local beam effect at once when the mode ends for the local
 * player, and logs when the local player is one of the bound spectators.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.render.BeamExtensionState;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * Super Taro状态实时同步消息 (S2C)
 * <p>
 * 功能：
 * - 实时同步泰罗的超泰罗形态状态
 * - 确保客户端光束延长效果与数据状态一致
 */
public record SuperTaroSyncMessage(
    int taroEntityId,
    boolean isSuperTaroActive,
    List<UUID> boundSpectators
) implements CustomPacketPayload {

    public static final Type<SuperTaroSyncMessage> ID = new Type<>(UltramanMod.prefix("super_taro_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SuperTaroSyncMessage> CODEC = new StreamCodec<>() {
        @Override
        public SuperTaroSyncMessage decode(RegistryFriendlyByteBuf buf) {
            int taroEntityId = buf.readVarInt();
            boolean isSuperTaroActive = buf.readBoolean();

            // 手动读取观察者 List
            int spectatorCount = buf.readVarInt();
            // The list is sized from the received count; a negative count makes the ArrayList
            // constructor throw IllegalArgumentException.
            List<UUID> spectators = new ArrayList<>(spectatorCount);
            for (int i = 0; i < spectatorCount; i++) {
                spectators.add(buf.readUUID());
            }

            return new SuperTaroSyncMessage(taroEntityId, isSuperTaroActive, spectators);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, SuperTaroSyncMessage value) {
            buf.writeVarInt(value.taroEntityId);
            buf.writeBoolean(value.isSuperTaroActive);

            // A null list is written as count 0, so a decoded message always holds a list.
            List<UUID> spectators = value.boundSpectators != null ? value.boundSpectators : List.of();
            buf.writeVarInt(spectators.size());
            for (UUID uuid : spectators) {
                buf.writeUUID(uuid);
            }
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理 - 同步泰罗的超泰罗形态状态和绑定观察者
     */
    public static void handleClient(SuperTaroSyncMessage msg) {
        try {
            var mc = Minecraft.getInstance();
            // With no loaded level, or an id that does not resolve to a player, the message is
            // dropped without changes.
            if (mc.level == null) return;

            // 获取泰罗实体
            var entity = mc.level.getEntity(msg.taroEntityId);
            if (!(entity instanceof Player taroPlayer)) {
                return;
            }

            // 获取泰罗的数据
            UltramanEnergyData taroData = UltramanEnergyData.getData(taroPlayer);

            // 更新超泰罗形态状态
            taroData.setSuperTaroMode(msg.isSuperTaroActive);

            // 当 Super Taro 不再激活时，立即停止本地 beam 动画
            if (!msg.isSuperTaroActive && mc.player != null && taroPlayer.getUUID().equals(mc.player.getUUID())) {
                // 本地泰罗，立即停止 beam 动画
                BeamExtensionState.forceStopLocalBeam(mc.player);
            }

            // 日志：记录绑定观察者信息
            if (mc.player != null && msg.boundSpectators.contains(mc.player.getUUID())) {
                UltramanMod.LOGGER.info(
                    "🌟 SuperTaroSyncMessage: Local player is bound spectator, Super Taro active: {}",
                    msg.isSuperTaroActive);
            }

            // Debug 日志
            UltramanMod.LOGGER.debug(
                "🌟 SuperTaroSyncMessage: Updated Super Taro state for entity {}: active={}",
                msg.taroEntityId, msg.isSuperTaroActive);

        } catch (Throwable e) {
            // Catching Throwable keeps failures in lookup, data update or beam stopping inside the
            // handler; they are logged with their stack trace.
            UltramanMod.LOGGER.error(
                "🌟 SuperTaroSyncMessage: Failed to handle message", e);
        }
    }
}
