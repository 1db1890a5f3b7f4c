/*
 * Builds the GIG helmet geo model and texture locations directly in the ultraman_mod namespace
 * with fromNamespaceAndPath, the same for every GigGutsHelmetItem, and returns null as the
 * animation resource, so GeckoLib is given no animation file here.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.item.GigGutsHelmetItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GigGutsHelmetModel extends GeoModel<GigGutsHelmetItem> {

    @Override
    public ResourceLocation getModelResource(GigGutsHelmetItem armor) {
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "geo/armor/gig_guts_helmet.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GigGutsHelmetItem armor) {
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/armor/gig_guts_helmet.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GigGutsHelmetItem armor) {
        // 不提供动画
        return null;
    }
}
