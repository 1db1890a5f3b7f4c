/*
 * Supplies GeckoLib with the geometry, texture and animation files that draw a
 * CircleArmsBlockEntity. Each getter ignores the entity passed in and returns a fixed path built
 * by UltramanMod.prefix, so every placed block of this kind looks and animates the same.
 */
package com.melrovan.ultraman.client.model.block;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.block.entity.CircleArmsBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * 圆环手臂方块模型
 */
public class CircleArmsBlockModel extends GeoModel<CircleArmsBlockEntity> {

    @Override
    public ResourceLocation getModelResource(CircleArmsBlockEntity entity) {
        return UltramanMod.prefix("geo/block/circle_arms_block.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CircleArmsBlockEntity entity) {
        return UltramanMod.prefix("textures/block/circle_arms_block.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CircleArmsBlockEntity entity) {
        // 复用共享的 circle_arms.animation.json
        return UltramanMod.prefix("animations/items/circle_arms.animation.json");
    }
}
