/*
 * Mirrors a player's glitter mode flag, and the type recorded before entering that mode, from
 * server to client. The codec writes the id, the flag, then a presence boolean followed by the
 * string only when it is non-null, so a null type survives the round trip. handleClient resolves
 * the player in the client level and copies both fields into its energy data.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * 闪光模式状态同步
 * 
 * <p>当玩家进入或退出闪光模式时，从服务端同步到客户端。</p>
 */
public record GlitterModeSyncMessage(
        int playerId,
        boolean inGlitterMode,
        String preGlitterType
) implements CustomPacketPayload {

    public static final Type<GlitterModeSyncMessage> ID = new Type<>(UltramanMod.prefix("glitter_mode_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GlitterModeSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public GlitterModeSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    // The id is a fixed four-byte int rather than a var-int, so encode must keep
                    // using writeInt to match.
                    int playerId = buf.readInt();
                    boolean inGlitterMode = buf.readBoolean();
                    // The presence flag decides whether a string follows; when it is false the
                    // field decodes as null and no string bytes are read.
                    String preGlitterType = buf.readBoolean() ? buf.readUtf() : null;
                    return new GlitterModeSyncMessage(playerId, inGlitterMode, preGlitterType);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, GlitterModeSyncMessage value) {
                    buf.writeInt(value.playerId);
                    buf.writeBoolean(value.inGlitterMode);
                    // For example, a null type encodes as id, mode flag, false, with nothing after
                    // it.
                    buf.writeBoolean(value.preGlitterType != null);
                    if (value.preGlitterType != null) {
                        buf.writeUtf(value.preGlitterType);
                    }
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(GlitterModeSyncMessage msg) {
        // Without a loaded client level there is no player to update.
        if (Minecraft.getInstance().level == null) return;
        
        var entity = Minecraft.getInstance().level.getEntity(msg.playerId);
        if (!(entity instanceof Player player)) return;
        
        // Both fields are set from the message as received, including a null preGlitterType.
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        data.setInGlitterMode(msg.inGlitterMode);
        data.setPreGlitterType(msg.preGlitterType);
    }
}
