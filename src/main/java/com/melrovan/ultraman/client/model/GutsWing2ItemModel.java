/*
 * Maps GutsWing2Item to GeckoLib geometry, texture and animation files under the
 * entity/guts_wing_2 folders of the ultraman_mod namespace. GutsWing2Model returns these same
 * three locations for GutsWing2Entity, so the item and the entity load one shared set of assets.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.item.GutsWing2Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GutsWing2ItemModel extends GeoModel<GutsWing2Item> {

    @Override
    public ResourceLocation getModelResource(GutsWing2Item animatable) {
        // 指向你的 .geo.json 模型文件
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "geo/entity/guts_wing_2/guts_wing_2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GutsWing2Item animatable) {
        // 指向你的贴图文件
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/entity/guts_wing_2/guts_wing_2.png");
    }

    /**
     * The argument is never read, so every stack gets this one animation file.
     */
    @Override
    public ResourceLocation getAnimationResource(GutsWing2Item animatable) {
        // 指向你的动画文件
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "animations/entity/guts_wing_2/guts_wing_2.animation.json");
    }
}
