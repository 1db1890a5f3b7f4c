package com.melrovan.ultraman.interfaces;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import software.bernie.geckolib.animatable.GeoItem;

/**
 * A GeckoLib item that reports its own resource paths. EasyGeoItemModel builds the model, texture
 * and animation locations from them.
 */
public interface IGeoItem extends GeoItem {

    /**
     * Custom data key holding the animation a stack was told to play.
     */
    String ANIMATION_TAG = "GeoAnimation";

    /**
     * Model path inside the mod namespace, e.g. "geo/items/circle_arms.geo.json".
     */
    String getModel();

    /**
     * Texture path; "textures/" and ".png" are added by the model when missing.
     */
    String getTexture();

    /**
     * 让指定物品堆播放动画：动画名写入该物品堆的自定义数据，由物品的动画控制器读取
     */
    static void playAnimation(ItemStack stack, String animationName) {
        // update() returns a new CustomData, so it is set back on the stack. Other keys are kept.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        stack.set(DataComponents.CUSTOM_DATA, data.update(tag -> tag.putString(ANIMATION_TAG, animationName)));
    }
}
