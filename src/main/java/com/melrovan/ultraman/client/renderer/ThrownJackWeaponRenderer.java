/*
 * Draws a thrown Jack weapon entity by rendering its item stack in the world instead of an entity
 * model. Each frame it scales by the entity's render scale, turns to the interpolated yaw and
 * pitch, adds the enchantment glint when the entity reports foil, and renders the stack in the
 * ground display context. The pose is pushed and popped around these steps so the transforms do
 * not leak into super.render, which runs last.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.projectile.ThrownJackWeaponEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * 杰克投掷武器渲染器（矛或十字斩）
 * 按飞行朝向绘制武器物品，大小跟随投掷者的渲染大小。
 */
public class ThrownJackWeaponRenderer extends EntityRenderer<ThrownJackWeaponEntity> {
    private final ItemRenderer itemRenderer;

    public ThrownJackWeaponRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
        // No shadow is drawn under the flying weapon.
        this.shadowRadius = 0.0f;
    }

    @Override
    public void render(ThrownJackWeaponEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();

        // The scale is uniform, so applying it before the rotations gives the same result as
        // applying it after.
        float scale = entity.getRenderScale();
        poseStack.scale(scale, scale, scale);

        // 与箭矢相同的朝向：先偏航再俯仰；物品贴图是斜放的，再转 -45 度让尖端朝前
        poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partialTicks, entity.yRotO, entity.getYRot()) - 90.0f));
        // Both angles are lerped from last tick's value by partialTicks, so the weapon turns
        // smoothly between ticks.
        poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.lerp(partialTicks, entity.xRotO, entity.getXRot()) - 45.0f));

        // getWeaponItem 返回的新物品不带附魔，附魔光效按同步的状态补上
        ItemStack weapon = entity.getWeaponItem();
        if (entity.isFoil()) {
            weapon.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }

        // The entity id is passed as the seed for the item model.
        itemRenderer.renderStatic(
                weapon,
                ItemDisplayContext.GROUND,
                packedLight,
                OverlayTexture.NO_OVERLAY,
                poseStack,
                bufferSource,
                entity.level(),
                entity.getId()
        );

        poseStack.popPose();
        // Called after popPose, so anything the base renderer draws uses the unscaled, unrotated
        // pose.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownJackWeaponEntity entity) {
        // 绘制走物品渲染，使用物品自身的模型与纹理；这里只是实体渲染器要求的占位
        return UltramanMod.prefix("textures/item/ultra_lance.png");
    }
}
