/*
 * Handles a server broadcast on the client that plays the eye_slugger.throw animation on another
 * player. The payload is only the thrower's entity ID, as a VarInt. Unlike the swing sync, nothing
 * is queued here: a missing level, an unknown ID, a non-player entity or the local player each end
 * the handler without effect.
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
 * 服务器广播：播放 eye_slugger.throw 动画（其他玩家视角）
 */
public record EyeSluggerThrowAnimationSyncMessage(int entityId) implements CustomPacketPayload {

    public static final Type<EyeSluggerThrowAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("eye_slugger_throw_anim_sync"));

    /**
     * StreamCodec.of takes the encoder first and the decoder second, matching the private helpers
     * below.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EyeSluggerThrowAnimationSyncMessage> CODEC =
            StreamCodec.of(EyeSluggerThrowAnimationSyncMessage::encode, EyeSluggerThrowAnimationSyncMessage::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(EyeSluggerThrowAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        Entity entity = mc.level.getEntity(msg.entityId());
        if (!(entity instanceof Player player)) {
            return;
        }
        // 跳过本地玩家
        var local = mc.player;
        // The local player is matched by UUID, so its own throw is not replayed from this
        // broadcast.
        if (local != null && player.getUUID().equals(local.getUUID())) {
            return;
        }
        UltramanAnimationHelper.playNamedWithFade(player, "player_animations/seven_animation", "eye_slugger.throw", 2);
    }

    private static EyeSluggerThrowAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
        return new EyeSluggerThrowAnimationSyncMessage(buf.readVarInt());
    }

    private static void encode(RegistryFriendlyByteBuf buf, EyeSluggerThrowAnimationSyncMessage msg) {
        buf.writeVarInt(msg.entityId);
    }
}
