/*
 * Renders the Guts chestplate as an item through GeckoLib's GeoItemRenderer, which draws geometry
 * from the GutsChestplateItemModel given to its constructor.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.GutsChestplateItemModel;
import com.melrovan.ultraman.item.GutsChestplateItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renderer for Guts Chestplate item in inventory/hand
 */
public class GutsChestplateItemRenderer extends GeoItemRenderer<GutsChestplateItem> {
    public GutsChestplateItemRenderer() {
        super(new GutsChestplateItemModel());
    }
}
