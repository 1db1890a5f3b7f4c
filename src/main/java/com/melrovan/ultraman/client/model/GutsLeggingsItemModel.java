/*
 * Gives GeckoLib the geometry and texture for GutsLeggingsItem from paths under geo/armor and
 * textures/armor, each resolved through UltramanMod.prefix. The argument is never read, so the
 * result is the same for every instance.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.GutsLeggingsItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GutsLeggingsItemModel extends GeoModel<GutsLeggingsItem> {

    @Override
    public ResourceLocation getModelResource(GutsLeggingsItem animatable) {
        return UltramanMod.prefix("geo/armor/guts_leggings.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GutsLeggingsItem animatable) {
        return UltramanMod.prefix("textures/armor/guts_leggings.png");
    }

    /**
     * Null means this model names no animation file.
     */
    @Override
    public ResourceLocation getAnimationResource(GutsLeggingsItem animatable) {
        return null;
    }
}
