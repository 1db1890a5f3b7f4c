/*
 * GeckoLib item renderer for the GigGuts chestplate item, built on a new
 * GigGutsChestplateItemModel for each renderer.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.GigGutsChestplateItemModel;
import com.melrovan.ultraman.item.GigGutsChestplateItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class GigGutsChestplateItemRenderer extends GeoItemRenderer<GigGutsChestplateItem> {

    public GigGutsChestplateItemRenderer() {
        super(new GigGutsChestplateItemModel());
    }
}
