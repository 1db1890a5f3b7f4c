/*
 * Handles the server's flash color timer broadcast on the client. It reads a fixed four-byte int
 * entity ID, not the VarInt the eye slugger syncs use. It then plays the flash_colortimer
 * animation from the ultraman_mod namespace on that player, if it is a remote client player.
 * Failures from the animation helper are logged as errors rather than thrown.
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
 * Flash 类型（發光彩色計時器）动画同步消息
 * 服务器广播给客户端，触发某个玩家播放 flash_colortimer 动画
 */
public record FlashColortimerAnimationSyncMessage(
        int playerId
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FlashColortimerAnimationSyncMessage> ID = 
            new CustomPacketPayload.Type<>(UltramanMod.prefix( "flash_colortimer_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FlashColortimerAnimationSyncMessage> CODEC = 
            new StreamCodec<>() {
                @Override
                public FlashColortimerAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    // Both sides use readInt and writeInt, so the ID always takes exactly four
                    // bytes, and changing one side alone would break decoding.
                    return new FlashColortimerAnimationSyncMessage(buf.readInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, FlashColortimerAnimationSyncMessage msg) {
                    buf.writeInt(msg.playerId);
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(FlashColortimerAnimationSyncMessage message) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Player p = (Player) mc.level.getEntity(message.playerId);
        // A null lookup is not rejected here but falls through to the instanceof check below; the
        // local player is matched by entity ID.
        if (mc.player != null && p != null && p.getId() == mc.player.getId()) {
            return;
        }

        // Only AbstractClientPlayer instances are animated, since that is the type passed to
        // playAnimation.
        if (p instanceof AbstractClientPlayer acp) {
            try {
                UltramanAnimationHelper.playAnimation(acp,
                        ResourceLocation.fromNamespaceAndPath("ultraman_mod", "flash_colortimer"), true);
            } catch (Throwable t) {
                UltramanMod.LOGGER.error("Failed to play flash_colortimer animation", t);
            }
        }
    }
}
