/*
 * Tells each receiving client to play a named strike clip on a player entity. The clip comes from
 * the pose animation file with a fade of 1. The client then swings the player's main hand and
 * passes the same name to the punch effect state. comboIndex travels in the packet but the client
 * handler does not read it.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.renderer.PunchVfxState;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * 播放 pose_animation 瞬间突刺动画
 *
 * <p>服务端 -> 客户端。</p>
 */
public record InstantStrikeActionMessage(
        int entityId,
        int comboIndex,
        String animationName
) implements CustomPacketPayload {

    public static final Type<InstantStrikeActionMessage> ID = new Type<>(UltramanMod.prefix("instant_strike_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, InstantStrikeActionMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public InstantStrikeActionMessage decode(RegistryFriendlyByteBuf buf) {
                    // Java evaluates constructor arguments left to right, so the id, combo index
                    // and name are read in the order encode writes them.
                    return new InstantStrikeActionMessage(buf.readVarInt(), buf.readVarInt(), buf.readUtf());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, InstantStrikeActionMessage value) {
                    buf.writeVarInt(value.entityId);
                    buf.writeVarInt(value.comboIndex);
                    // The name is sent as a UTF string and used unchanged on the client, both as
                    // the clip name and as the effect key.
                    buf.writeUtf(value.animationName);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端：播放 pose_ 动画
     */
    public static void handleClient(InstantStrikeActionMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Entity entity = mc.level.getEntity(msg.entityId());
        // Entities that are not players are ignored.
        if (entity instanceof Player player) {
            UltramanAnimationHelper.playNamedWithFade(
                    player,
                    "player_animations/pose_animation",
                    msg.animationName(),
                    1
            );
            // Triggers the vanilla hand-swing alongside the custom clip.
            player.swing(InteractionHand.MAIN_HAND);
            PunchVfxState.onAttackAnimationStart(player, msg.animationName());
        }
    }
}
