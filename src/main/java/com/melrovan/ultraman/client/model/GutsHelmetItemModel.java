/*
 * Returns fixed armor-folder paths for the GUTS helmet geo model and texture through the mod's
 * prefix helper, regardless of which GutsHelmetItem is passed, and null for the animation
 * resource, so none is supplied.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.GutsHelmetItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GutsHelmetItemModel extends GeoModel<GutsHelmetItem> {

    @Override
    public ResourceLocation getModelResource(GutsHelmetItem armor) {
        return UltramanMod.prefix("geo/armor/guts_helmet.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GutsHelmetItem armor) {
        return UltramanMod.prefix("textures/armor/guts_helmet.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GutsHelmetItem armor) {
        // GUTS 盔甲不使用动画，返回 null
        return null;
    }
}
