/*
 * GeckoLib armor renderer for the GigGuts helmet, using GigGutsHelmetModel with the default armor
 * rendering unchanged.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.GigGutsHelmetModel;
import com.melrovan.ultraman.item.GigGutsHelmetItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class GigGutsHelmetRenderer extends GeoArmorRenderer<GigGutsHelmetItem> {

    public GigGutsHelmetRenderer() {
        super(new GigGutsHelmetModel());
    }
}
