package com.melrovan.ultraman.mixin;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * SpeedForce mode: prevent entity from being pushed out of blocks.
 * moveTowardsClosestSpace is the method that pushes entities out when inside walls.
 */
@Mixin(Entity.class)
public class SpeedForceEntityMixin {

    /**
     * Prevent moveTowardsClosestSpace from pushing SpeedForce players out of blocks.
     */
    @Inject(method = "moveTowardsClosestSpace", at = @At("HEAD"), cancellable = true)
    protected void ultramanmod$speedForceNoPushOut(double x, double y, double z, CallbackInfo ci) {
        // The double cast is needed because this mixin class is not statically an Entity.
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player player)) return;

        try {
            // Cancelling at HEAD keeps SpeedForce players inside blocks, which pairs with their
            // empty collision shapes. If the lookup throws, vanilla push-out still runs.
            if (UltramanEnergyData.getData(player).isSpeedForceActive()) {
                ci.cancel();
            }
        } catch (Throwable ignored) {
        }
    }
}
