/*
 * Builds GeckoLib resource locations from the paths an item reports through IGeoItem: the model
 * path is used as given, the texture path is normalized, and the animation path is derived from
 * the model path.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.interfaces.IGeoItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.model.GeoModel;

public class EasyGeoItemModel<T extends Item & IGeoItem> extends GeoModel<T> {

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return UltramanMod.prefix(animatable.getModel());
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        String texturePath = animatable.getTexture();
        
        // 确保纹理路径以 textures/ 开头并以 .png 结尾
        if (!texturePath.startsWith("textures/")) {
            texturePath = "textures/" + texturePath;
        }
        if (!texturePath.endsWith(".png")) {
            texturePath = texturePath + ".png";
        }
        
        return UltramanMod.prefix(texturePath);
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        String modelPath = animatable.getModel();
        
        // 从模型路径推导动画路径
        if (modelPath.startsWith("geo/items/")) {
            // Example: geo/items/sword.geo.json yields sword, giving
            // animations/items/sword_item.animation.json; any other model path falls through to
            // the default file.
            String itemName = modelPath.substring("geo/items/".length()).replace(".geo.json", "");
            return UltramanMod.prefix("animations/items/" + itemName + "_item.animation.json");
        }
        
        // 默认动画路径
        return UltramanMod.prefix("animations/items/default.animation.json");
    }
}
