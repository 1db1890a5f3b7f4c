/*
 * Chooses eye-slugger geometry and texture by the Seven form that UltramanTrueArmorRenderer
 * reports at the moment of the call, while the animation file is the same for both forms. The
 * value "x" selects the X assets, and any other value, including null, selects the normal ones.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualUltramanArmor;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * 赛文头镖模型
 * 根据当前赛文形态使用对应的资源
 */
class SevenEyeSluggerModel extends GeoModel<VirtualUltramanArmor> {
    
    
    /**
     * Both forms share this animation file.
     */
    private static final String ANIM_PATH = "animations/entity/ultraman_seven.animation.json";
    
    
    @Override
    public ResourceLocation getModelResource(VirtualUltramanArmor animatable) {
        // The form is read from static renderer state, not from the animatable, so it must be set
        // before this model is queried.
        String form = UltramanTrueArmorRenderer.getCurrentSevenForm();
        // "x".equals guards against a null form, which falls through to the normal model.
        if ("x".equals(form)) {
            return UltramanMod.prefix("geo/entity/ultraman_seven/x/ultraman_seven_x_eye_slugger.geo.json");
        }
        return UltramanMod.prefix("geo/entity/ultraman_seven/normal/ultraman_seven_eye_slugger.geo.json");
    }
    
    @Override
    public ResourceLocation getTextureResource(VirtualUltramanArmor animatable) {
        String form = UltramanTrueArmorRenderer.getCurrentSevenForm();
        if ("x".equals(form)) {
            return UltramanMod.prefix("textures/entity/ultraman_seven/x/ultraman_seven_x.png");
        }
        return UltramanMod.prefix("textures/entity/ultraman_seven/normal/ultraman_seven.png");
    }
    
    @Override
    public ResourceLocation getAnimationResource(VirtualUltramanArmor animatable) {
        return UltramanMod.prefix(ANIM_PATH);
    }
}
