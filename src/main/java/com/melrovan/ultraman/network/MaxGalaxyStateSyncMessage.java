/*
 * Turns a remote player's Max Galaxy visual effects on or off on the client. The server sends the
 * player's entity id and a flag. The client resolves the id to a Player in its level, skips the
 * local player and calls MaxGalaxyVfxState with the on or off variant.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.render.MaxGalaxyVfxState;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * {@code max_galaxy_state_sync} — S2C：同步某个玩家的 Max Galaxy 状态。
 *
 * <p>客户端收到后更新对应远程玩家的 {@link MaxGalaxyVfxState}；本地玩家跳过。
 */
public record MaxGalaxyStateSyncMessage(int entityId, boolean active)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MaxGalaxyStateSyncMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("max_galaxy_state_sync"));

    /**
     * The entity id is written as a VarInt and the flag as a boolean, in that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MaxGalaxyStateSyncMessage> CODEC =
            StreamCodec.of(
                    (buf, msg) -> {
                        buf.writeVarInt(msg.entityId);
                        buf.writeBoolean(msg.active);
                    },
                    (buf) -> new MaxGalaxyStateSyncMessage(
                            buf.readVarInt(),
                            buf.readBoolean())
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(MaxGalaxyStateSyncMessage msg) {
        var mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // The id may name no loaded entity, or one that is not a player; either case ends the
        // handler.
        Entity entity = mc.level.getEntity(msg.entityId());
        if (!(entity instanceof Player player)) {
            return;
        }
        // Compares UUIDs to tell whether this is the local player.
        if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
            return; // 跳过本地玩家
        }

        // true selects applyRemoteGalaxyOn and false selects applyRemoteGalaxyOff, so a repeated
        // message re-applies the same state.
        if (msg.active()) {
            MaxGalaxyVfxState.applyRemoteGalaxyOn(player);
        } else {
            MaxGalaxyVfxState.applyRemoteGalaxyOff(player);
        }
    }
}
