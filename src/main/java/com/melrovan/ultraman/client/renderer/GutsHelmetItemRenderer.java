/*
 * Renders the Guts helmet as an item through GeckoLib's GeoItemRenderer, which draws geometry from
 * the GutsHelmetItemModel given to its constructor.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.GutsHelmetItemModel;
import com.melrovan.ultraman.item.GutsHelmetItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renderer for Guts Helmet item in inventory/hand
 */
public class GutsHelmetItemRenderer extends GeoItemRenderer<GutsHelmetItem> {
    public GutsHelmetItemRenderer() {
        super(new GutsHelmetItemModel());
    }
}
