/*
 * Resolves the geometry, texture and animation for a TigaBlockEntity to fixed paths under the
 * block folders, through UltramanMod.prefix. The entity argument is never read, so every instance
 * uses one model, one skin and one animation file.
 */
package com.melrovan.ultraman.client.model.block;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.block.entity.TigaBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TigaBlockModel extends GeoModel<TigaBlockEntity> {

    @Override
    public ResourceLocation getModelResource(TigaBlockEntity entity) {
        return UltramanMod.prefix("geo/block/tiga_block.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(TigaBlockEntity entity) {
        return UltramanMod.prefix("textures/block/tiga_block.png");
    }

    @Override
    public ResourceLocation getAnimationResource(TigaBlockEntity entity) {
        return UltramanMod.prefix("animations/block/tiga_block.animation.json");
    }
}
