/*
 * Supplies GeckoLib with the geometry, texture and animation locations for GutsHyperItem, each
 * built directly in the ultraman_mod namespace. Every getter ignores its argument, so all
 * instances render from the same three files.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.item.GutsHyperItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GutsHyperItemModel extends GeoModel<GutsHyperItem> {

    @Override
    public ResourceLocation getModelResource(GutsHyperItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "geo/items/guts_hyper.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GutsHyperItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/items/guts_hyper.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GutsHyperItem animatable) {
        // Returns a real path, empty.animation.json, rather than null, so an animation resource is
        // always named.
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "animations/items/empty.animation.json");
    }
}
