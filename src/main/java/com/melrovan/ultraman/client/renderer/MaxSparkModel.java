/*
 * Gives GeckoLib fixed geometry, texture and animation locations for the Max Spark model, with
 * VirtualUltramanArmor as the animatable. No method reads its argument, so every armor instance
 * shares the same resources.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualUltramanArmor;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

class MaxSparkModel extends GeoModel<VirtualUltramanArmor> {
    @Override public ResourceLocation getModelResource(VirtualUltramanArmor animatable) {
        return UltramanMod.prefix("geo/entity/ultraman_max/normal/ultraman_max_max_spark.geo.json");
    }
    @Override public ResourceLocation getTextureResource(VirtualUltramanArmor animatable) {
        return UltramanMod.prefix("textures/entity/ultraman_max/normal/ultraman_max_max_spark.png");
    }
    @Override public ResourceLocation getAnimationResource(VirtualUltramanArmor animatable) {
        // Same animation file that MaxEyeSluggerModel uses.
        return UltramanMod.prefix("animations/entity/ultraman_max.animation.json");
    }
}
