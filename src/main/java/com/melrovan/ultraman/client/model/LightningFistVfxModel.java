/*
 * Supplies GeckoLib with the strong_punch_xfx geometry and texture from the ultraman_tiga strong
 * folders, typed against VirtualUltramanArmor and resolved through UltramanMod.prefix.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualUltramanArmor;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class LightningFistVfxModel extends GeoModel<VirtualUltramanArmor> {

    @Override
    public ResourceLocation getModelResource(VirtualUltramanArmor object) {
        return UltramanMod.prefix("geo/entity/ultraman_tiga/strong/strong_punch_xfx.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VirtualUltramanArmor object) {
        return UltramanMod.prefix("textures/entity/ultraman_tiga/strong/strong_punch_xfx.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VirtualUltramanArmor object) {
        // Shares player_animations/tiga_animation.json with HealVfxModel, so both models read
        // animations from one file.
        return UltramanMod.prefix("player_animations/tiga_animation.json");
    }
    
}
