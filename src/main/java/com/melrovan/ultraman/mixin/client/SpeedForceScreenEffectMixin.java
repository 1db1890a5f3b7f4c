/*
 * Cancels all of renderScreenEffect for the client player while SpeedForce is active, so every
 * overlay that method draws is skipped. Otherwise vanilla renders normally.
 */
package com.melrovan.ultraman.mixin.client;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ScreenEffectRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * SpeedForce mode: skip the screen effect overlay rendering.
 */
@Mixin(ScreenEffectRenderer.class)
public class SpeedForceScreenEffectMixin {

    @Inject(
        method = "renderScreenEffect",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void ultramanmod$skipBlockOverlay(Minecraft minecraft, PoseStack poseStack, CallbackInfo ci) {
        try {
            // A null player, as before a world is joined, or any exception in the data lookup
            // leaves rendering unchanged.
            if (minecraft.player != null && UltramanEnergyData.getData(minecraft.player).isSpeedForceActive()) {
                ci.cancel();
            }
        } catch (Throwable ignored) {
        }
    }
}
