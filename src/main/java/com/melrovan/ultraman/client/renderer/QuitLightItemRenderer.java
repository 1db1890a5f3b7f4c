package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.QuitLightItemModel;
import com.melrovan.ultraman.item.QuitLightItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * 集光器手持物品渲染器
 */
public class QuitLightItemRenderer extends GeoItemRenderer<QuitLightItem> {

    /**
     * Holds no state of its own; all drawing comes from QuitLightItemModel.
     */
    public QuitLightItemRenderer() {
        super(new QuitLightItemModel());
    }
}
