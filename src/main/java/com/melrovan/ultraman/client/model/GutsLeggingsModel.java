/*
 * Resolves exactly the same geometry and texture paths as GutsLeggingsItemModel for
 * GutsLeggingsItem, through UltramanMod.prefix. Both asset getters ignore their argument, so the
 * locations are fixed.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.GutsLeggingsItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GutsLeggingsModel extends GeoModel<GutsLeggingsItem> {

    @Override
    public ResourceLocation getModelResource(GutsLeggingsItem animatable) {
        return UltramanMod.prefix("geo/armor/guts_leggings.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GutsLeggingsItem animatable) {
        return UltramanMod.prefix("textures/armor/guts_leggings.png");
    }

    /**
     * Returns null, so no animation resource is attached to this model.
     */
    @Override
    public ResourceLocation getAnimationResource(GutsLeggingsItem animatable) {
        return null;
    }
}
