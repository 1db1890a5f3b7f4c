/*
 * Client-bound message carrying an entity id and that entity's current energy as a float. When the
 * id resolves to a loaded player, the value is written into its UltramanEnergyData and mirrored
 * into the armor renderer's energy cache. Otherwise it goes to ClientTransformSyncHandler's queue
 * under that id. Throwables are swallowed, and a cache failure does not undo the data update.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.event.ClientTransformSyncHandler;
import com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * 同步玩家的能量数据到客户端
 * 如果目标玩家尚未就绪，会暂存数据以便玩家就绪后立即处理
 */
public record EnergySyncMessage(int entityId, float energy)
        implements CustomPacketPayload {

    public static final Type<EnergySyncMessage> ID =
            new Type<>(UltramanMod.prefix("energy_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EnergySyncMessage> CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, EnergySyncMessage>() {
                @Override
                public EnergySyncMessage decode(RegistryFriendlyByteBuf buf) {
                    int id = buf.readVarInt();
                    float energy = buf.readFloat();
                    return new EnergySyncMessage(id, energy);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, EnergySyncMessage msg) {
                    buf.writeVarInt(msg.entityId);
                    buf.writeFloat(msg.energy);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final EnergySyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        // With no client level at all the message is dropped, not queued.
        if (mc.level == null) {
            return;
        }

        Entity entity = mc.level.getEntity(msg.entityId());
        // A non-player entity with this id also falls to the else branch and is queued, the same
        // as an entity not yet loaded.
        if (entity instanceof Player player) {
            // 玩家存在，直接设置能量值
            try {
                UltramanEnergyData.getData(player).setCurrentEnergy(msg.energy());
                // 同步能量到渲染缓存
                try {
                    // The nested try means a renderer failure leaves the energy already set on the
                    // player's data.
                    UltramanTrueArmorRenderer.updateCachedEnergy(player.getId(), msg.energy());
                } catch (Throwable t) {
                }
            } catch (Throwable t) {
            }
        } else {
            // 玩家尚未就绪，暂存数据等待就绪后处理
            ClientTransformSyncHandler.queueEnergy(msg.entityId(), msg.energy());
        }
    }
}
