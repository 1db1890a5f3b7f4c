/*
 * Plays or stops the Leo combo punch animation for another player on this client. The server sends
 * an entity id and a start flag, and the handler resolves the entity locally. It skips the local
 * player, and plays or stops leo_combo_punch only when the entity is a client-side player.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

/**
 * 同步其他玩家的Leo Combo Punch动画
 * 服务端 -> 客户端：播放或停止其他玩家的连打动画
 */
public record LeoComboPunchAnimationSyncMessage(int playerId, boolean starting) implements CustomPacketPayload {
    public static final Type<LeoComboPunchAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("leo_combo_punch_animation_sync"));

    /**
     * Field order must match in both directions: a VarInt entity id first, then the start flag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LeoComboPunchAnimationSyncMessage> CODEC = new StreamCodec<>() {
        @Override
        public LeoComboPunchAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
            return new LeoComboPunchAnimationSyncMessage(buf.readVarInt(), buf.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, LeoComboPunchAnimationSyncMessage msg) {
            buf.writeVarInt(msg.playerId);
            buf.writeBoolean(msg.starting);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理：播放或停止其他玩家的连打动画
     */
    public static void handleClient(final LeoComboPunchAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // The result is null when the id is not loaded on this client; null fails both checks
        // below, so nothing happens.
        Entity entity = mc.level.getEntity(msg.playerId);
        // Skip the local player
        if (mc.player != null && entity != null && entity.getId() == mc.player.getId()) {
            // LeoComboPunchMessage sends this packet to the punching player as well, so this
            // return keeps the packet from touching the local player's animation.
            return;
        }
        
        if (entity instanceof AbstractClientPlayer player) {
            if (msg.starting) {
                // 播放 leo_combo_punch 动画
                try {
                    // Play and stop both pass 2 as the final argument. Any throwable is caught and
                    // logged, so a failed animation cannot break packet handling.
                    UltramanAnimationHelper.playNamedWithFade(player, "player_animations/leo_animation", "leo_combo_punch", 2);
                } catch (Throwable t) {
                    UltramanMod.LOGGER.error("Failed to play leo_combo_punch animation for remote player", t);
                }
            } else {
                // 停止动画
                try {
                    UltramanAnimationHelper.stopAnimation(player, 2);
                } catch (Throwable t) {
                    UltramanMod.LOGGER.error("Failed to stop leo_combo_punch animation for remote player", t);
                }
            }
        }
    }
}
