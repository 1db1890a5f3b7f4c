/*
 * Server-to-client message that plays the revolium wave animation on one remote player's
 * client-side copy. The player id travels as a fixed four-byte int. handleClient gives up when
 * there is no level, skips the local player by comparing entity ids, and plays a fixed animation
 * id. A player missing on this client is neither queued nor retried.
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
 * 利烁玉佩动画同步消息 Server → Clients
 */
public record RevoliumAnimationSyncMessage(int playerId) implements CustomPacketPayload {
    public static final Type<RevoliumAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("revolium_animation_sync"));

    /**
     * readInt and writeInt use a fixed four bytes, unlike the VarInt ids in the generic play and
     * stop sync messages.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RevoliumAnimationSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public RevoliumAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    return new RevoliumAnimationSyncMessage(buf.readInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, RevoliumAnimationSyncMessage msg) {
                    buf.writeInt(msg.playerId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(RevoliumAnimationSyncMessage msg) {

        final var mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // The local-player test below compares entity ids and needs a non-null entity, so a copy
        // echoed to its own sender returns early.
        Player player = (Player) mc.level.getEntity(msg.playerId);
        // 不对本地玩家执行播放

        if (mc.player != null && player != null && player.getId() == mc.player.getId()) {
            return;
        }

        // A null entity fails this instanceof test, so a player not yet loaded on this client is
        // skipped without a retry.
        if (player instanceof AbstractClientPlayer ap) {
            try {
                // Only the player id comes from the message, and the animation id is fixed here.
                // Any failure in the helper is caught and logged so that it does not escape the
                // handler.
                UltramanAnimationHelper.playAnimation(ap, ResourceLocation.fromNamespaceAndPath("ultraman_mod", "revolium_wave"), true);
            } catch (Throwable e) {
                UltramanMod.LOGGER.error("Failed to play revolium_wave animation", e);
            }
        }
    }
}
