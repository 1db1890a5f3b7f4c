package com.melrovan.ultraman.mixin.client;

import com.melrovan.ultraman.client.ability.MebiusSpinKickHandler;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mebius spin kick: make LivingEntity think it's auto spin attacking (spinning) so the vanilla
 * spin-attack inflation makes the player model visually spin horizontally.
 */
@Mixin(LivingEntity.class)
public class MebiusSpinKickSpinMixin {

    /**
     * Runs at RETURN, so a real riptide spin stays true. Only the ON phase forces true; it never
     * forces false.
     */
    @Inject(method = "isAutoSpinAttack", at = @At("RETURN"), cancellable = true)
    private void ultramanmod$onIsAutoSpinAttack(CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof Player player)) return;
        try {
            // The phase is keyed by UUID, so this applies to local and remote players alike.
            MebiusSpinKickHandler.KickPhase phase = MebiusSpinKickHandler.getPhase(player.getUUID());
            if (phase == MebiusSpinKickHandler.KickPhase.ON) {
                cir.setReturnValue(true);
            }
        } catch (Throwable ignored) {
        }
    }
}
