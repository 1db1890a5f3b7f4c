/*
 * Implements Ultraman directly for the rage form, pairing the name "leonixon" with form "rage" and
 * literal model and texture paths under the rage folders.
 */
package com.melrovan.ultraman.ultraman.leonixon;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.renderer.layers.GlowLayer;
import com.melrovan.ultraman.ultraman.base.Ultraman;

import net.minecraft.resources.ResourceLocation;

public class LeonixonRage implements Ultraman {

    @Override
    public String getUltramanName() {
        return "leonixon";
    }

    @Override
    public String getFormName() {
        return "rage";
    }

    @Override
    public ResourceLocation getModelPath() {
        return UltramanMod.prefix("geo/entity/leonixon/rage/leonixon_rage.geo.json");
    }

    @Override
    public ResourceLocation getTexturePath() {
        return UltramanMod.prefix("textures/entity/leonixon/rage/leonixon_rage.png");
    }

    @Override
    public ResourceLocation getAnimationPath() {
        // Reuses the same animation file as the normal form, so both forms share one set of
        // animations.
        return UltramanMod.prefix("animations/entity/leonixon/leonixon.animation.json");
    }

    @Override
    public ResourceLocation getGlowTexturePath(GlowLayer layer) {
        // Returns null for every layer, so this form supplies no glow texture.
        return null;
    }

}
