/*
 * Renders the leggings as an inventory or held item through GeckoLib's item renderer, with
 * geometry, texture and animation coming from the leggings item model.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.GigGutsLeggingsItemModel;
import com.melrovan.ultraman.item.GigGutsLeggingsItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class GigGutsLeggingsItemRenderer extends GeoItemRenderer<GigGutsLeggingsItem> {
    public GigGutsLeggingsItemRenderer() {
        super(new GigGutsLeggingsItemModel());
    }
}
