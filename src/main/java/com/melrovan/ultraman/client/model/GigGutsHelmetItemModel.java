/*
 * Returns the GIG helmet geo model and texture from the armor folders via the mod's prefix helper
 * for any GigGutsHelmetItem, ignoring the instance, and null for the animation resource, so no
 * animation file is supplied for it.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.GigGutsHelmetItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GigGutsHelmetItemModel extends GeoModel<GigGutsHelmetItem> {

    @Override
    public ResourceLocation getModelResource(GigGutsHelmetItem armor) {
        return UltramanMod.prefix("geo/armor/gig_guts_helmet.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GigGutsHelmetItem armor) {
        return UltramanMod.prefix("textures/armor/gig_guts_helmet.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GigGutsHelmetItem armor) {
        // GIG 盔甲不使用动画，返回 null
        return null;
    }
}
