/*
 * Client-bound counterpart carrying an entity id and the flying flag. On receipt the handler looks
 * the entity up in the client level and, if it is a player, plays the slash animation with a
 * two-tick fade. The animation file is picked from the player's ultraman type in
 * UltramanEnergyData, falling back to the pose animation file. A throwable during playback is
 * logged rather than rethrown.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * 接收式大车轮缠身动画网络消息
 */
public record CuttingWheelAnimationSyncMessage(int entityId, boolean isFlying)
        implements CustomPacketPayload {
    public static final Type<CuttingWheelAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("cutting_wheel_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CuttingWheelAnimationSyncMessage> CODEC =
            StreamCodec.of(CuttingWheelAnimationSyncMessage::encode, CuttingWheelAnimationSyncMessage::decode);

    private static CuttingWheelAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
        // The VarInt id comes first and the boolean second; encode writes them in the same order.
        int entityId = buf.readVarInt();
        boolean flying = buf.readBoolean();
        return new CuttingWheelAnimationSyncMessage(entityId, flying);
    }

    private static void encode(RegistryFriendlyByteBuf buf, CuttingWheelAnimationSyncMessage msg) {
        buf.writeVarInt(msg.entityId);
        buf.writeBoolean(msg.isFlying);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理：为对应玩家播放动画
     */
    public static void handleClient(CuttingWheelAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // If the id names no entity loaded on this client, or a non-player, playback is skipped
        // silently.
        Entity entity = mc.level.getEntity(msg.entityId);
        if (entity instanceof Player player) {
            // 播放动画
            try {
                // Flying players get the "flying."-prefixed variant of the same animation name.
                String animationName = msg.isFlying
                        ? "flying.ultra_slash"
                        : "ultra_slash";
                String animationFile = getAnimationFile(player);

                // 2tick crossfade流畅过渡
                UltramanAnimationHelper.playNamedWithFade(player, animationFile, animationName, 2);
            } catch (Throwable e) {
                UltramanMod.LOGGER.error("Failed to play remote cutting wheel animation", e);
            }
        }
    }

    /**
     * Maps the type string to an animation file by substring match. A type containing "seven"
     * gives seven_animation, and one containing "first" gives first_animation. "seven" is tested
     * first, so a type containing both picks seven. A null type, any other type, or an exception
     * while reading the data gives pose_animation.
     */
    private static String getAnimationFile(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            if (ultramanType == null) {
                return "player_animations/pose_animation";
            }

            if (ultramanType.contains("seven")) {
                return "player_animations/seven_animation";
            } else if (ultramanType.contains("first")) {
                return "player_animations/first_animation";
            }

            return "player_animations/pose_animation";
        } catch (Exception e) {
            return "player_animations/pose_animation";
        }
    }
}
