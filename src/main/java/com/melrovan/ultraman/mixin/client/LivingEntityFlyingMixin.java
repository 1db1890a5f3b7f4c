/*
 * Makes isFallFlying report true for remote players whom ClientUltramanRenderer reports as flying.
 * The local player and all non-player entities keep the vanilla result.
 */
package com.melrovan.ultraman.mixin.client;

import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public class LivingEntityFlyingMixin {

    @Inject(method = "isFallFlying", at = @At("HEAD"), cancellable = true)
    private void ultramanmod$overrideFallFlying(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof Player player) {
            Minecraft mc = Minecraft.getInstance();
            // With no client level or local player loaded there is nothing to compare against, so
            // vanilla runs.
            if (mc.level == null || mc.player == null) return;
            // Players are matched by entity id rather than by reference, and the local player's
            // own flight state is left to vanilla.
            if (player.getId() == mc.player.getId()) {
                // Local player keeps vanilla behaviour
            } else {
                // For other players, force true if they are flying
                if (ClientUltramanRenderer.isPlayerFlying(player)) {
                    cir.setReturnValue(true);
                }
            }
        }
    }
}
