/*
 * Returns fixed GeckoLib resources for any VirtualUltramanArmor: a giga spacium beam geo file and
 * texture from the ultraman_first/normal entity folders, and animations from the first file under
 * player_animations. The armor argument plays no part in any path.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualUltramanArmor;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GigaSpaciumBeamVfxModel extends GeoModel<VirtualUltramanArmor> {

    @Override
    public ResourceLocation getModelResource(VirtualUltramanArmor object) {
        return UltramanMod.prefix("geo/entity/ultraman_first/normal/giga_spacium_beam_vfx.json");
    }

    @Override
    public ResourceLocation getTextureResource(VirtualUltramanArmor object) {
        return UltramanMod.prefix("textures/entity/ultraman_first/normal/giga_spacium_beam_vfx.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VirtualUltramanArmor object) {
        return UltramanMod.prefix("player_animations/first_animation.json");
    }
}
