/*
 * Points GeckoLib at the strong punch effect's geometry and texture under the ultraman_dyna strong
 * folders for a VirtualUltramanArmor, each path run through UltramanMod.prefix and fixed whatever
 * armor is passed.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualUltramanArmor;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class StrongPunchVfxModel extends GeoModel<VirtualUltramanArmor> {

    @Override
    public ResourceLocation getModelResource(VirtualUltramanArmor animatable) {
        return UltramanMod.prefix("geo/entity/ultraman_dyna/strong/strong_punch_vfx.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VirtualUltramanArmor animatable) {
        return UltramanMod.prefix("textures/entity/ultraman_dyna/strong/strong_punch_vfx.png");
    }

    /**
     * The animation is taken from player_animations/dyna_animation.json, outside the animations
     * folder tree the other models use.
     */
    @Override
    public ResourceLocation getAnimationResource(VirtualUltramanArmor animatable) {
        return UltramanMod.prefix("player_animations/dyna_animation.json");
    }
}
