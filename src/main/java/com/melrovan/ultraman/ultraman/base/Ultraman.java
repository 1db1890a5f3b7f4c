/*
 * Contract that lets the registry and renderer treat every variant alike: name and form identify
 * it, and four path methods locate its model, texture, animation and glow assets.
 */
package com.melrovan.ultraman.ultraman.base;

import com.melrovan.ultraman.client.renderer.layers.GlowLayer;

import net.minecraft.resources.ResourceLocation;

public interface Ultraman {

    /**
     * 获取奥特曼名称
     */
    String getUltramanName();

    /**
     * 获取形态名称，如"multi","sky","strong","glitter"
     */
    String getFormName();

    ResourceLocation getModelPath();

    ResourceLocation getTexturePath();

    ResourceLocation getAnimationPath();

    ResourceLocation getGlowTexturePath(GlowLayer layer);
}
