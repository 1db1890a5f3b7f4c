/*
 * Server-to-client message naming a player by entity id; the client plays that player's
 * "ultra_barrier" animation with a 2-tick fade. The wire format is one varint. The animation file
 * is chosen from the player's Ultraman type. Unlike the attack sync, the local player is not
 * skipped, so the sender also plays the animation from this echo. Playback errors are logged and
 * not rethrown.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * 屏障动画同步消息 - 从服务端广播到客户端，播放玩家的屏障动画
 */
public record BarrierAnimationSyncMessage(int entityId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BarrierAnimationSyncMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("barrier_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BarrierAnimationSyncMessage> CODEC =
            StreamCodec.of(BarrierAnimationSyncMessage::encode, BarrierAnimationSyncMessage::decode);

    private static BarrierAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        return new BarrierAnimationSyncMessage(entityId);
    }

    private static void encode(RegistryFriendlyByteBuf buf, BarrierAnimationSyncMessage msg) {
        buf.writeVarInt(msg.entityId);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(BarrierAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Entity entity = mc.level.getEntity(msg.entityId);
        // Unknown ids and non-player entities are ignored, with no queue or retry.
        if (!(entity instanceof Player player)) return;

        try {
            // 根据玩家的奥特曼类型选择不同的动画文件
            String animationFile = getAnimationFile(player);
            // 使用2tick过渡时间
            UltramanAnimationHelper.playNamedWithFade(
                player, animationFile, "ultra_barrier", 2
            );
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("Failed to play remote barrier animation", e);
        }
    }

    /**
     * 根据玩家的奥特曼类型获取对应的动画文件
     */
    private static String getAnimationFile(Player player) {
        // Chooses by substring: a type containing "seven" gives seven_animation, else one
        // containing "first" gives first_animation, else pose_animation. "seven" is checked first,
        // so a type containing both gets seven. A null type or any exception also gives
        // pose_animation.
        try {
            com.melrovan.ultraman.registry.attachments.UltramanEnergyData data =
                com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            if (ultramanType == null) {
                return "player_animations/pose_animation";
            }

            // 根据奥特曼类型选择对应的动画文件
            if (ultramanType.contains("seven")) {
                return "player_animations/seven_animation";
            } else if (ultramanType.contains("first")) {
                return "player_animations/first_animation";
            }
            // 默认使用pose_animation
            return "player_animations/pose_animation";
        } catch (Exception e) {
            return "player_animations/pose_animation";
        }
    }
}
