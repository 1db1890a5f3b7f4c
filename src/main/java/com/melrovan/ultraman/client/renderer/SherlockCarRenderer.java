/*
 * Renders the Sherlock car entity with its GeckoLib model and a translucent entity render type.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.SherlockCarModel;
import com.melrovan.ultraman.entity.SherlockCarEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * 福尔摩斯车实体渲染器
 */
public class SherlockCarRenderer extends GeoEntityRenderer<SherlockCarEntity> {
    
    public SherlockCarRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new SherlockCarModel());
    }
    
    /**
     * Each frame uses entityTranslucent for the model's texture, regardless of the bufferSource or
     * partialTick.
     */
    @Override
    public RenderType getRenderType(SherlockCarEntity animatable, ResourceLocation texture,
                                  @Nullable MultiBufferSource bufferSource, float partialTick) {
        // 使用透明实体渲染类型
        return RenderType.entityTranslucent(texture);
    }
}
