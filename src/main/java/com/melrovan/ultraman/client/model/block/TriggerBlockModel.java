/*
 * Maps a TriggerBlockEntity to its GeckoLib geometry, texture and animation files in the block
 * folders. The entity argument is ignored, so all such blocks render identically. Renaming or
 * moving any of the three files means updating the matching string here.
 */
package com.melrovan.ultraman.client.model.block;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.block.entity.TriggerBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Trigger 方块模型
 */
public class TriggerBlockModel extends GeoModel<TriggerBlockEntity> {

    @Override
    public ResourceLocation getModelResource(TriggerBlockEntity entity) {
        return UltramanMod.prefix("geo/block/trigger_block.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(TriggerBlockEntity entity) {
        return UltramanMod.prefix("textures/block/trigger_block.png");
    }

    @Override
    public ResourceLocation getAnimationResource(TriggerBlockEntity entity) {
        return UltramanMod.prefix("animations/block/trigger_block.animation.json");
    }
}
