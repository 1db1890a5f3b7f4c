/*
 * Supplies GeckoLib with the Space Pendragon geometry, texture and animation for
 * SpacePendragonEntity. The item argument is never read, so all entities share these files.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.entity.SpacePendragonEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SpacePendragonModel extends GeoModel<SpacePendragonEntity> {

    /**
     * The namespace is written out as "ultraman_mod" with ResourceLocation.fromNamespaceAndPath
     * rather than taken from UltramanMod.prefix, so changing the namespace elsewhere would not
     * change these three locations.
     */
    @Override
    public ResourceLocation getModelResource(SpacePendragonEntity object) {
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod"
            ,"geo/entity/space_pendragon/space_pendragon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SpacePendragonEntity object) {
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod"
            ,"textures/entity/space_pendragon/space_pendragon.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SpacePendragonEntity object) {
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod"
            ,"animations/entity/space_pendragon/space_pendragon.animation.json");
    }
}
