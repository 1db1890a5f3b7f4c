/*
 * Supplies GeckoLib with the right-kick effect's geometry, texture and animation for a
 * VirtualBetaCapsule, and holds a player that other code can set and read through static
 * accessors. None of the resource methods reads that player or its argument.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualBetaCapsule;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.model.GeoModel;

public class RightKickVfxModel extends GeoModel<VirtualBetaCapsule> {

    /**
     * Static, so one value is shared by all instances; it starts null and keeps the last player
     * set, null included, until set again.
     */
    private static Player currentRenderingPlayer = null;

    /**
     * Overwrites whatever player was stored before; nothing here checks for null.
     */
    public static void setCurrentRenderingPlayer(Player player) {
        currentRenderingPlayer = player;
    }

    public static Player getCurrentRenderingPlayer() {
        return currentRenderingPlayer;
    }

    @Override
    public ResourceLocation getModelResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("geo/vfx/kick/right_kick_vfx.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("textures/vfx/kick/right_kick_vfx.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VirtualBetaCapsule animatable) {
        // All three paths sit under the kick folders and are fixed, whatever capsule is passed.
        return UltramanMod.prefix("animations/vfx/kick/right_kick_vfx.animation.json");
    }
}
