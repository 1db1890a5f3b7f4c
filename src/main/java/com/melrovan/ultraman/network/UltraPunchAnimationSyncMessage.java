/*
 * Tells clients to start or stop the ultra_punch animation on a remote player. The message holds
 * the player's entity id as a VarInt and a starting flag as a boolean. handleClient resolves the
 * id in the client level and ignores the local player. For a client player it either plays
 * "ultra_punch" from "taro_animation" with a fade, or stops the animation with the same fade
 * value, logging any failure rather than throwing.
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
 * 同步必杀技动画状态
 * <p>
 * Server -> Client: 广播正在施放必杀技的玩家，让远程客户端也播放动画。
 * </p>
 */
public record UltraPunchAnimationSyncMessage(int playerId, boolean starting) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<UltraPunchAnimationSyncMessage> ID =
        new CustomPacketPayload.Type<>(UltramanMod.prefix("ultra_punch_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UltraPunchAnimationSyncMessage> CODEC =
        new StreamCodec<>() {
            @Override
            public UltraPunchAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
                // Reads the id and then the flag, matching encode's write order.
                return new UltraPunchAnimationSyncMessage(buf.readVarInt(), buf.readBoolean());
            }
            @Override
            public void encode(RegistryFriendlyByteBuf buf, UltraPunchAnimationSyncMessage value) {
                buf.writeVarInt(value.playerId);
                buf.writeBoolean(value.starting);
            }
        };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final UltraPunchAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // getEntity can return null here; the instanceof test below then fails and nothing
        // happens.
        Entity e = mc.level.getEntity(msg.playerId);
        // 避免本地播放时重复触发
        if (mc.player != null && e != null && e.getId() == mc.player.getId()) return;
        // The pattern match filters out null and any entity that is not a client player, so such
        // an id is ignored.
        if (e instanceof AbstractClientPlayer player) {
            // The start and stop branches have separate try blocks, so each log message names the
            // step that failed.
            if (msg.starting) {
                try {
                    // 使用 fading 播放以融合到当前 layered 状态，避免硬切
                    UltramanAnimationHelper.playNamedWithFade(player,
                        "taro_animation",
                        "ultra_punch", 2);
                } catch (Throwable ex) {
                    UltramanMod.LOGGER.error("Failed to play ultra_punch animation for remote player", ex);
                }
            } else {
                try {
                    // Called with no animation name, using the same fade value 2 as the start.
                    UltramanAnimationHelper.stopAnimation(player, 2);
                } catch (Throwable ex) {
                    UltramanMod.LOGGER.error("Failed to stop ultra_punch animation for remote player", ex);
                }
            }
        }
    }
}
