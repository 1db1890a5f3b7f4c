/*
 * Draws the slugger projectile on the client by rendering an item model instead of an entity
 * model. Each frame it pushes a pose, scales by 8 when the owning player is transformed at full
 * scale, spins the item about the vertical axis, tips it onto its side, and picks one of two item
 * stacks from the owner's type string. It then renders the stack in the ground display context and
 * pops the pose before the base renderer runs.
 */
package com.melrovan.ultraman.entity.projectile;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * SlugGer飞行弹渲染器
 *
 * 动画效果:
 * 1. 飞行时持续绕Y轴旋转
 * 2. 简单的基础渲染，无复杂粒子特效
 */
public class EyeSluggerRenderer extends EntityRenderer<EyeSluggerProjectile> {
    /**
     * Taken from the provider context; render draws the slugger through it rather than through an
     * entity model.
     */
    private final ItemRenderer itemRenderer;

    public EyeSluggerRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
        this.itemRenderer = pContext.getItemRenderer();
        this.shadowRadius = 0.3f;
    }

    @Override
    public void render(EyeSluggerProjectile entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();

        // Scale stays 1 for non-player owners, missing energy data, untransformed players and
        // transformed players not at full scale.
        float scale = 1.0f;
        if (entity.getOwner() instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed() && data.isFullScale()) {
                scale = 8.0f;
            }
        }

        poseStack.scale(scale, scale, scale);

        // partialTicks runs from 0 to 1 between ticks, so the angle advances up to 80 degrees
        // within a tick; a stored angle of 160 at partialTicks 0.5 gives 200.
        float rotation = entity.getRotationAngle() + partialTicks * 80.0f;

        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        // Pose operations apply to the model in reverse order, so the item is first laid on its
        // side about Z and then spun about Y.
        poseStack.mulPose(Axis.ZP.rotationDegrees(90.0f));

        ItemStack sluggerStack;
        if (entity.getOwner() instanceof Player ownerPlayer) {
            UltramanEnergyData ownerData = UltramanEnergyData.getData(ownerPlayer);
            String ultramanType = ownerData != null ? ownerData.getUltramanType() : null;

            // A substring test, so any type string containing "ultraman_max" picks the max
            // variant; a null type falls back to the plain slugger.
            if (ultramanType != null && ultramanType.contains("ultraman_max")) {
                sluggerStack = new ItemStack(ModItems.MAX_EYE_SLUGGER.get());
            } else {
                sluggerStack = new ItemStack(ModItems.EYE_SLUGGER.get());
            }
        } else {
            sluggerStack = new ItemStack(ModItems.EYE_SLUGGER.get());
        }

        // The entity id is passed as the item-model seed, giving each projectile a fixed seed
        // across frames.
        itemRenderer.renderStatic(
            sluggerStack,
            ItemDisplayContext.GROUND,
            packedLight,
            OverlayTexture.NO_OVERLAY,
            poseStack,
            bufferSource,
            entity.level(),
            entity.getId()
        );

        // Popped before super.render so the scale and rotations do not reach whatever the base
        // renderer draws.
        poseStack.popPose();

        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(EyeSluggerProjectile entity) {
        return UltramanMod.prefix("textures/items/eye_slugger.png");
    }
}
