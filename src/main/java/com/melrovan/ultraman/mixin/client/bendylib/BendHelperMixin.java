/*
 * Overwrites each of BendHelper's four public methods, so every bend and bend-initialisation
 * request, whoever calls it, is handled by UltramanBendingBridge instead of the library's own
 * code.
 */
package com.melrovan.ultraman.mixin.client.bendylib;

import com.melrovan.ultraman.client.bendylib.UltramanBendingBridge;

import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.impl.animation.BendHelper;

import javax.annotation.Nullable;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

@Mixin(BendHelper.class)
public class BendHelperMixin {
    @Overwrite
    public void bend(ModelPart modelPart, float axis, float rotation) {
        UltramanBendingBridge.bend(modelPart, axis, rotation);
    }

    @Overwrite
    public void bend(ModelPart modelPart, @Nullable Pair<Float, Float> pair) {
        // A null pair means no bend: it is forwarded as axis 0 and rotation 0, matching the pair
        // redirect in AnimationApplierMixin.
        if (pair != null) {
            UltramanBendingBridge.bend(modelPart, pair.getLeft(), pair.getRight());
        } else {
            UltramanBendingBridge.bend(modelPart, 0.0f, 0.0f);
        }
    }

    @Overwrite
    public void initBend(ModelPart modelPart, Direction direction) {
        UltramanBendingBridge.initBend(modelPart, direction);
    }

    @Overwrite
    public void initCapeBend(ModelPart modelPart) {
        UltramanBendingBridge.initCapeBend(modelPart);
    }
}
