/*
 * Maps SpacePendragonItem to the Space Pendragon geometry, texture and animation under the entity
 * folders through UltramanMod.prefix, the same file names SpacePendragonModel uses for the entity.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.SpacePendragonItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SpacePendragonItemModel extends GeoModel<SpacePendragonItem> {

    @Override
    public ResourceLocation getModelResource(SpacePendragonItem object) {
        return UltramanMod.prefix("geo/entity/space_pendragon/space_pendragon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SpacePendragonItem object) {
        return UltramanMod.prefix("textures/entity/space_pendragon/space_pendragon.png");
    }

    /**
     * The animation path is the entity's own, so the item plays from the same animation file; the
     * argument is ignored throughout.
     */
    @Override
    public ResourceLocation getAnimationResource(SpacePendragonItem object) {
        return UltramanMod.prefix("animations/entity/space_pendragon/space_pendragon.animation.json");
    }
}
