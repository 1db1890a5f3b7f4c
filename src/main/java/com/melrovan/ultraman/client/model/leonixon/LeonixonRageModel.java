/*
 * Tells GeckoLib how to draw a LeonixonRageEntity by returning three locations that are built
 * once, when the class loads. Each getter returns its constant without reading the entity, so no
 * lookup or allocation happens per frame.
 */
package com.melrovan.ultraman.client.model.leonixon;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.leonixon.LeonixonRageEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class LeonixonRageModel extends GeoModel<LeonixonRageEntity> {
    private static final ResourceLocation MODEL = UltramanMod.prefix("geo/entity/leonixon/rage/leonixon_rage.geo.json");
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/entity/leonixon/rage/leonixon_rage.png");
    /**
     * The animation file sits one folder above the rage geometry and texture and has no rage
     * suffix in its name, so edits to it reach every model that loads the same file.
     */
    private static final ResourceLocation ANIMATION = UltramanMod.prefix("animations/entity/leonixon/leonixon.animation.json");

    @Override
    public ResourceLocation getModelResource(LeonixonRageEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(LeonixonRageEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(LeonixonRageEntity animatable) {
        return ANIMATION;
    }
}
