/*
 * GeckoLib model for the Jack ultra bracelet that returns fixed model, texture and animation paths
 * in the mod's namespace via UltramanMod.prefix. The animatable argument is ignored, so every
 * armor instance uses the same three resources.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualUltramanArmor;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLibモデル定義（ultra_bracelet.geo.json を使用）
 */
class JackUltraBraceletModel extends GeoModel<VirtualUltramanArmor> {

    @Override
    public ResourceLocation getModelResource(VirtualUltramanArmor animatable) {
        return UltramanMod.prefix("geo/entity/ultraman_jack/normal/ultra_bracelet.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VirtualUltramanArmor animatable) {
        return UltramanMod.prefix("textures/entity/ultraman_jack/normal/ultra_bracelet.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VirtualUltramanArmor animatable) {
        // The animation file sits directly under animations/entity, not in the
        // ultraman_jack/normal folder used by the model and texture.
        return UltramanMod.prefix("animations/entity/ultra_bracelet.animation.json");
    }
}
