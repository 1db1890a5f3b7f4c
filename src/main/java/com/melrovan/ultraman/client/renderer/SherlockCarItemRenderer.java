/*
 * Renders the handheld Sherlock car item at 0.3 scale with its GeckoLib model and draws its
 * texture with a translucent entity render type.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.SherlockCarItemModel;
import com.melrovan.ultraman.item.SherlockCarItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * 福尔摩斯车手持物品渲染器
 */
public class SherlockCarItemRenderer extends GeoItemRenderer<SherlockCarItem> {
    
    public SherlockCarItemRenderer() {
        super(new SherlockCarItemModel());
        // 设置渲染缩放比例，使手持物品大小合适
        this.withScale(0.3f);
    }
    
    /**
     * Every item render of this car goes through entityTranslucent for the given texture, which
     * lets texture alpha show through.
     */
    @Override
    public RenderType getRenderType(SherlockCarItem animatable, ResourceLocation texture,
                                  @Nullable MultiBufferSource bufferSource, float partialTick) {
        // 使用透明实体渲染类型
        return RenderType.entityTranslucent(texture);
    }
}
