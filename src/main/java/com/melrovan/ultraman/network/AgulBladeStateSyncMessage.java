/*
 * Carries whether a player's blade is on or off from the server to other clients. handleClient
 * resolves the entity id in the current level. For a player other than the local one, it calls
 * AgulBladeVfxState.applyRemoteBladeOn or applyRemoteBladeOff. There is no queue, so an update for
 * a player not yet loaded, or one arriving before a level exists, is dropped.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.render.AgulBladeVfxState;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * 阿古尔剑状态同步（服务端 → 客户端）
 *
 * 用途：将持有者阿古尔剑的开启/关闭状态同步给观察该玩家的客户端。
 *
 * 说明：
 * - 本类只负责传输状态；具体效果由 AgulBladeVfxState 处理。
 * - 不对本地玩家应用远程状态，防止与本地逻辑冲突。
 */
public record AgulBladeStateSyncMessage(int entityId, boolean active) implements CustomPacketPayload {
    public static final Type<AgulBladeStateSyncMessage> ID =
            new Type<>(UltramanMod.prefix("agul_blade_state_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AgulBladeStateSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public AgulBladeStateSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    // The entity id is read as a VarInt and the flag as one boolean byte, in the
                    // same order encode writes them.
                    int id = buf.readVarInt();
                    boolean active = buf.readBoolean();
                    return new AgulBladeStateSyncMessage(id, active);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, AgulBladeStateSyncMessage msg) {
                    buf.writeVarInt(msg.entityId);
                    buf.writeBoolean(msg.active);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理：为其他玩家应用同步状态。
     *
     * - 通过实体 ID 找到目标 Player
     * - 若为本地玩家则忽略
     * - active=true：调用 applyRemoteBladeOn
     * - active=false：调用 applyRemoteBladeOff
     */
    public static void handleClient(AgulBladeStateSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        // Without a client level the state change is discarded.
        if (mc.level == null) return;
        Entity ent = mc.level.getEntity(msg.entityId());
        // Ids that do not resolve to a Player are ignored and not retried.
        if (ent instanceof Player p) {
            // 避免对本地玩家应用，防止逻辑冲突
            if (mc.player != null && p.getUUID().equals(mc.player.getUUID())) return;
            if (msg.active()) {
                AgulBladeVfxState.applyRemoteBladeOn(p);
            } else {
                AgulBladeVfxState.applyRemoteBladeOff(p);
            }
        }
    }
}
