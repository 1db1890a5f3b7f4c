/*
 * Gives GeckoLib the geometry, texture and animation locations for the eye slugger model, with
 * VirtualUltramanArmor as the animatable. Each method ignores the animatable and returns a fixed
 * path, so every armor instance shares these resources.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualUltramanArmor;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

class MaxEyeSluggerModel extends GeoModel<VirtualUltramanArmor> {
    @Override public ResourceLocation getModelResource(VirtualUltramanArmor animatable) {
        return UltramanMod.prefix("geo/entity/ultraman_max/normal/ultraman_max_eye_slugger.geo.json");
    }
    @Override public ResourceLocation getTextureResource(VirtualUltramanArmor animatable) {
        return UltramanMod.prefix("textures/entity/ultraman_max/normal/ultraman_max.png");
    }
    @Override public ResourceLocation getAnimationResource(VirtualUltramanArmor animatable) {
        // Same animation file that MaxSparkModel uses.
        return UltramanMod.prefix("animations/entity/ultraman_max.animation.json");
    }
}
