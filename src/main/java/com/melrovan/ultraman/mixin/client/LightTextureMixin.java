/*
 * Removes darkness-effect dimming for a transformed local player. getDarknessGamma is forced to 0
 * by looking up the client's current player. calculateDarknessScale is forced to 0 when its entity
 * argument is a transformed LocalPlayer. Any exception from the transformation check leaves the
 * vanilla values in place.
 */
package com.melrovan.ultraman.mixin.client;

import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 夜视效果：变身玩家完全禁用暗化系统。
 */
@Mixin(LightTexture.class)
public class LightTextureMixin {

    @Inject(method = "getDarknessGamma", at = @At("HEAD"), cancellable = true)
    private void ultraman_cancelDarkness(float partialTick, CallbackInfoReturnable<Float> cir) {
        try {
            // getDarknessGamma has no entity parameter, so the player is fetched from the client
            // instead. It is null before a world is joined, which leaves vanilla behaviour.
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null && ClientUltramanRenderer.isPlayerTransformed(player)) {
                cir.setReturnValue(0f);
            }
        } catch (Throwable ignored) {
        }
    }

    @Inject(method = "calculateDarknessScale", at = @At("HEAD"), cancellable = true)
    private void ultraman_cancelDarknessScale(LivingEntity entity, float darknessEffectScale, float partialTick, CallbackInfoReturnable<Float> cir) {
        try {
            if (entity instanceof LocalPlayer player && ClientUltramanRenderer.isPlayerTransformed(player)) {
                cir.setReturnValue(0f);
            }
        } catch (Throwable ignored) {
        }
    }
}
