/*
 * Tells GeckoLib which geometry, texture and animation to use when drawing a
 * PlasmaSparkBlockEntity. Every getter ignores its entity and returns a fixed path. All three
 * paths point into the items folders, so editing those item assets also changes this block.
 */
package com.melrovan.ultraman.client.model.block;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.block.entity.PlasmaSparkBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * 等离子火花砖块模型
 */
public class PlasmaSparkBlockModel extends GeoModel<PlasmaSparkBlockEntity> {

    @Override
    public ResourceLocation getModelResource(PlasmaSparkBlockEntity entity) {
        return UltramanMod.prefix("geo/items/plasma_spark.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlasmaSparkBlockEntity entity) {
        return UltramanMod.prefix("textures/items/plasma_spark.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlasmaSparkBlockEntity entity) {
        return UltramanMod.prefix("animations/items/plasma_spark_item.animation.json");
    }
}
