/*
 * Maps SherlockCarItem to the Sherlock car geometry, texture and animation under the entity
 * folders through UltramanMod.prefix. The item therefore renders with the same files as the entity
 * model, SherlockCarModel.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.SherlockCarItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SherlockCarItemModel extends GeoModel<SherlockCarItem> {

    @Override
    public ResourceLocation getModelResource(SherlockCarItem object) {
        return UltramanMod.prefix("geo/entity/sherlockcar/sherlockcar.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SherlockCarItem object) {
        return UltramanMod.prefix("textures/entity/sherlockcar/sherlockcar.png");
    }

    /**
     * The animation path matches the entity's, so a change to the car animation file reaches both
     * the item and the entity.
     */
    @Override
    public ResourceLocation getAnimationResource(SherlockCarItem object) {
        return UltramanMod.prefix("animations/entity/sherlockcar/sherlockcar.animation.json");
    }
}
