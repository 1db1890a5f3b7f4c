/*
 * Generic GeckoLib item renderer for any Item that also implements IGeoItem, built on a new
 * EasyGeoItemModel for each renderer instance.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.EasyGeoItemModel;
import com.melrovan.ultraman.interfaces.IGeoItem;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Generic Geo Item Renderer
 */
public class EasyGeoItemRenderer<T extends Item & IGeoItem> extends GeoItemRenderer<T> {
    
    public EasyGeoItemRenderer() {
        super(new EasyGeoItemModel<>());
    }
}
