/*
 * Gives GeckoLib the model, texture and animation paths for rendering a ScienceConsoleBlockEntity.
 * The entity argument is never read, so all instances share one appearance. The files come from
 * the items folders, so any change to those item assets also shows up on this block.
 */
package com.melrovan.ultraman.client.model.block;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.block.entity.ScienceConsoleBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * 科学控制台方块模型
 */
public class ScienceConsoleBlockModel extends GeoModel<ScienceConsoleBlockEntity> {

    @Override
    public ResourceLocation getModelResource(ScienceConsoleBlockEntity entity) {
        return UltramanMod.prefix("geo/items/science_console.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScienceConsoleBlockEntity entity) {
        return UltramanMod.prefix("textures/items/science_console.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScienceConsoleBlockEntity entity) {
        return UltramanMod.prefix("animations/items/science_console_item.animation.json");
    }
}
