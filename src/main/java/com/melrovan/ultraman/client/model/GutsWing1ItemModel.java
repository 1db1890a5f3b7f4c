/*
 * Maps GutsWing1Item to GeckoLib geometry, texture and animation files under the
 * entity/guts_wing_1 folders of the ultraman_mod namespace. GutsWing1Model returns these same
 * three locations for GutsWing1Entity, so the item and the entity load one shared set of assets.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.item.GutsWing1Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GutsWing1ItemModel extends GeoModel<GutsWing1Item> {

    @Override
    public ResourceLocation getModelResource(GutsWing1Item animatable) {
        // 指向你的 .geo.json 模型文件
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "geo/entity/guts_wing_1/guts_wing_1.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GutsWing1Item animatable) {
        // 指向你的贴图文件
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/entity/guts_wing_1/guts_wing_1.png");
    }

    /**
     * The argument is never read, so every stack gets this one animation file.
     */
    @Override
    public ResourceLocation getAnimationResource(GutsWing1Item animatable) {
        // 指向你的动画文件
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "animations/entity/guts_wing_1/guts_wing_1.animation.json");
    }
}
