/*
 * Client-bound message carrying a player id. handleClient resolves that player in the client level
 * and runs three independent effects: a local change sound at the player's position, the
 * renderer's morphology glow, and the "dyna_morphology" animation. Each step has its own try block
 * with the throwable swallowed, so a failure in one still lets the later ones run. Nothing happens
 * without a level or when the id does not resolve to a player.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer;
import com.melrovan.ultraman.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * 接收式多元形态变身动画网络消息
 */
public record DynaMorphologyAnimationSyncMessage(int playerId)
        implements CustomPacketPayload {
    public static final Type<DynaMorphologyAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("dyna_morphology_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DynaMorphologyAnimationSyncMessage> CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, DynaMorphologyAnimationSyncMessage>() {
                @Override
                public DynaMorphologyAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    int playerId = buf.readInt();
                    return new DynaMorphologyAnimationSyncMessage(playerId);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, DynaMorphologyAnimationSyncMessage value) {
                    buf.writeInt(value.playerId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final DynaMorphologyAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        if (!(mc.level.getEntity(msg.playerId) instanceof Player player)) {
            return;
        }

        // 在客户端本地播放变化音效
        try {
            // playLocalSound plays on this client only. The final false disables the
            // distance-based delay.
            mc.level.playLocalSound(
                player.getX(), player.getY(), player.getZ(),
                ModSounds.DYNACHANGE.get(),
                SoundSource.PLAYERS,
                1.0F, 1.0F,
                false
            );
        } catch (Throwable t) {
        }

        // 触发发光效果
        try {
            // The glow is keyed by the raw id from the message, not by the resolved player object.
            UltramanTrueArmorRenderer.triggerDynaMorphologyGlow(msg.playerId());
        } catch (Throwable t) {
        }

        // 用 API 直接播放动画
        try {
            // Plays by animation name alone, with no file argument or fade count, unlike the other
            // animation messages here.
            UltramanAnimationHelper.playDirect(
                player,
                "dyna_morphology"
            );
        } catch (Throwable t) {
        }
    }
}
