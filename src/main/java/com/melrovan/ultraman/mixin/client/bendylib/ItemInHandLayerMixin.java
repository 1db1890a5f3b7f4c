/*
 * Tilts a held item so it follows a bent arm. Just before the first PoseStack rotation in
 * renderArmWithItem, it finds the arm holding the item on the parent model. If that arm's first
 * cuboid has a BendableCuboid as its active mutator, it reads the bend and bend axis from it. It
 * then applies the same rotation to the pose stack about a pivot 0.25 units up.
 */
package com.melrovan.ultraman.mixin.client.bendylib;

import com.melrovan.ultraman.client.bendylib.ModelPartAccessor;
import com.melrovan.ultraman.client.bendylib.impl.BendableCuboid;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ItemInHandLayer.class, priority = 3000)
public abstract class ItemInHandLayerMixin<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    /**
     * Present only so the class compiles against RenderLayer's constructor.
     */
    public ItemInHandLayerMixin(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Inject(
            method = "renderArmWithItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/PoseStack;mulPose(Lorg/joml/Quaternionf;)V",
                    ordinal = 0
            )
    )
    private void applyBendToItem(LivingEntity livingEntity, ItemStack stack, ItemDisplayContext itemDisplayContext, HumanoidArm arm, PoseStack matrices, MultiBufferSource vertexConsumers, int light, CallbackInfo ci) {
        M model = this.getParentModel();
        // Non-humanoid parent models have no arm parts, so their items are rendered unchanged.
        if (model instanceof HumanoidModel<?> humanoid) {
            ModelPart armPart = (arm == HumanoidArm.LEFT) ? humanoid.leftArm : humanoid.rightArm;
            
            ModelPartAccessor.optionalGetCuboid(armPart, 0).ifPresent(cuboid -> {
                if (cuboid.getActiveMutator() != null) {
                    Object mutatorData = cuboid.getActiveMutator().getB();
                    if (mutatorData instanceof BendableCuboid bendable) {
                        float bend = bendable.getBend();
                        float axis = bendable.getBendAxis();
                        
                        // Bends of 0.001 radians or less count as straight and change nothing.
                        if (Math.abs(bend) > 0.001f) {
                            float offset = 0.25f;
                            // Translating up, rotating and translating back turns the item about
                            // the point 0.25 units up, instead of about the current origin.
                            matrices.translate(0, offset, 0);
                            
                            // The rotation axis lies in the horizontal plane at angle -axis. Axis
                            // 0 gives (1, 0, 0), a tilt about X; axis π/2 gives (0, 0, -1) up to
                            // rounding, a tilt about negative Z.
                            Vector3f axisVec = new Vector3f((float)Math.cos(-axis), 0, (float)Math.sin(-axis));
                            matrices.mulPose(new Quaternionf().rotateAxis(bend, axisVec));
                            
                            matrices.translate(0, -offset, 0);
                        }
                    }
                }
            });
        }
    }
}
