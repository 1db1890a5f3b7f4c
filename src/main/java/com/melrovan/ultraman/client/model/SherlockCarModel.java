/*
 * Gives GeckoLib the geometry, texture and animation for SherlockCarEntity, each path run through
 * UltramanMod.prefix and fixed whatever entity is passed, matching SherlockCarItemModel's paths.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.SherlockCarEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SherlockCarModel extends GeoModel<SherlockCarEntity> {
    @Override
    public ResourceLocation getModelResource(SherlockCarEntity object) {
        return UltramanMod.prefix("geo/entity/sherlockcar/sherlockcar.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SherlockCarEntity object) {
        return UltramanMod.prefix("textures/entity/sherlockcar/sherlockcar.png");
    }

    /**
     * Same animation file as the item model; renaming it means updating both classes.
     */
    @Override
    public ResourceLocation getAnimationResource(SherlockCarEntity object) {
        return UltramanMod.prefix("animations/entity/sherlockcar/sherlockcar.animation.json");
    }
}
