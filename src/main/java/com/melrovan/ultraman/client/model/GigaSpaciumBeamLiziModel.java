/*
 * Feeds GeckoLib the fixed giga spacium beam lizi geo model, texture and animation, each from its
 * own giga_spacium_beam_lizi subfolder, for any VirtualBetaCapsule. The class also holds one
 * static AbstractClientPlayer slot, narrower than the Player slots in the other vfx models, so
 * only client-side player objects fit; it starts null and keeps the last value passed to
 * setCurrentRenderingPlayer until replaced.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualBetaCapsule;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GigaSpaciumBeamLiziModel extends GeoModel<VirtualBetaCapsule> {

    private static AbstractClientPlayer currentRenderingPlayer;

    public static void setCurrentRenderingPlayer(AbstractClientPlayer player) {
        currentRenderingPlayer = player;
    }

    public static AbstractClientPlayer getCurrentRenderingPlayer() {
        return currentRenderingPlayer;
    }

    @Override
    public ResourceLocation getModelResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("geo/vfx/giga_spacium_beam_lizi/giga_spacium_beam_lizi.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("textures/vfx/giga_spacium_beam_lizi/giga_spacium_beam_lizi.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VirtualBetaCapsule animatable) {
        return UltramanMod.prefix("animations/vfx/giga_spacium_beam_lizi/giga_spacium_beam_lizi.animation.json");
    }
}
