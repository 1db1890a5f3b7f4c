/*
 * Builds custom render types for the Ultraman model, one per texture, through two memoized
 * factories. Both use the translucent emissive entity shader, no face culling, the lightmap and
 * overlay, and QUADS in the new-entity vertex format with a 256 buffer. They differ only in
 * blending: ordinary translucency for ultraGlow and additive for ultraGlowAdditive. The class
 * extends RenderType to reach its protected shard constants.
 */
package com.melrovan.ultraman.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * 自定义 RenderType 提供器
 * 用于奥特曼模型的渲染
 */
@SuppressWarnings("unused")
public class UltramanRenderTypes extends RenderType {
    private UltramanRenderTypes(String pName, VertexFormat pFormat, VertexFormat.Mode pMode, int pBufferSize, boolean pAffectsCrumbling, boolean pSortOnUpload, Runnable pSetupState, Runnable pClearState) {
        super(pName, pFormat, pMode, pBufferSize, pAffectsCrumbling, pSortOnUpload, pSetupState, pClearState);
    }
    
    /**
     * 自定义纹理渲染类型
     * 使用半透明渲染，支持透明度渐变
     */
    private static final Function<ResourceLocation, RenderType> ULTRA_GLOW = Util.memoize(textureLocation -> {
        // The two false flags turn off blur and mipmapping for the texture.
        RenderType.CompositeState state = RenderType.CompositeState.builder()
                .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                .setTextureState(new RenderStateShard.TextureStateShard(textureLocation, false, false))
                .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                .setCullState(NO_CULL)
                .setLightmapState(LIGHTMAP)
                .setOverlayState(OVERLAY)
                .createCompositeState(false);
        // Sort-on-upload is true so translucent quads are ordered before drawing; every texture
        // shares the name "ultraman_glow".
        return RenderType.create("ultraman_glow", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, true, state);
    });
    
    /**
     * 自定义发光纹理渲染类型 - 用于发光效果
     * 使用叠加（Additive）渲染
     */
    private static final Function<ResourceLocation, RenderType> ULTRA_GLOW_ADDITIVE = Util.memoize(textureLocation -> {
        // Additive blending adds the texture's colour to what is already drawn, so dark texels
        // change little and bright ones brighten the model.
        RenderType.CompositeState state = RenderType.CompositeState.builder()
                .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                .setTextureState(new RenderStateShard.TextureStateShard(textureLocation, false, false))
                .setTransparencyState(ADDITIVE_TRANSPARENCY)
                .setCullState(NO_CULL)
                .setLightmapState(LIGHTMAP)
                .setOverlayState(OVERLAY)
                .createCompositeState(false);
        return RenderType.create("ultraman_glow_additive", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, true, state);
    });

    /**
     * 获取自定义的 RenderType - 支持透明度的奥特曼渲染类型
     * 使用 memoize 缓存，确保相同纹理返回相同的 RenderType 实例
     *
     * @param textureLocation 纹理位置
     * @return 自定义的 RenderType
     */
    public static RenderType ultraGlow(ResourceLocation textureLocation) {
        // Memoized per texture location, so repeat calls get the same RenderType instead of
        // building a new one each frame.
        return ULTRA_GLOW.apply(textureLocation);
    }
    
    /**
     * 获取发光 RenderType - 使用叠加混合
     *
     * @param textureLocation 纹理位置
     * @return 发光 RenderType
     */
    public static RenderType ultraGlowAdditive(ResourceLocation textureLocation) {
        return ULTRA_GLOW_ADDITIVE.apply(textureLocation);
    }
}
