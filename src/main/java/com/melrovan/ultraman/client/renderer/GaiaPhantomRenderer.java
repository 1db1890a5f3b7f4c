/*
 * Draws the phantom entity at four times scale in three passes: a half-alpha white translucent
 * base, a full-bright red overlay whose alpha breathes with entity age, and a render layer that
 * adds eye and color-timer glow textures when those resources exist. The red pass and the glow
 * layer call actuallyRender with isReRender true. That call keeps the given color and skips the
 * red branch, so the nested calls do not start another red pass.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.model.GaiaPhantomModel;
import com.melrovan.ultraman.entity.special.GaiaPhantomEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Gaia Phantom Renderer
 */
public class GaiaPhantomRenderer extends GeoEntityRenderer<GaiaPhantomEntity> {
    
    public GaiaPhantomRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new GaiaPhantomModel());
        // Height and width are both 4, so the model is drawn four times its modelled size.
        this.scaleHeight = 4f;
        this.scaleWidth = 4f;
        this.addRenderLayer(new GaiaPhantomGlowLayer(this));
    }
    
    /**
     * Override getRenderType to use translucent rendering for transparency.
     * Use translucent render type
     */
    @Override
    public RenderType getRenderType(GaiaPhantomEntity animatable, net.minecraft.resources.ResourceLocation texture, net.minecraft.client.renderer.MultiBufferSource bufferSource, float partialTick) {
        // Use translucent render type to support alpha transparency.
        return RenderType.entityTranslucent(texture);
    }
    
    /**
     * Override getPackedOverlay to provide overlay value (no overlay).
     */
    @Override
    public int getPackedOverlay(GaiaPhantomEntity animatable, float u, float partialTick) {
        // No overlay is applied, so the usual hurt-flash tint from the overlay texture does not
        // show on the phantom.
        return OverlayTexture.NO_OVERLAY;
    }
    
    /**
     * Override actuallyRender to render white transparent inner and red-tinted outer shell.
     * 白色半透明内胆 + 红色外壳
     */
    @Override
    public void actuallyRender(PoseStack poseStack, GaiaPhantomEntity animatable, BakedGeoModel model, RenderType renderType, net.minecraft.client.renderer.MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int color) {
        // ARGB: Alpha=0x80, RGB=0xFFFFFF -> 0x80FFFFFF
        int translucentColor = isReRender ? color : 0x80FFFFFF;
        
        // Render base layer first (white translucent inner).
        super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, translucentColor);
        
        if (!isReRender) {
            // (tickCount + partialTick) / 15 fed to sin and mapped into 0..1; a full cycle takes
            // about 2π × 15 ≈ 94 ticks.
            float breathe = (float) (Math.sin((animatable.tickCount / 15.0D) + (partialTick / 15.0D)) * 0.5D + 0.5D);
            // Alpha ranges from 40 to 100; for example breathe 0.5 gives 70.
            int redAlpha = (int) (40 + breathe * 60);
            // The RGB part is 0xFF3232; with alpha 70 (0x46) the result is 0x46FF3232.
            int redColor = (redAlpha << 24) | 0xFF0000 | 0x3200 | 0x32;
            ResourceLocation texture = getTextureLocation(animatable);
            RenderType redGlowType = RenderType.entityTranslucent(texture);
            VertexConsumer redBuffer = bufferSource.getBuffer(redGlowType);
            // Passing isReRender true keeps redColor unchanged and stops this nested call from
            // entering the red branch again. FULL_BRIGHT keeps the tint from dimming in the dark.
            super.actuallyRender(poseStack, animatable, model, redGlowType, bufferSource, redBuffer, true, partialTick, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, redColor);
        }
    }
    
    /**
     * Gaia Phantom Glow Layer
     * Renders the eye and color timer glow textures.
     */
    private static class GaiaPhantomGlowLayer extends GeoRenderLayer<GaiaPhantomEntity> {
        /**
         * When either texture is missing from the resource manager, its pass is skipped each frame
         * rather than failing.
         */
        private static final ResourceLocation EYE_TEXTURE = UltramanMod.prefix(
                "textures/glow/ultraman_gaia/v1/ultraman_gaia_v1_eye.png");
        private static final ResourceLocation COLORTIMER_TEXTURE = UltramanMod.prefix(
                "textures/glow/ultraman_gaia/v1/ultraman_gaia_v1_colortimer.png");
        
        public GaiaPhantomGlowLayer(GeoRenderer<GaiaPhantomEntity> entityRenderer) {
            super(entityRenderer);
        }
        
        @Override
        public void render(PoseStack poseStack, GaiaPhantomEntity animatable, BakedGeoModel bakedModel, 
                          RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, 
                          float partialTick, int packedLight, int packedOverlay) {
            // Render eye glow
            if (Minecraft.getInstance().getResourceManager().getResource(EYE_TEXTURE).isPresent()) {
                RenderType eyeGlowType = UltramanRenderTypes.ultraGlowAdditive(EYE_TEXTURE);
                VertexConsumer eyeBuffer = bufferSource.getBuffer(eyeGlowType);
                
                // Use fully bright light and white color for glow effect
                getRenderer().actuallyRender(
                    poseStack, animatable, bakedModel, eyeGlowType, 
                    bufferSource, eyeBuffer, true, partialTick, 
                    LightTexture.FULL_BRIGHT, // 完全明亮
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 
                    0xFFFFFFFF // 纯白色
                );
            }
            
            // Render color timer glow
            if (Minecraft.getInstance().getResourceManager().getResource(COLORTIMER_TEXTURE).isPresent()) {
                RenderType colortimerGlowType = UltramanRenderTypes.ultraGlowAdditive(COLORTIMER_TEXTURE);
                VertexConsumer colortimerBuffer = bufferSource.getBuffer(colortimerGlowType);
                
                // Same pass as the eye glow, with its own render type and buffer for the color
                // timer texture.
                getRenderer().actuallyRender(
                    poseStack, animatable, bakedModel, colortimerGlowType, 
                    bufferSource, colortimerBuffer, true, partialTick, 
                    LightTexture.FULL_BRIGHT,
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 
                    0xFFFFFFFF
                );
            }
        }
    }
}
