/*
 * Resolves every VirtualBetaCapsule to the same deracium ball geo model, texture and animation
 * under the tiga vfx folders, without reading the argument. Alongside, one class-wide static
 * Player slot starts null and holds whatever was last passed to setCurrentRenderingPlayer, which
 * getCurrentRenderingPlayer returns; it is independent of the slots in AgulBladeVfxModel and
 * DeraciumVfxModel.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualBetaCapsule;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.model.GeoModel;

public class DeraciumBallVfxModel extends GeoModel<VirtualBetaCapsule> {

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
        return UltramanMod.prefix("geo/vfx/tiga/deracium_ball.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("textures/vfx/tiga/deracium_ball.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("animations/vfx/tiga/deracium_ball.animation.json");
    }
}
