/*
 * Maps PlasmaType100Item to GeckoLib geometry, texture and animation under the
 * entity/plasma_type_100 folders of the ultraman_mod namespace. PlasmaType100Model returns the
 * same three locations for PlasmaType100Entity, so item and entity share one set of assets.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.item.PlasmaType100Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class PlasmaType100ItemModel extends GeoModel<PlasmaType100Item> {

    @Override
    public ResourceLocation getModelResource(PlasmaType100Item animatable) {
        // 指向你的 .geo.json 模型文件
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "geo/entity/plasma_type_100/plasma_type_100.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlasmaType100Item animatable) {
        // 指向你的贴图文件
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/entity/plasma_type_100/plasma_type_100.png");
    }

    /**
     * The argument is never read, so every stack gets this one animation file.
     */
    @Override
    public ResourceLocation getAnimationResource(PlasmaType100Item animatable) {
        // 指向你的动画文件
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "animations/entity/plasma_type_100/plasma_type_100.animation.json");
    }
}
