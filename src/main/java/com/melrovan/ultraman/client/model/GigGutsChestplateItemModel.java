/*
 * Gives GeckoLib fixed armor-folder paths for the GIG chestplate geo model and texture, the same
 * for every GigGutsChestplateItem because the item instance does not affect the result, and
 * returns null as the animation resource, so no animation file is named.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.GigGutsChestplateItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GigGutsChestplateItemModel extends GeoModel<GigGutsChestplateItem> {

    @Override
    public ResourceLocation getModelResource(GigGutsChestplateItem armor) {
        return UltramanMod.prefix("geo/armor/gig_guts_chestplate.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GigGutsChestplateItem armor) {
        return UltramanMod.prefix("textures/armor/gig_guts_chestplate.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GigGutsChestplateItem armor) {
        // GIG 盔甲不使用动画，返回 null
        return null;
    }
}
