/*
 * Gives GeckoLib the key's geometry and texture for SpacePendragonKeyItem through
 * UltramanMod.prefix, with no animation file: the animation method returns null for every item.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.SpacePendragonKeyItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SpacePendragonKeyModel extends GeoModel<SpacePendragonKeyItem> {
    @Override public ResourceLocation getModelResource(SpacePendragonKeyItem item)     { return UltramanMod.prefix("geo/items/space_pendragon_key.geo.json"); }
    @Override public ResourceLocation getTextureResource(SpacePendragonKeyItem item)   { return UltramanMod.prefix("textures/items/space_pendragon_key.png"); }
    @Override public ResourceLocation getAnimationResource(SpacePendragonKeyItem item) { return null; }
}
