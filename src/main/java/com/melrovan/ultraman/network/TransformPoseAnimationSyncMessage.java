/*
 * Plays a transformation pose on another player's model on the client when the server reports a
 * transform. The codec writes the entity id as a VarInt and then the type as a UTF string, and
 * decode reads them back in the same order. Seven types play seven_pose, the other listed families
 * play super_pose, and any remaining type plays nothing.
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
 * 变身姿势动画同步消息
 */
public record TransformPoseAnimationSyncMessage(int entityId, String ultramanType) implements CustomPacketPayload {

    public static final Type<TransformPoseAnimationSyncMessage> ID = new Type<>(UltramanMod.prefix("transform_pose_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TransformPoseAnimationSyncMessage> CODEC = new StreamCodec<>() {
        @Override
        public TransformPoseAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
            int id = buf.readVarInt();
            String type = buf.readUtf();
            return new TransformPoseAnimationSyncMessage(id, type);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, TransformPoseAnimationSyncMessage value) {
            buf.writeVarInt(value.entityId);
            buf.writeUtf(value.ultramanType);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(TransformPoseAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // 本人跳过
        if (mc.player != null && mc.player.getId() == msg.entityId()) return;

        // An id not loaded on this client, or one belonging to a non-player entity, ends here with
        // nothing played.
        Entity entity = mc.level.getEntity(msg.entityId());
        if (!(entity instanceof AbstractClientPlayer player)) return;

        try {
            String ultramanType = msg.ultramanType();
            // "seven" is checked first, so a type containing it gets seven_pose even if it also
            // contains a later family name. A type matching none of the names plays nothing.
            if (ultramanType != null) {
                // 根据变身类型播放对应的姿势动画
                if (ultramanType.contains("seven")) {
                    UltramanAnimationHelper.playNamed(player, "player_animations/seven_animation", "seven_pose");
                } else if (ultramanType.contains("first") || ultramanType.contains("tiga") ||
                        ultramanType.contains("trigger") || ultramanType.contains("jack") ||
                        ultramanType.contains("ace") || ultramanType.contains("dyna") ||
                        ultramanType.contains("taro") || ultramanType.contains("ultraman_gaia") ||
                        ultramanType.contains("ultraman_agul")) {
                    // All the listed families other than Seven share this one super_pose animation
                    // from the same animation file.
                    UltramanAnimationHelper.playNamed(player, "player_animations/pose_animation", "super_pose");
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
