/*
 * Server-to-client notice telling each receiving client how to animate another player's dynamite
 * attack. The client resolves the entity ID to a player and ignores its own player. For each
 * action it then plays or stops an animation from the mebius animation file and records or clears
 * that player's phase in MebiumDynamiteHandler by UUID, so the shown animation and the handler
 * state change together. EXPLODE also plays an explosion sound at the target.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.MebiumDynamiteHandler;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;

/**
 * 迈比乌斯炸弹服务端→全体客户端 状态同步通知。
 * <p>
 * 通知客户端为远程玩家播放蓄力、移动动画，或在爆炸/取消时停止动画。
 */
public record MebiumDynamiteSyncMessage(
        int playerId,
        Action action
) implements CustomPacketPayload {

    /**
     * Encoded by ordinal after the player ID, so constant order must match on both sides.
     */
    public enum Action {
        /** 蓄力开始，播放蓄力动画 */
        START_CHARGING,
        /** 蓄力结束，切换到移动动画 */
        START_MOVING,
        /** 爆炸，停止所有动画 */
        EXPLODE,
        /** 取消/终止 */
        STOP
    }

    public static final Type<MebiumDynamiteSyncMessage> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "mebium_dynamite_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MebiumDynamiteSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public MebiumDynamiteSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    return new MebiumDynamiteSyncMessage(
                            buf.readVarInt(),
                            Action.values()[buf.readVarInt()]
                    );
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, MebiumDynamiteSyncMessage value) {
                    buf.writeVarInt(value.playerId);
                    buf.writeVarInt(value.action.ordinal());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(MebiumDynamiteSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        // With no world loaded the ID cannot be resolved, so the message is dropped.
        if (mc.level == null) return;

        // 只处理远程玩家，跳过本地玩家
        if (mc.player != null && mc.player.getId() == msg.playerId) return;

        // The cast expects the ID to name a player; an entity not known on this client yields null
        // and ends handling.
        Player target = (Player) mc.level.getEntity(msg.playerId);
        if (target == null) return;

        String animFile = "player_animations/mebius.animation";

        try {
            switch (msg.action) {
                case START_CHARGING -> {
                    UltramanAnimationHelper.playNamedWithFade(target, animFile,
                            "mebium_dynamite", 2);
                    // The phase is stored by the player's UUID rather than by the network entity
                    // ID carried in the message.
                    MebiumDynamiteHandler.setRemotePlayerPhase(target.getUUID(),
                            MebiumDynamiteHandler.DynamitePhase.CHARGING);
                }
                case START_MOVING -> {
                    UltramanAnimationHelper.playNamedWithFade(target, animFile,
                            "mebium_dynamite_walke", 2, true);
                    MebiumDynamiteHandler.setRemotePlayerPhase(target.getUUID(),
                            MebiumDynamiteHandler.DynamitePhase.MOVING);
                }
                case EXPLODE -> {
                    // 爆炸：停止所有动画 + 爆炸音效
                    UltramanAnimationHelper.stopAnimation(target, 2);
                    // Volume 2.0 and pitch 1.0; the sound is played locally at the target on this
                    // client, not broadcast by the server.
                    target.playSound(SoundEvents.GENERIC_EXPLODE.value(), 2.0F, 1.0F);
                    MebiumDynamiteHandler.clearRemotePlayerPhase(target.getUUID());
                }
                case STOP -> {
                    UltramanAnimationHelper.stopAnimation(target, 2);
                    // STOP mirrors EXPLODE without the sound, so both end with no phase recorded
                    // for the player.
                    MebiumDynamiteHandler.clearRemotePlayerPhase(target.getUUID());
                }
            }
        } catch (Throwable e) {
            // Errors from the animation or handler calls are logged, and the rest of the message
            // is skipped.
            UltramanMod.LOGGER.error("Failed to handle MebiumDynamiteSyncMessage", e);
        }
    }
}
