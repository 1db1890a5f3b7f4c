/*
 * Renders the handheld science console item with its GeckoLib model at default settings.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.ScienceConsoleItemModel;
import com.melrovan.ultraman.item.ScienceConsoleItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * 科学特捜队终端手持物品渲染器
 */
public class ScienceConsoleItemRenderer extends GeoItemRenderer<ScienceConsoleItem> {
    
    public ScienceConsoleItemRenderer() {
        super(new ScienceConsoleItemModel());
    }
}
