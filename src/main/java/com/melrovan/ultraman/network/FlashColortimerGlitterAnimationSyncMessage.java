/*
 * The server-to-client half of the glitter animation exchange. It carries the entity id of the
 * player whose colour timer should glitter and, on each receiving client, plays that animation on
 * the matching remote player. It keeps no queue, so a message whose entity is not present in the
 * client level does nothing.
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
 * 闪耀形态色彩计时器闪烁动画同步消息
 * 服务器广播给其他玩家，让他们播放动画
 */
public record FlashColortimerGlitterAnimationSyncMessage(int playerId) implements CustomPacketPayload {

    public static final Type<FlashColortimerGlitterAnimationSyncMessage> ID = new Type<>(
            UltramanMod.prefix("flash_colortimer_glitter_animation_sync"));

    /**
     * The id is written as a fixed four-byte int rather than a var-int, so decode must read it
     * back with readInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FlashColortimerGlitterAnimationSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public FlashColortimerGlitterAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    return new FlashColortimerGlitterAnimationSyncMessage(buf.readInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, FlashColortimerGlitterAnimationSyncMessage msg) {
                    buf.writeInt(msg.playerId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(FlashColortimerGlitterAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // The server also sends the broadcast back to its sender, and this check discards that
        // copy, so the animation is played here only for other players.
        Player player = (Player) mc.level.getEntity(msg.playerId);
        if (mc.player != null && player != null && player.getId() == mc.player.getId()) {
            return;
        }

        if (player instanceof AbstractClientPlayer clientPlayer) {
            // Any exception or error thrown while starting the animation is logged instead of
            // being propagated out of the handler.
            try {
                // 播放闪耀形态色彩计时器闪烁动画
                UltramanAnimationHelper.playAnimation(clientPlayer,
                        ResourceLocation.fromNamespaceAndPath("ultraman_mod", "flash_colortimer"), true);
            } catch (Throwable e) {
                UltramanMod.LOGGER.error("Failed to play flash_colortimer_glitter animation", e);
            }
        }
    }
}
