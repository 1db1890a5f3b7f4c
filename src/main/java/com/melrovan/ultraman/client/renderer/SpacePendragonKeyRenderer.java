/*
 * Renders the handheld Space Pendragon key item with its GeckoLib model at a scale of 1.0.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.SpacePendragonKeyModel;
import com.melrovan.ultraman.item.SpacePendragonKeyItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * 宇宙追击号角手持物品渲染器
 */
public class SpacePendragonKeyRenderer extends GeoItemRenderer<SpacePendragonKeyItem> {
    
    public SpacePendragonKeyRenderer() {
        super(new SpacePendragonKeyModel());
        // 设置渲染缩放比例
        this.withScale(1.0f);
    }
}
