/*
 * Carries one Leo Kick phase for a player from the server to clients. On the client, the local
 * player reacts only to HIT, which restarts LeoKickHandler's hit countdown. For any other player,
 * each phase updates LeoKickHandler's per-UUID state and plays the matching leo_animation clip,
 * with JUMP starting the kick VFX and STOP ending it.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.LeoKickHandler;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.render.LeoKickVfxState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

/**
 * 同步Leo Kick动画状态给所有观察到该玩家的客户端
 * 服务端 -> 所有追踪该玩家的客户端
 */
public record LeoKickAnimationSyncMessage(int playerId, LeoKickAnimationSyncMessage.AnimState animState)
        implements CustomPacketPayload {
    /**
     * Constant order is part of the wire format: encode writes ordinal() and decode indexes
     * values(), so inserting or reordering constants changes how the sent numbers are read.
     */
    public enum AnimState {
        JUMP,   // 起跳
        UP,     // 空中上升
        ON,     // 下落/准备踢击
        STOP,   // 落地
        HIT     // 踢击命中实体
    }

    public static final Type<LeoKickAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("leo_kick_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LeoKickAnimationSyncMessage> CODEC = new StreamCodec<>() {
        @Override
        public LeoKickAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
            return new LeoKickAnimationSyncMessage(
                    buf.readVarInt(),
                    AnimState.values()[buf.readVarInt()]
            );
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, LeoKickAnimationSyncMessage msg) {
            buf.writeVarInt(msg.playerId);
            buf.writeVarInt(msg.animState.ordinal());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理：根据接收到的状态播放远程玩家的Leo Kick动画
     * 对于本地玩家，只处理HIT状态
     */
    public static void handleClient(final LeoKickAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Entity entity = mc.level.getEntity(msg.playerId);
        // If the id is not loaded here, entity is null, so isLocalPlayer is false and the
        // instanceof check below ends the handler.
        boolean isLocalPlayer = mc.player != null && entity != null && entity.getId() == mc.player.getId();
        
        // For local player, only handle HIT state (to trigger hit animation countdown)
        if (isLocalPlayer && msg.animState == AnimState.HIT) {
            // Always start a fresh hit countdown so repeated hits replay
            LeoKickHandler.startHitCountdown(mc.player.getUUID());
            return;
        }
        
        // For local player, other states are ignored
        if (isLocalPlayer) {
            // The local player's other phases are ignored here, so this packet never plays the
            // local player's kick animations.
            return;
        }
        
        if (!(entity instanceof AbstractClientPlayer player)) return;

        try {
            // JUMP, UP and ON set the matching LeoKickHandler phase and STOP sets IDLE; HIT for a
            // remote player falls through to default and does nothing.
            switch (msg.animState) {
                case JUMP -> {
                    // 开始Leo Kick状态机并播放起跳动画（远程玩家）
                    LeoKickHandler.updateState(player.getUUID(), LeoKickHandler.KickPhase.JUMP);
                    UltramanAnimationHelper.playNamedWithFade(player, "player_animations/leo_animation", "leo_kick.jump", 2);
                    // 远程玩家也显示 VFX
                    LeoKickVfxState.startVfx(player);
                }
                case UP -> {
                    // 空中升起动画（远程玩家）
                    LeoKickHandler.updateState(player.getUUID(), LeoKickHandler.KickPhase.UP);
                    UltramanAnimationHelper.playNamedWithFade(player, "player_animations/leo_animation", "leo_kick.up", 2);
                }
                case ON -> {
                    // 下落/准备踢击动画（远程玩家）
                    LeoKickHandler.updateState(player.getUUID(), LeoKickHandler.KickPhase.ON);
                    UltramanAnimationHelper.playNamedWithFade(player, "player_animations/leo_animation", "leo_kick.on", 2);
                }
                case STOP -> {
                    // 落地动画并结束踢击，重置状态（远程玩家）
                    LeoKickHandler.updateState(player.getUUID(), LeoKickHandler.KickPhase.IDLE);
                    UltramanAnimationHelper.playNamedWithFade(player, "player_animations/leo_animation", "landing", 2, false);
                    // 远程玩家也停止 VFX
                    LeoKickVfxState.stopVfx(player);
                }
                default -> {}
            }
        } catch (Throwable t) {
            // Any failure in the state update, animation or VFX is logged and dropped, so later
            // phase packets are still handled.
            UltramanMod.LOGGER.error("Failed to sync leo_kick animation for remote player", t);
        }
    }
}
