/*
 * Gives GeckoLib the geometry and texture for QuantumHelmetItem from paths under geo/armor and
 * textures/armor, resolved through UltramanMod.prefix. The argument is never read, so all
 * instances share these assets.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.QuantumHelmetItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class QuantumHelmetItemModel extends GeoModel<QuantumHelmetItem> {

    @Override
    public ResourceLocation getModelResource(QuantumHelmetItem animatable) {
        return UltramanMod.prefix("geo/armor/quantum_helmet.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(QuantumHelmetItem animatable) {
        return UltramanMod.prefix("textures/armor/quantum_helmet.png");
    }

    /**
     * Returning null means this model names no animation file.
     */
    @Override
    public ResourceLocation getAnimationResource(QuantumHelmetItem animatable) {
        return null;
    }
}
