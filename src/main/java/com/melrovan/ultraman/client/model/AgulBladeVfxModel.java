/*
 * Points GeckoLib at one fixed agul blade geo model, texture and animation for any
 * VirtualBetaCapsule, without reading the argument. A separate static Player slot is written by
 * setCurrentRenderingPlayer and read by getCurrentRenderingPlayer; one slot serves the whole
 * class, starts null and keeps the last player set until overwritten with another player or null.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualBetaCapsule;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.model.GeoModel;

public class AgulBladeVfxModel extends GeoModel<VirtualBetaCapsule> {

    // 保存当前正在渲染的玩家
    private static Player currentRenderingPlayer = null;
    
    public static void setCurrentRenderingPlayer(Player player) {
        currentRenderingPlayer = player;
    }
    
    public static Player getCurrentRenderingPlayer() {
        return currentRenderingPlayer;
    }

    @Override
    public ResourceLocation getModelResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("geo/vfx/agul_blade.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("textures/vfx/agul_blade.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("animations/vfx/agul_blade.animation.json");
    }
}
