/*
 * Renders the Guts leggings as an item through GeckoLib's GeoItemRenderer, which draws geometry
 * from the GutsLeggingsItemModel given to its constructor.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.GutsLeggingsItemModel;
import com.melrovan.ultraman.item.GutsLeggingsItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renderer for Guts Leggings item in inventory/hand
 */
public class GutsLeggingsItemRenderer extends GeoItemRenderer<GutsLeggingsItem> {
    public GutsLeggingsItemRenderer() {
        super(new GutsLeggingsItemModel());
    }
}
