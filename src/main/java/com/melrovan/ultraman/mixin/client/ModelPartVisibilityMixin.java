package com.melrovan.ultraman.mixin.client;

import com.melrovan.ultraman.client.interfaces.ModelPartVisibilityInterface;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives every ModelPart the mod's own visibility flag, kept apart from vanilla's visible field so
 * hiding parts for the Ultraman model never fights the vanilla pose code.
 */
@Mixin(ModelPart.class)
public class ModelPartVisibilityMixin implements ModelPartVisibilityInterface {
    @Unique
    private boolean ultramanmod$visible = true;

    @Override
    public void ultramanmod$setVisible(boolean visible) {
        this.ultramanmod$visible = visible;
    }

    @Override
    public boolean ultramanmod$getVisible() {
        return this.ultramanmod$visible;
    }

    /**
     * A hidden part draws nothing, its children included.
     */
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V",
            at = @At("HEAD"), cancellable = true)
    private void ultramanmod$skipHidden(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                                        int color, CallbackInfo ci) {
        if (!this.ultramanmod$visible) {
            ci.cancel();
        }
    }
}
