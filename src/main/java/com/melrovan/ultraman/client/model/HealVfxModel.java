/*
 * Supplies GeckoLib with the heal_vfx geometry and texture from the ultraman_tiga sky folders,
 * typed against VirtualUltramanArmor and resolved through UltramanMod.prefix.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualUltramanArmor;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class HealVfxModel extends GeoModel<VirtualUltramanArmor> {

    @Override
    public ResourceLocation getModelResource(VirtualUltramanArmor object) {
        return UltramanMod.prefix("geo/entity/ultraman_tiga/sky/heal_vfx.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VirtualUltramanArmor object) {
        return UltramanMod.prefix("textures/entity/ultraman_tiga/sky/heal_vfx.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VirtualUltramanArmor object) {
        // Animation comes from player_animations/tiga_animation.json, the same file
        // LightningFistVfxModel returns, so changing or renaming that file affects both models.
        return UltramanMod.prefix("player_animations/tiga_animation.json");
    }

    
}
