/*
 * Gives GeckoLib the GUTS chestplate geo model and texture from the armor folders via the mod's
 * prefix helper, the same for every GutsChestplateItem, and null as the animation resource, so no
 * animation file is named.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.GutsChestplateItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GutsChestplateItemModel extends GeoModel<GutsChestplateItem> {

    @Override
    public ResourceLocation getModelResource(GutsChestplateItem armor) {
        return UltramanMod.prefix("geo/armor/guts_chestplate.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GutsChestplateItem armor) {
        return UltramanMod.prefix("textures/armor/guts_chestplate.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GutsChestplateItem armor) {
        // GUTS 盔甲不使用动画，返回 null
        return null;
    }
}
