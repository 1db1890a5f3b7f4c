/*
 * Replaces the client sky colour with a fixed vector in two mod dimensions: green in the Land of
 * Light and red in the Quantum Realm. The hook runs before getSkyColor and ignores both the
 * position and the partial tick. Any other dimension falls through to vanilla.
 */
package com.melrovan.ultraman.mixin.client;

import com.melrovan.ultraman.registry.ModDimensions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientLevel.class)
public class LandOfLightSkyMixin {

    /**
     * The components are red, green and blue in the range 0 to 1, and the same shared instance is
     * returned on every call.
     */
    private static final Vec3 LAND_OF_LIGHT_SKY_COLOR = new Vec3(0.2, 0.8, 0.3); // Green sky
    private static final Vec3 QUANTUM_REALM_SKY_COLOR = new Vec3(0.8, 0.1, 0.1); // Red sky

    @Inject(method = "getSkyColor", at = @At("HEAD"), cancellable = true)
    private void ultraman_getSkyColor(Vec3 pos, float partialTick, CallbackInfoReturnable<Vec3> cir) {
        ClientLevel level = (ClientLevel) (Object) this;
        if (level.dimension() == ModDimensions.LAND_OF_LIGHT_LEVEL) {
            cir.setReturnValue(LAND_OF_LIGHT_SKY_COLOR);
        } else if (level.dimension() == ModDimensions.QUANTUM_REALM_LEVEL) {
            cir.setReturnValue(QUANTUM_REALM_SKY_COLOR);
        }
    }
}
