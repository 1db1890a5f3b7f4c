/*
 * Carries one player's entity id from server to clients so that every client except that player's
 * own starts the vertical guillotine animation on its copy of that player. The composite codec
 * sends only the id. On receipt, handleClient looks the id up in the current client level. It
 * drops the message if there is no level, if the entity is not a client player, or if it is the
 * local player. Otherwise it plays the named animation with a fade and registers the same player
 * with GuillotineAnimationTracker, so playback and tracking start together.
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
 * 纵向斩过程动画播放同步消息 Server → Client（play_vertical_guillotine_animation_sync）
 */
public record PlayVerticalGuillotineAnimationSyncMessage(int playerId) implements CustomPacketPayload {
    public static final Type<PlayVerticalGuillotineAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("play_vertical_guillotine_animation_sync"));

    /**
     * The id goes on the wire as a fixed four-byte int through ByteBufCodecs.INT, not as the
     * VarInt that the generic play and stop sync messages use.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayVerticalGuillotineAnimationSyncMessage>
            CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT,
                    PlayVerticalGuillotineAnimationSyncMessage::playerId,
                    PlayVerticalGuillotineAnimationSyncMessage::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理：播放纵斩动画
     *
     * @param msg 网络消息
     */
    public static void handleClient(PlayVerticalGuillotineAnimationSyncMessage msg) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }

        Entity targetEntity = level.getEntity(msg.playerId);
        // An entity this client does not know makes getEntity return null and fails this test, so
        // the message is dropped here, not queued for a retry as the generic play sync does.
        if (!(targetEntity instanceof AbstractClientPlayer player)) {
            return;
        }

        // 排除本地玩家
        if (player == Minecraft.getInstance().player) {
            return;
        }

        // Any Throwable from the animation helper or the tracker is logged and swallowed, so a
        // failed animation ends only this handler call. If playNamedWithFade throws, the tracker
        // is not started.
        try {
            // 播放纵斩动画
            UltramanAnimationHelper.playNamedWithFade(
                    player,
                    "player_animations/ace_animation",
                    "vertical_guillotine",
                    2
            );

            // 启动纵斩动画追踪
            GuillotineAnimationTracker.startAnimation(
                    player,
                    GuillotineAnimationTracker.AnimationType.VERTICAL_GUILLOTINE
            );
            UltramanMod.LOGGER.debug("Playing vertical guillotine animation for player {}", player.getName().getString());
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("Failed to play vertical guillotine animation", e);
        }
    }
}
