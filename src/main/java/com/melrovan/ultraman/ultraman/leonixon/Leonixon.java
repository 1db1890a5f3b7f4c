/*
 * Implements Ultraman directly rather than through AbstractUltraman, so every resource path is
 * spelled out here, each built with UltramanMod.prefix from a literal path under the
 * leonixon/normal folders.
 */
package com.melrovan.ultraman.ultraman.leonixon;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.renderer.layers.GlowLayer;
import com.melrovan.ultraman.ultraman.base.Ultraman;

import net.minecraft.resources.ResourceLocation;

public class Leonixon implements Ultraman{

    @Override
    public String getUltramanName() {
        return "leonixon";
    }

    @Override
    public String getFormName() {
        return "normal";
    }

    @Override
    public ResourceLocation getModelPath() {
        return UltramanMod.prefix("geo/entity/leonixon/normal/leonixon.geo.json");
    }

    @Override
    public ResourceLocation getTexturePath() {
        return UltramanMod.prefix("textures/entity/leonixon/normal/leonixon.png");
    }

    @Override
    public ResourceLocation getAnimationPath() {
        // The animation file sits outside the normal folder and is the same file LeonixonRage
        // returns.
        return UltramanMod.prefix("animations/entity/leonixon/leonixon.animation.json");
    }

    @Override
    public ResourceLocation getGlowTexturePath(GlowLayer layer) {
        // Returns null for every layer, so this form supplies no glow texture.
        return null;
    }

}
