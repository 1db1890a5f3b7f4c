/*
 * Tells clients that a given entity's blade effect turned on or off, using the entity ID and a
 * flag. The client looks the ID up in its loaded level. For a player other than the local one, it
 * calls MebiusBladeVfxState to switch that player's remote blade effect.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.render.MebiusBladeVfxState;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * 迈比乌斯斩剑状态同步数据包（服务端 -> 所有追踪客户端）。
 *
 * <p>当服务端接收到 {@link MebiusBladeToggleMessage} 切换斩剑状态后，
 * 将结果广播给所有观察者，使追踪客户端的 {@link com.melrovan.ultraman.client.render.MebiusBladeVfxState}
 * 同步更新，从而在远程玩家身上渲染/停止斩剑粒子 VFX。
 *
 * @param entityId 实体 ID（斩剑的玩家）
 * @param active   斩剑状态（true=开启, false=关闭）
 */
public record MebiusBladeStateSyncMessage(int entityId, boolean active) implements CustomPacketPayload {

    public static final Type<MebiusBladeStateSyncMessage> ID =
            new Type<>(UltramanMod.prefix("mebius_blade_state_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MebiusBladeStateSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public MebiusBladeStateSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    // Reads in the same order encode writes: a VarInt entity ID, then a boolean.
                    return new MebiusBladeStateSyncMessage(buf.readVarInt(), buf.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, MebiusBladeStateSyncMessage value) {
                    buf.writeVarInt(value.entityId);
                    buf.writeBoolean(value.active);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理：更新远程玩家的斩剑 VFX 状态。
     *
     * <p>跳过本地玩家，同步消息只用于远程玩家。
     */
    public static void handleClient(MebiusBladeStateSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // An ID for an entity not loaded on this client gives null, and a non-player fails the
        // check below; in both cases the message does nothing.
        Entity entity = mc.level.getEntity(msg.entityId());
        // Players are compared by UUID, so the local player's own blade state is never driven by
        // this message, even though the server also sends it to the sender.
        if (entity instanceof Player player) {
            // 跳过本地玩家
            if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
                return;
            }
            if (msg.active()) {
                MebiusBladeVfxState.applyRemoteBladeOn(player);
            } else {
                MebiusBladeVfxState.applyRemoteBladeOff(player);
            }
        }
    }
}
