/*
 * Carries a player's entity id as a four-byte int from the server to clients and plays the
 * galnate_bomber animation on that player if it is not the local one. The handler resolves the id
 * in the client's current level. It drops the packet when no level is loaded or when the id names
 * the local player. Any failure while starting the animation is logged instead of being thrown.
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
 * 轨道轰击机动画同步包。
 *
 * 流程：客户端A触发 → C2S → 服务端广播 → S2C → 其他客户端播放动画。
 */
public record GalnateAnimationSyncMessage(int playerId) implements CustomPacketPayload {

    public static final Type<GalnateAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("galnate_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GalnateAnimationSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public GalnateAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    return new GalnateAnimationSyncMessage(buf.readInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, GalnateAnimationSyncMessage msg) {
                    buf.writeInt(msg.playerId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端接收后在远程玩家身上播放动画。
     * 跳过本地玩家。
     */
    public static void handleClient(GalnateAnimationSyncMessage msg) {
        var mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // An id that is not present in the level gives null, which passes the local-player test
        // below and then fails the instanceof check, so nothing plays.
        Player player = (Player) mc.level.getEntity(msg.playerId);
        // The server also sends this packet back to the sender, so the id comparison is what keeps
        // the local player from being animated here.
        if (mc.player != null && player != null && player.getId() == mc.player.getId()) {
            return; // 跳过本地玩家
        }

        if (player instanceof AbstractClientPlayer clientPlayer) {
            try {
                // The animation is looked up by a fixed id in the ultraman_mod namespace rather
                // than by file and clip name as in the Gaia packets.
                UltramanAnimationHelper.playAnimation(
                        clientPlayer,
                        ResourceLocation.fromNamespaceAndPath(
                                "ultraman_mod", "galnate_bomber"),
                        true);
            } catch (Throwable e) {
                UltramanMod.LOGGER.error(
                        "Failed to play galnate_bomber animation", e);
            }
        }
    }
}
