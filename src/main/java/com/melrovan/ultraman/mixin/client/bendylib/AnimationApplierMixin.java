/*
 * Replaces how the player-animation applier poses the torso, and sends its pair-based bend calls
 * to UltramanBendingBridge. Three thread-local slots carry data between hooks within one
 * updatePart call. The head hook records the part name and, for the torso, a rotation and a
 * position transform. The setRotation redirect reads them, and the tail hook clears them. Because
 * the slots are per thread, calls running on different threads never see each other's values.
 */
package com.melrovan.ultraman.mixin.client.bendylib;

import com.melrovan.ultraman.client.bendylib.UltramanBendingBridge;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;
import dev.kosmx.playerAnim.impl.animation.IBendHelper;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AnimationApplier.class, remap = false)
public class AnimationApplierMixin {
    private static final ThreadLocal<String> currentPartName = new ThreadLocal<>();
    private static final ThreadLocal<Vec3f> torsoRotFromZero = new ThreadLocal<>();
    private static final ThreadLocal<Vec3f> torsoPosFromZero = new ThreadLocal<>();

    @Inject(method = "updatePart", at = @At("HEAD"), remap = false)
    private void storeTorsoData(String partName, ModelPart part, CallbackInfo ci) {
        // Set for every part, so the setRotation redirect below can tell which part it is
        // positioning.
        currentPartName.set(partName);
        if ("torso".equals(partName)) {
            AnimationApplier self = (AnimationApplier)(Object)this;
            // Both transforms are computed with Vec3f.ZERO as the starting value, not from the
            // part's current values.
            torsoRotFromZero.set(self.get3DTransform(partName, TransformType.ROTATION, Vec3f.ZERO));
            torsoPosFromZero.set(self.get3DTransform(partName, TransformType.POSITION, Vec3f.ZERO));
        }
    }

    @Redirect(
            method = "updatePart",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/geom/ModelPart;setRotation(FFF)V"),
            remap = false)
    private void redirectTorsoRotation(ModelPart part, float x, float y, float z) {
        // For the torso, the caller's x, y and z are ignored. Position and rotation both come from
        // the values stored at the head, which must have run earlier in the same updatePart call.
        if ("torso".equals(currentPartName.get())) {
            Vec3f rot = torsoRotFromZero.get();
            Vec3f pos = torsoPosFromZero.get();
            part.x = pos.getX();
            part.y = pos.getY();
            part.z = pos.getZ();
            part.setRotation(rot.getX(), rot.getY(), rot.getZ());
        } else {
            part.setRotation(x, y, z);
        }
    }

    @Inject(method = "updatePart", at = @At("TAIL"), remap = false)
    private void clearTorsoData(String partName, ModelPart part, CallbackInfo ci) {
        // Clearing all three slots leaves nothing from this call on the thread once updatePart
        // returns.
        currentPartName.remove();
        torsoRotFromZero.remove();
        torsoPosFromZero.remove();
    }

    @Redirect(
            method = "updatePart",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/kosmx/playerAnim/impl/animation/IBendHelper;bend(Lnet/minecraft/client/model/geom/ModelPart;Ldev/kosmx/playerAnim/core/util/Pair;)V"
            ),
            remap = false
    )
    private void redirectBendPair(IBendHelper instance, ModelPart modelPart, Pair<Float, Float> pair) {
        // A null pair resets the part's bend to zero, as BendHelperMixin does.
        if (pair != null) {
            UltramanBendingBridge.bend(modelPart, pair.getLeft(), pair.getRight());
        } else {
            UltramanBendingBridge.bend(modelPart, 0f, 0f);
        }
    }
}
