/*
 * Hands GeckoLib fixed armor-folder paths for the GIG leggings geo model and texture, identical
 * for every GigGutsLeggingsItem since the instance is not consulted, and null for the animation
 * resource, meaning no animation file is named for it.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.GigGutsLeggingsItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GigGutsLeggingsItemModel extends GeoModel<GigGutsLeggingsItem> {

    @Override
    public ResourceLocation getModelResource(GigGutsLeggingsItem armor) {
        return UltramanMod.prefix("geo/armor/gig_guts_leggings.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GigGutsLeggingsItem armor) {
        return UltramanMod.prefix("textures/armor/gig_guts_leggings.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GigGutsLeggingsItem armor) {
        // GIG 盔甲不使用动画，返回 null
        return null;
    }
}
