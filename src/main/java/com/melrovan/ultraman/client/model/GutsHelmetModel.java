/*
 * Builds the GUTS helmet geo model and texture locations directly in the ultraman_mod namespace
 * with fromNamespaceAndPath, identical for every GutsHelmetItem, and returns null as the animation
 * resource, so no animation file is given.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.item.GutsHelmetItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GutsHelmetModel extends GeoModel<GutsHelmetItem> {

    @Override
    public ResourceLocation getModelResource(GutsHelmetItem armor) {
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "geo/armor/guts_helmet.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GutsHelmetItem armor) {
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/armor/guts_helmet.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GutsHelmetItem armor) {
        // 不提供动画
        return null;
    }
}
