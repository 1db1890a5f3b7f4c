/*
 * Server-to-client payload that tells clients which phase of a player's strong-punch animation to
 * show. StrongPunchMessage sends it on each accepted phase change. handleClient resolves the
 * entity id, skips the local player, and records the phase in StrongPunchHandler keyed by the
 * player's UUID. It then plays the matching named clip from the dyna animation file with a fade of
 * 2, or stops the animation for STOP.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.StrongPunchHandler;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * 强力飞拳动画同步网络包
 * 服务器广播到所有追踪该玩家的客户端，由客户端为远程玩家播放对应动画。
 */
public record StrongPunchAnimationSyncMessage(int playerId, AnimState animState) implements CustomPacketPayload {

    public static final Type<StrongPunchAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("strong_punch_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StrongPunchAnimationSyncMessage> CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeVarInt(msg.playerId);
                // The enum travels by ordinal, so both ends need the same constant order; an
                // out-of-range ordinal makes values()[...] throw ArrayIndexOutOfBoundsException
                // during decode.
                buf.writeVarInt(msg.animState.ordinal());
            },
            buf -> new StrongPunchAnimationSyncMessage(
                    buf.readVarInt(),
                    AnimState.values()[buf.readVarInt()]
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理：将动画应用到远程玩家
     */
    public static void handleClient(StrongPunchAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        var entity = mc.level.getEntity(msg.playerId);
        // The sender also gets this broadcast, because the server sends to trackers and self;
        // returning here leaves the local player's animation to its own handlers.
        if (mc.player != null && entity != null && entity.getId() == mc.player.getId()) {
            // 本地玩家动画由各自处理器管理，不在此覆盖
            return;
        }

        // Missing entities and entities that are not client players fall through with no effect.
        if (entity instanceof AbstractClientPlayer player) {
            try {
                switch (msg.animState) {
                    case START -> {
                        // The phase is recorded before the clip is played, so StrongPunchHandler
                        // is updated even when playing the animation throws.
                        StrongPunchHandler.updateState(player.getUUID(), StrongPunchHandler.PunchPhase.WINDUP);
                        UltramanAnimationHelper.playNamedWithFade(player, "player_animations/dyna_animation",
                                "strong_punch.start", 2);
                    }
                    case CHARGING -> {
                        StrongPunchHandler.updateState(player.getUUID(), StrongPunchHandler.PunchPhase.CHARGING);
                        UltramanAnimationHelper.playNamedWithFade(player, "player_animations/dyna_animation",
                                "strong_punch.charge_up", 2);
                    }
                    case ATTACK -> {
                        StrongPunchHandler.updateState(player.getUUID(), StrongPunchHandler.PunchPhase.ATTACKING);
                        UltramanAnimationHelper.playNamedWithFade(player, "player_animations/dyna_animation",
                                "strong_punch.on", 2);
                    }
                    case STOP -> {
                        StrongPunchHandler.updateState(player.getUUID(), StrongPunchHandler.PunchPhase.IDLE);
                        // STOP plays no clip and instead stops the current one with the same fade
                        // value of 2 used when starting.
                        UltramanAnimationHelper.stopAnimation(player, 2);
                    }
                }
            } catch (Throwable e) {
                UltramanMod.LOGGER.error("Failed to sync strong_punch animation for remote player", e);
            }
        }
    }

    /**
     * StrongPunchMessage maps its states onto these, with both CANCEL and END becoming STOP.
     */
    public enum AnimState {
        START,
        CHARGING,
        ATTACK,
        STOP
    }
}
