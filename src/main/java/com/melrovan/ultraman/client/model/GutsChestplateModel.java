/*
 * Resolves any GutsChestplateItem to the fixed GUTS chestplate geo model and texture under the
 * armor folders, ignoring the instance; the animation resource is null, so this model supplies no
 * animation file.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.GutsChestplateItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GutsChestplateModel extends GeoModel<GutsChestplateItem> {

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
        return null;
    }
}
