/*
 * Maps PlasmaType100Entity to GeckoLib geometry, texture and animation in the
 * entity/plasma_type_100 folders of the ultraman_mod namespace. PlasmaType100ItemModel returns
 * identical paths, so a renamed file must be updated in both models to keep item and entity
 * matching.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.entity.PlasmaType100Entity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class PlasmaType100Model extends GeoModel<PlasmaType100Entity> {

    @Override
    public ResourceLocation getModelResource(PlasmaType100Entity animatable) {
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "geo/entity/plasma_type_100/plasma_type_100.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlasmaType100Entity animatable) {
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/entity/plasma_type_100/plasma_type_100.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlasmaType100Entity animatable) {
        // Every entity instance gets the same file, since the argument is unused.
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "animations/entity/plasma_type_100/plasma_type_100.animation.json");
    }
}
