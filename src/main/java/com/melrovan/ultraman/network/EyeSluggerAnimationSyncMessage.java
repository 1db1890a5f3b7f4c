/*
 * Handles a server broadcast on the client that plays the eye_slugger.give animation on a given
 * player. The payload is only the entity ID, as a VarInt. handleClient looks the ID up in the
 * current client level and plays the named animation from the seven_animation set on that player,
 * then logs it at info level.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * 服务器广播的眼镖动画同步包
 * - 客户端为对应玩家播放 eye_slugger.give
 */
public record EyeSluggerAnimationSyncMessage(int playerId) implements CustomPacketPayload {

    public static final Type<EyeSluggerAnimationSyncMessage> ID = new Type<>(
            UltramanMod.prefix("eye_slugger_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EyeSluggerAnimationSyncMessage> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, EyeSluggerAnimationSyncMessage::playerId,
                    EyeSluggerAnimationSyncMessage::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理：在本地为对应玩家播放动画
     */
    public static void handleClient(EyeSluggerAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level there is nothing to animate, and the message is dropped rather
        // than kept for later.
        if (mc.level == null) return;

        Entity entity = mc.level.getEntity(msg.playerId);
        if (entity instanceof Player player) {
            // 跳过本地玩家
            if (mc.player != null && mc.player.getId() == msg.playerId) {
                return;
            }
            UltramanAnimationHelper.playNamed(player, "player_animations/seven_animation", "eye_slugger.give");
            UltramanMod.LOGGER.info("Playing Eye Slugger animation for player {}", player.getName().getString());
        }
    }
}
