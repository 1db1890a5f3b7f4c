/*
 * Supplies GeckoLib with the leo_kick_vfx geometry, texture and animation for VirtualBetaCapsule
 * through UltramanMod.prefix, and holds a static AbstractClientPlayer slot set and read through
 * the two static methods. That slot type is narrower than the Player used by the sibling effect
 * models, so only client-side players can be stored.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualBetaCapsule;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class LeoKickVfxModel extends GeoModel<VirtualBetaCapsule> {
    
    // 存储当前渲染的实体
    private static AbstractClientPlayer currentRenderingPlayer = null;
    
    /**
     * 设置当前正在渲染的玩家实体
     */
    public static void setCurrentRenderingPlayer(AbstractClientPlayer player) {
        // Replaces the one value shared across all instances; a null argument empties the slot.
        currentRenderingPlayer = player;
    }
    
    /**
     * 获取当前正在渲染的玩家实体
     */
    public static AbstractClientPlayer getCurrentRenderingPlayer() {
        // Yields whatever was stored last, or null if nothing has been set yet.
        return currentRenderingPlayer;
    }

    @Override
    public ResourceLocation getModelResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("geo/vfx/leo_kick/leo_kick_vfx.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("textures/vfx/leo_kick/leo_kick_vfx.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("animations/vfx/leo_kick/leo_kick_vfx.animation.json");
    }
}
