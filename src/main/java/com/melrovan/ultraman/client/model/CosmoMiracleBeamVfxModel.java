/*
 * Supplies fixed GeckoLib resources for any VirtualUltramanArmor: the cosmo miracle beam geo model
 * and texture from the Taro normal entity folders, with animations taken from the Taro file under
 * player_animations instead of an animations folder. No method reads its argument.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualUltramanArmor;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CosmoMiracleBeamVfxModel extends GeoModel<VirtualUltramanArmor> {

    @Override
    public ResourceLocation getModelResource(VirtualUltramanArmor object) {
        return UltramanMod.prefix("geo/entity/ultraman_taro/normal/cosmo_miracle_beam_vfx.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VirtualUltramanArmor object) {
        return UltramanMod.prefix("textures/entity/ultraman_taro/normal/cosmo_miracle_beam_vfx.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VirtualUltramanArmor object) {
        return UltramanMod.prefix("player_animations/taro_animation.json");
    }
}
