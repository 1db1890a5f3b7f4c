/*
 * GeckoLib item renderer for the GigGuts helmet item, built on a new GigGutsHelmetItemModel for
 * each renderer.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.GigGutsHelmetItemModel;
import com.melrovan.ultraman.item.GigGutsHelmetItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class GigGutsHelmetItemRenderer extends GeoItemRenderer<GigGutsHelmetItem> {

    public GigGutsHelmetItemRenderer() {
        super(new GigGutsHelmetItemModel());
    }
}
