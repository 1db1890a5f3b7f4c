/*
 * Gives GeckoLib the peng geometry, texture and animation for SpacePendragonEntity, from locations
 * built once through UltramanMod.prefix and stored in static constants. The same entity type is
 * also served by SpacePendragonModel with different files.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.SpacePendragonEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class SpacePendragonFlameModel extends GeoModel<SpacePendragonEntity> {
    /**
     * Built once at class load and returned on every call, so no location object is created per
     * frame.
     */
    private static final ResourceLocation MODEL = UltramanMod.prefix("geo/entity/space_pendragon/peng.geo.json");
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/entity/space_pendragon/peng.png");
    private static final ResourceLocation ANIMATION = UltramanMod.prefix("animations/entity/space_pendragon/peng.animation.json");

    @Override
    public ResourceLocation getModelResource(SpacePendragonEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(SpacePendragonEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(SpacePendragonEntity animatable) {
        return ANIMATION;
    }

    /**
     * The empty body makes no extra bone changes and does not call the superclass version, so only
     * the animation file moves the model.
     */
    @Override
    public void setCustomAnimations(SpacePendragonEntity animatable, long instanceId, AnimationState<SpacePendragonEntity> animationState) {
    }

}
