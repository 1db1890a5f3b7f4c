/*
 * Points GeckoLib at the geometry, texture and animation files for QuitLightItem, each run through
 * UltramanMod.prefix and picked without looking at the item argument.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.QuitLightItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class QuitLightItemModel extends GeoModel<QuitLightItem> {
    @Override public ResourceLocation getModelResource(QuitLightItem item)     { return UltramanMod.prefix("geo/items/quit_light.geo.json"); }
    @Override public ResourceLocation getTextureResource(QuitLightItem item)   { return UltramanMod.prefix("textures/item/quit_light.png"); }
    /**
     * Unlike the helmet and armor models, this names an animation file: the empty animation under
     * animations/items rather than null.
     */
    @Override public ResourceLocation getAnimationResource(QuitLightItem item) { return UltramanMod.prefix("animations/items/empty.animation.json"); }
}
