/*
 * Draws the player's held items on the Ultraman model. For each hand it finds the matching bone in
 * the baked model, moves the pose stack to that bone, shrinks by 0.8 and hands the stack to the
 * vanilla item renderer with that hand's third-person display context. The main hand is drawn
 * before the off hand, and an empty stack or missing bone skips only that hand.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.entity.UltramanEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

/**
 * 奥特曼手持物品渲染层
 * 在手部骨骼位置渲染玩家手中的物品
 */
public class UltramanItemLayer extends GeoRenderLayer<UltramanEntity> {
    
    /**
     * Taken once from the client instance when the layer is built and reused for every frame.
     */
    private final ItemRenderer itemRenderer;
    
    public UltramanItemLayer(GeoRenderer<UltramanEntity> entityRenderer) {
        super(entityRenderer);
        this.itemRenderer = Minecraft.getInstance().getItemRenderer();
    }
    
    /**
     * The main hand always goes to the RightHand bone and the off hand to LeftHand; each uses the
     * third-person display context of its own hand.
     */
    @Override
    public void render(PoseStack poseStack, UltramanEntity animatable, BakedGeoModel bakedModel, 
                      RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, 
                      float partialTick, int packedLight, int packedOverlay) {

        // 渲染主手物品 (RightHand)
        renderItem(poseStack, animatable, bakedModel, bufferSource, partialTick, 
                   packedLight, "RightHand", animatable.getMainHandItem());
        
        // 渲染副手物品 (LeftHand)
        renderItem(poseStack, animatable, bakedModel, bufferSource, partialTick, 
                   packedLight, "LeftHand", animatable.getOffhandItem());
    }
    
    /**
     * 渲染一个手部的物品
     */
    private void renderItem(PoseStack poseStack, UltramanEntity animatable, BakedGeoModel bakedModel,
                           MultiBufferSource bufferSource, float partialTick, int packedLight,
                           String boneName, ItemStack itemStack) {
        
        if (itemStack.isEmpty()) {
            return;
        }
        
        // 查找对应的骨骼
        GeoBone bone = bakedModel.getBone(boneName).orElse(null);
        // Bone names must match the model exactly; a missing bone returns before the push, so the
        // pose stack stays balanced.
        if (bone == null) {
            return;
        }
        
        // The push and pop keep the bone transform and scale from carrying into the other hand or
        // later layers.
        poseStack.pushPose();
        
        // 将变换矩阵移动到骨骼位置
        RenderUtil.translateMatrixToBone(poseStack, bone);
        
        poseStack.translate(0.0, 0.0, 0.0); // 物品在手中的位置
        poseStack.mulPose(Axis.XP.rotationDegrees(0.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(0.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(0.0F));
        
        // 缩放物品 (可选)
        float scale = 0.8F; // 稍微缩小一点
        // Applied after the bone transform, so the item shrinks relative to the bone before the
        // display context adds its own transform.
        poseStack.scale(scale, scale, scale);
        
        // 渲染物品
        boolean leftHand = "LeftHand".equals(boneName);
        // Packed light comes from the model's light so the item matches its surroundings; the
        // final 0 is the seed argument.
        itemRenderer.renderStatic(
                animatable,
                itemStack,
                leftHand ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                leftHand,
                poseStack,
                bufferSource,
                animatable.level(),
                packedLight,
                OverlayTexture.NO_OVERLAY,
                0
        );
        
        poseStack.popPose();
    }
}
