/*
 * Supplies GeckoLib with the plasma_spark geometry, texture and plasma_spark_item animation for
 * PlasmaSparkItem, each resolved through UltramanMod.prefix. The argument is never read, so every
 * stack renders from the same three files.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.PlasmaSparkItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class PlasmaSparkItemModel extends GeoModel<PlasmaSparkItem> {

    @Override
    public ResourceLocation getModelResource(PlasmaSparkItem animatable) {
        return UltramanMod.prefix("geo/items/plasma_spark.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlasmaSparkItem animatable) {
        return UltramanMod.prefix("textures/items/plasma_spark.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlasmaSparkItem animatable) {
        return UltramanMod.prefix("animations/items/plasma_spark_item.animation.json");
    }
}
