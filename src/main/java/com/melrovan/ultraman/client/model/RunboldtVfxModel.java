/*
 * Supplies GeckoLib with the Runboldt effect's geometry, texture and animation under the tiga
 * folders for a VirtualBetaCapsule, and stores a player reachable through the static accessors.
 * The resource methods read neither that player nor their argument.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualBetaCapsule;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.model.GeoModel;

public class RunboldtVfxModel extends GeoModel<VirtualBetaCapsule> {

    /**
     * Static and so shared by all instances; starts null and holds the last value passed to
     * setCurrentRenderingPlayer.
     */
    private static Player currentRenderingPlayer = null;

    public static void setCurrentRenderingPlayer(Player player) {
        currentRenderingPlayer = player;
    }

    /**
     * Gives back the stored player, or null if none was set or null was set last.
     */
    public static Player getCurrentRenderingPlayer() {
        return currentRenderingPlayer;
    }

    @Override
    public ResourceLocation getModelResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("geo/vfx/tiga/runboldt_vfx.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("textures/vfx/tiga/runboldt_vfx.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VirtualBetaCapsule animatable) {
        // Fixed path for every capsule; the animation and geometry files must stay under the same
        // tiga folders.
        return UltramanMod.prefix("animations/vfx/tiga/runboldt_vfx.animation.json");
    }
}
