/*
 * Renders the handheld Space Pendragon item with its GeckoLib model shrunk to 0.15 scale.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.SpacePendragonItemModel;
import com.melrovan.ultraman.item.SpacePendragonItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * 宇宙追击龙手持物品渲染器
 */
public class SpacePendragonItemRenderer extends GeoItemRenderer<SpacePendragonItem> {
    
    public SpacePendragonItemRenderer() {
        super(new SpacePendragonItemModel());
        // 设置渲染缩放比例，使手持物品大小合适
        this.withScale(0.15f);
    }
}
