/*
 * Runs on clients that receive an ultimate guillotine broadcast: resolves the player by entity id,
 * starts the "ultimate_guillotine" animation with a fade of 2, and marks the player in
 * GuillotineAnimationTracker as ULTIMATE_GUILLOTINE. The local player is skipped, so the copy sent
 * back to the initiating client has no effect here.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.GuillotineAnimationTracker;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

/**
 * 服务端广播给客户端的究极斩首动画播放消息
 */
public record PlayUltimateGuillotineAnimationSyncMessage(int playerId) implements CustomPacketPayload {

    public static final Type<PlayUltimateGuillotineAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("play_ultimate_guillotine_animation_sync"));

    /**
     * The id is read as a fixed four-byte int, matching how the request message wrote it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayUltimateGuillotineAnimationSyncMessage> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, PlayUltimateGuillotineAnimationSyncMessage::playerId,
                    PlayUltimateGuillotineAnimationSyncMessage::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理：接收服务端广播，播放其他玩家的究极斩首动画
     * 本地玩家不在此处播放
     */
    public static void handleClient(PlayUltimateGuillotineAnimationSyncMessage msg) {
        // A null level means no world is loaded yet, so there is no entity to animate.
        ClientLevel level =
                Minecraft.getInstance().level;
        if (level == null) return;

        // An unloaded or non-player id fails the instanceof test below and is ignored.
        Entity entity = level.getEntity(msg.playerId);
        if (entity instanceof AbstractClientPlayer player) {
            // 跳过本地玩家
            if (player == Minecraft.getInstance().player) return;

            // Unlike the plain guillotine, the tracker is given ULTIMATE_GUILLOTINE explicitly, so
            // tracker code can tell the two animations apart.
            try {
                // 播放究极斩首动画
                UltramanAnimationHelper.playNamedWithFade(
                        player,
                        "player_animations/ace_animation",
                        "ultimate_guillotine",
                        2
                );

                // 在动画追踪器中标记该玩家正在播放究极斩首动画
                GuillotineAnimationTracker.startAnimation(player, GuillotineAnimationTracker.AnimationType.ULTIMATE_GUILLOTINE);

                // Debug-only log, reached only when both the animation and the tracker call
                // succeed.
                UltramanMod.LOGGER.debug("Playing ultimate guillotine animation for player {}",
                        player.getName().getString());
            } catch (Throwable e) {
                // Any failure in the animation or tracker call is logged and swallowed, so the
                // player simply shows no animation.
                UltramanMod.LOGGER.error("Failed to play ultimate guillotine animation", e);
            }
        }
    }
}
