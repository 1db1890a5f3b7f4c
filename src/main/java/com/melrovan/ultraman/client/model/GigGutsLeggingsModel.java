/*
 * Resolves any GigGutsLeggingsItem to the GIG leggings geo model and texture in the armor folders
 * through the mod's prefix helper; the animation resource is null, so this model supplies no
 * animation file.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.GigGutsLeggingsItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GigGutsLeggingsModel extends GeoModel<GigGutsLeggingsItem> {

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
        return null;
    }
}
