/*
 * Plays the liquidator animation on the client for the player the server named by entity id. The
 * entity is looked up in the client level, the local player is skipped, and any failure in the
 * animation helper is logged instead of being thrown.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * {@code liquidator_animation_sync} — S2C 广播：liquidator 动作同步。
 * 收到后在客户端为对应的其他玩家播放 liquidator 动画（本地玩家跳过）。
 */
public record LiquidatorAnimationSyncMessage(int playerId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LiquidatorAnimationSyncMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("liquidator_animation_sync"));
    
    /**
     * Encodes the entity id as a fixed four-byte int; the decoder reads the same int back.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LiquidatorAnimationSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public LiquidatorAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    return new LiquidatorAnimationSyncMessage(buf.readInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, LiquidatorAnimationSyncMessage msg) {
                    buf.writeInt(msg.playerId);
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Returns when no level is loaded, since the entity id cannot be looked up without one.
     */
    public static void handleClient(LiquidatorAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Player player = (Player) mc.level.getEntity(msg.playerId());
        // The sender also gets this broadcast, and this check makes it skip its own animation.
        if (mc.player != null && player != null && player.getId() == mc.player.getId()) return;
        
        // An unknown id gives a null entity, which fails instanceof, so nothing is played.
        if (player instanceof AbstractClientPlayer clientPlayer) {
            try {
                UltramanAnimationHelper.playAnimation(clientPlayer,
                        ResourceLocation.fromNamespaceAndPath("ultraman_mod", "liquidator"), true);
            } catch (Throwable e) {
                UltramanMod.LOGGER.error("Failed to play liquidator animation", e);
            }
        }
    }
}
