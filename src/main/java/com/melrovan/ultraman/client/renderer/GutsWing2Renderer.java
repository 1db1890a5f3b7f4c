/*
 * Draws the second Guts Wing entity with a GeckoLib model, a 1.5-block shadow and translucent
 * blending. The whole model is hidden only while the local player pilots it in first-person view,
 * so the craft does not block the pilot's view.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.GutsWing2Model;
import com.melrovan.ultraman.entity.GutsWing2Entity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GutsWing2Renderer extends GeoEntityRenderer<GutsWing2Entity> {
    
    public GutsWing2Renderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new GutsWing2Model());
        this.shadowRadius = 1.5f;
    }
    
    @Override
    public RenderType getRenderType(GutsWing2Entity animatable, ResourceLocation texture, 
            net.minecraft.client.renderer.MultiBufferSource bufferSource, float partialTick) {
        return RenderType.entityTranslucent(texture);
    }
    
    @Override
    public void render(GutsWing2Entity entity, float entityYaw, float partialTick, 
            PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource bufferSource, int packedLight) {
        Minecraft mc = Minecraft.getInstance();
        // Comparing against mc.player hides the craft only from its own pilot. Other players, and
        // the pilot in third person, still see it.
        if (mc.options.getCameraType().isFirstPerson() && entity.getControllingPassenger() == mc.player) {
            return;
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
