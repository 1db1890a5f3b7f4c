/*
 * Adds an emissive pass to the Ultraman model. Each frame it looks up a glow texture from the
 * entity's type and, if one exists, renders the same baked model again through the additive glow
 * render type at full brightness. Nothing is drawn when the entity has no player or neither
 * texture path exists.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.entity.UltramanEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * 奥特曼自发光渲染层
 * 叠加 _glow 纹理实现发光效果
 */
public class UltramanGlowLayer extends GeoRenderLayer<UltramanEntity> {
    
    public UltramanGlowLayer(GeoRenderer<UltramanEntity> entityRenderer) {
        super(entityRenderer);
    }
    
    @Override
    public void render(PoseStack poseStack, UltramanEntity animatable, BakedGeoModel bakedModel, 
                      RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, 
                      float partialTick, int packedLight, int packedOverlay) {
        
        Player player = animatable.getPlayer();
        if (player == null) {
            return;
        }
        
        // 获取发光纹理路径
        ResourceLocation glowTexture = getGlowTexture(animatable);
        if (glowTexture == null) {
            return;
        }
        
        // 使用发光渲染类型（叠加模式）
        RenderType emissiveType = UltramanRenderTypes.ultraGlowAdditive(glowTexture);
        // The buffer is fetched for the additive type and passed along with that type, so the base
        // renderer writes this pass into it rather than into the layer's incoming buffer.
        VertexConsumer emissiveBuffer = bufferSource.getBuffer(emissiveType);
        
        // 设置全亮度，确保发光效果不受世界光照影响
        int fullBright = LightTexture.FULL_BRIGHT;
        
        // 使用原始渲染器渲染发光层，白色颜色参数使纹理显示原始颜色
        getRenderer().actuallyRender(poseStack, animatable, bakedModel, emissiveType, bufferSource, 
                emissiveBuffer, false, partialTick, fullBright, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
    }
    
    /**
     * 获取奥特曼对应的发光纹理
     * 依次尝试两种 _glow 纹理路径，都不存在时返回 null
     */
    private ResourceLocation getGlowTexture(UltramanEntity animatable) {
        // 获取奥特曼类型ID
        String type = animatable.getUltramanType();
        
        // 尝试多种可能的纹理路径
        // 优先级1: textures/entity/ultraman_{type}_glow.png
        ResourceLocation primary = ResourceLocation.fromNamespaceAndPath(
            "ultraman_mod", "textures/entity/ultraman_" + type + "_glow.png");
        
        // For a type "blue" the checks are ultraman_mod:textures/entity/ultraman_blue_glow.png,
        // then ultraman_mod:textures/entity/blue_glow.png. The resource manager is asked on every
        // call, so a type with no glow texture repeats both lookups each frame.
        if (Minecraft.getInstance().getResourceManager().getResource(primary).isPresent()) {
            return primary;
        }
        
        // 优先级2: textures/entity/{type}_glow.png
        ResourceLocation fallback = ResourceLocation.fromNamespaceAndPath(
            "ultraman_mod", "textures/entity/" + type + "_glow.png");
        
        if (Minecraft.getInstance().getResourceManager().getResource(fallback).isPresent()) {
            return fallback;
        }
        
        return null;
    }
}
