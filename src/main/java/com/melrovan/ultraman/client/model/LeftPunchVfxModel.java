/*
 * Supplies GeckoLib with the left_punch_vfx geometry, texture and animation for
 * VirtualBetaCapsule, all resolved through UltramanMod.prefix. It also keeps one static player
 * slot that callers fill with setCurrentRenderingPlayer and read back with
 * getCurrentRenderingPlayer. The three asset getters never read that slot or their argument.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualBetaCapsule;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.model.GeoModel;

public class LeftPunchVfxModel extends GeoModel<VirtualBetaCapsule> {
    
    // 用于存储当前渲染的实体（玩家）
    private static Player currentRenderingPlayer = null;
    
    /**
     * 设置当前渲染的玩家实体
     * @param player 玩家实体
     */
    public static void setCurrentRenderingPlayer(Player player) {
        // Overwrites the single static slot shared by every instance of this class; passing null
        // clears it.
        currentRenderingPlayer = player;
    }
    
    /**
     * 获取当前渲染的玩家实体
     * @return 玩家实体，如果没有则返回 null
     */
    public static Player getCurrentRenderingPlayer() {
        // Returns the last stored player, or null before any set, no matter which instance asks.
        return currentRenderingPlayer;
    }

    @Override
    public ResourceLocation getModelResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("geo/vfx/punch/left_punch_vfx.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("textures/vfx/punch/left_punch_vfx.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("animations/vfx/punch/left_punch_vfx.animation.json");
    }
}
