/*
 * Returns the glitter punch vfx geo model and texture from the ultraman_tiga/glitter entity
 * folders and the Tiga file under player_animations for animations, the same three locations for
 * every VirtualUltramanArmor since the argument is not consulted.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualUltramanArmor;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GlitterPunchVfxModel extends GeoModel<VirtualUltramanArmor> {

    @Override
    public ResourceLocation getModelResource(VirtualUltramanArmor object) {
        return UltramanMod.prefix("geo/entity/ultraman_tiga/glitter/glitter_punch_vfx.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VirtualUltramanArmor object) {
        return UltramanMod.prefix("textures/entity/ultraman_tiga/glitter/glitter_punch_vfx.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VirtualUltramanArmor object) {
        return UltramanMod.prefix("player_animations/tiga_animation.json");
    }
}
