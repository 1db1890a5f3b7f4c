/*
 * Server-to-client payload saying that a player, named by entity id, started or stopped the
 * assault tactics move. The client resolves that id in its level and ignores it for the local
 * player; a remote player gets the effects from here. START sets the handler phase to ACTIVE,
 * plays the named animation, forces fall-flying, marks the renderer flying and starts a looping
 * sound. STOP undoes each of those steps in the same order. AssaultTacticsMessage on the server
 * sends both states.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.AssaultTacticsHandler;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.client.sound.LoopingSoundManager;
import com.melrovan.ultraman.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

/**
 * S->C：同步他人正在表演『突击战术』的原地攻击动画/特效。
 * <p>
 * 只用于“远程玩家”播放动画与视觉效果；本地玩家不处理，避免重复动画。
 */
public record AssaultTacticsAnimSyncMessage(int playerId, AnimState animState) implements CustomPacketPayload {
    /**
     * Sent on the wire as its ordinal, so reordering or inserting constants changes what an old
     * index means on the other side.
     */
    public enum AnimState {
        START,
        STOP
    }
    public static final Type<AssaultTacticsAnimSyncMessage> ID =
            new Type<>(UltramanMod.prefix("assault_tactics_anim_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AssaultTacticsAnimSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public AssaultTacticsAnimSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    // The ordinal indexes values() directly; a value outside 0..1 throws
                    // ArrayIndexOutOfBoundsException during decode.
                    return new AssaultTacticsAnimSyncMessage(buf.readVarInt(), AnimState.values()[buf.readVarInt()]);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, AssaultTacticsAnimSyncMessage value) {
                    buf.writeVarInt(value.playerId);
                    buf.writeVarInt(value.animState.ordinal());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(AssaultTacticsAnimSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // Returns null when the id is not loaded in this client's level; the instanceof test below
        // then drops the message.
        Entity e = mc.level.getEntity(msg.playerId);
        // Matches by entity id, so the local player's own echo from the server is skipped here and
        // only handled where the move is started locally.
        boolean isLocalPlayer = mc.player != null && e != null && e.getId() == mc.player.getId();
        if (isLocalPlayer) {
            return;
        }

        // Also rejects null and non-player entities, so everything below works on a loaded remote
        // player.
        if (!(e instanceof AbstractClientPlayer p)) {
            return;
        }

        try {
            switch (msg.animState) {
                case START -> {
                    AssaultTacticsHandler.updateState(p.getUUID(), AssaultTacticsHandler.Phase.ACTIVE);
                    // 在原地执行：飞行状态只用于客户端渲染倾斜
                    UltramanAnimationHelper.playNamedWithFade(p, "player_animations/gaia_animation", "assault_tactics", 2, true);
                    // Guarded so a repeated START does not restart fall-flying that is already on.
                    if (!p.isFallFlying()) {
                        p.startFallFlying();
                    }
                    ClientUltramanRenderer.setRemotePlayerFlying(p, true);
                    // 播放突击战术循环音效（从玩家位置播放）
                    LoopingSoundManager.startLoopingSound(p, ModSounds.ASSAULT_TACTICS.get(), 20, 1.0F, 1.0F);
                }
                case STOP -> {
                    // Phase is keyed by UUID, the same key START used, so the two states pair up
                    // per player.
                    AssaultTacticsHandler.updateState(p.getUUID(), AssaultTacticsHandler.Phase.IDLE);
                    // Passes the same 2 that START gave playNamedWithFade, so it stops the
                    // animation START began.
                    UltramanAnimationHelper.stopAnimation(p, 2);
                    // 结束落地：撤销客户端飞行渲染倾斜效果
                    if (p.isFallFlying()) {
                        p.stopFallFlying();
                    }
                    ClientUltramanRenderer.setRemotePlayerFlying(p, false);
                    // 停止突击战术循环音效
                    LoopingSoundManager.stopLoopingSound(p.getUUID());
                }
            }
        } catch (Throwable ignored) {
            // 保持健壮：避免影响客户端其他功能
            UltramanMod.LOGGER.error("Failed to sync assault_tactics animation for remote player", ignored);
        }
    }
}
