/*
 * Renders the GeckoLib-modelled entity through a translucent render type so that texture alpha is
 * honoured, and casts a large shadow. It draws nothing while the local player is the controlling
 * passenger and the camera is in first person. In every other case it hands off to the standard
 * GeckoLib render path.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.PlasmaType100Model;
import com.melrovan.ultraman.entity.PlasmaType100Entity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class PlasmaType100Renderer extends GeoEntityRenderer<PlasmaType100Entity> {

    public PlasmaType100Renderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new PlasmaType100Model());
        // The shadow radius is 1.5 blocks.
        this.shadowRadius = 1.5f;
    }
    
    @Override
    public RenderType getRenderType(PlasmaType100Entity animatable,
                                    ResourceLocation texture,
                                    MultiBufferSource bufferSource,
                                    float partialTick) {
        // 使用半透明渲染类型，支持alpha通道
        return RenderType.entityTranslucent(texture);
    }
    
    @Override
    public void render(PlasmaType100Entity entity, float entityYaw, float partialTick,
                       PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // 只在第一人称且由本地玩家驾驶时隐藏；第三人称正常渲染
        Minecraft mc = Minecraft.getInstance();
        // Both conditions must hold to skip drawing. Other passengers, other viewers, and the
        // controlling player in third person all still see the model.
        if (mc.options.getCameraType().isFirstPerson() && entity.getControllingPassenger() == mc.player) {
            return;
        }
        // Rendering otherwise goes entirely through the GeckoLib parent.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
