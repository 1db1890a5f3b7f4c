/*
 * Gives GeckoLib the right-punch effect's geometry, texture and animation for a
 * VirtualBetaCapsule, and keeps a player that callers set and read through the static methods. The
 * resource methods use neither that player nor their argument.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualBetaCapsule;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.model.GeoModel;

public class RightPunchVfxModel extends GeoModel<VirtualBetaCapsule> {

    /**
     * One value shared across every instance because it is static; null until first set, then the
     * most recent player passed in.
     */
    private static Player currentRenderingPlayer = null;

    public static void setCurrentRenderingPlayer(Player player) {
        currentRenderingPlayer = player;
    }

    /**
     * Returns whatever was last stored, which is null if nothing has been set.
     */
    public static Player getCurrentRenderingPlayer() {
        return currentRenderingPlayer;
    }

    @Override
    public ResourceLocation getModelResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("geo/vfx/punch/right_punch_vfx.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("textures/vfx/punch/right_punch_vfx.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VirtualBetaCapsule animatable) {
        // The three paths share the punch folders and never vary with the capsule.
        return UltramanMod.prefix("animations/vfx/punch/right_punch_vfx.animation.json");
    }
}
