/*
 * Draws the space pendragon entity through GeckoLib with its model, a shadow of radius 2 and an
 * added flame render layer. While the local player rides and controls it in first-person view,
 * nothing is drawn, so the body does not block the rider's camera.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.SpacePendragonModel;
import com.melrovan.ultraman.client.renderer.layer.SpacePendragonFlameLayer;
import com.melrovan.ultraman.entity.SpacePendragonEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SpacePendragonRenderer extends GeoEntityRenderer<SpacePendragonEntity> {
    public SpacePendragonRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new SpacePendragonModel());
        // A wide shadow radius of 2 blocks suits the large model.
        this.shadowRadius = 2.0f;
        this.addRenderLayer(new SpacePendragonFlameLayer(this));
    }

    @Override
    public void render(SpacePendragonEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Minecraft mc = Minecraft.getInstance();
        // 第一人称骑乘时隐藏自身模型
        if (mc.options.getCameraType().isFirstPerson() && entity.getControllingPassenger() == mc.player) {
            // Returning before super.render also skips the flame layer, because GeckoLib draws
            // added render layers from inside super.render.
            return;
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
