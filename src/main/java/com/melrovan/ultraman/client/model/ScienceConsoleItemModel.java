/*
 * Points GeckoLib at the science console geometry, texture and animation for ScienceConsoleItem,
 * with every path built through UltramanMod.prefix and chosen without reading the object passed
 * in.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.ScienceConsoleItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ScienceConsoleItemModel extends GeoModel<ScienceConsoleItem> {

    @Override
    public ResourceLocation getModelResource(ScienceConsoleItem object) {
        return UltramanMod.prefix("geo/items/science_console.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScienceConsoleItem object) {
        // The texture sits under textures/items, the same folder name the geometry uses under geo.
        return UltramanMod.prefix("textures/items/science_console.png");
    }

    /**
     * Names a dedicated item animation file, so this item has an animation, unlike the armor
     * models that return null.
     */
    @Override
    public ResourceLocation getAnimationResource(ScienceConsoleItem object) {
        return UltramanMod.prefix("animations/items/science_console_item.animation.json");
    }


}
