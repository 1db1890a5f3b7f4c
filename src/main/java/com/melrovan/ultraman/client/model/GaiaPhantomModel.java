/*
 * Maps every GaiaPhantomEntity to the same fixed GeckoLib resources: the v1 Gaia geo model and
 * texture from the entity folders, and the shared gaia animation file. The entity argument is
 * never read, so all phantoms draw and animate from one set of files.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.special.GaiaPhantomEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * 盖亚幻象模型
 */
public class GaiaPhantomModel extends GeoModel<GaiaPhantomEntity> {
    
    @Override
    public ResourceLocation getModelResource(GaiaPhantomEntity animatable) {
        return UltramanMod.prefix("geo/entity/ultraman_gaia/v1/ultraman_gaia_v1.geo.json");
    }
    
    @Override
    public ResourceLocation getTextureResource(GaiaPhantomEntity animatable) {
        return UltramanMod.prefix("textures/entity/ultraman_gaia/v1/ultraman_gaia_v1.png");
    }
    
    @Override
    public ResourceLocation getAnimationResource(GaiaPhantomEntity animatable) {
        return UltramanMod.prefix("animations/gaia.animation.json");
    }
}
