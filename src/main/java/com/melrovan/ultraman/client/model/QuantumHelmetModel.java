/*
 * Gives GeckoLib the geometry and texture locations for QuantumHelmetItem, each built by passing a
 * path under the armor folders to UltramanMod.prefix.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.QuantumHelmetItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class QuantumHelmetModel extends GeoModel<QuantumHelmetItem> {

    @Override
    public ResourceLocation getModelResource(QuantumHelmetItem quantumHelmetItem)     { return UltramanMod.prefix("geo/armor/quantum_helmet.geo.json"); }

    @Override
    public ResourceLocation getTextureResource(QuantumHelmetItem quantumHelmetItem)   { return UltramanMod.prefix("textures/armor/quantum_helmet.png");}

    /**
     * No animation file is named for this helmet, and null comes back whatever item is passed in.
     */
    @Override
    public ResourceLocation getAnimationResource(QuantumHelmetItem quantumHelmetItem) { return null; }
}
