/*
 * Maps GutsWing1Entity to the GeckoLib geometry, texture and animation under the
 * entity/guts_wing_1 folders in the ultraman_mod namespace. GutsWing1ItemModel returns identical
 * paths, so renaming a file here but not there would make the item and the entity load different
 * assets.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.entity.GutsWing1Entity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GutsWing1Model extends GeoModel<GutsWing1Entity> {

    @Override
    public ResourceLocation getModelResource(GutsWing1Entity animatable) {
        // 指向你的 .geo.json 模型文件
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "geo/entity/guts_wing_1/guts_wing_1.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GutsWing1Entity animatable) {
        // 指向你的贴图文件
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/entity/guts_wing_1/guts_wing_1.png");
    }

    /**
     * Every entity instance gets the same file, since the argument is unused.
     */
    @Override
    public ResourceLocation getAnimationResource(GutsWing1Entity animatable) {
        // 指向你的动画文件
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "animations/entity/guts_wing_1/guts_wing_1.animation.json");
    }
}
