/*
 * Supplies fixed geometry, texture and animation paths under vfx/tiga for the zeperion power
 * effect, drawn with a VirtualBetaCapsule animatable. The getters ignore their argument, so every
 * instance resolves the same three files.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualBetaCapsule;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.model.GeoModel;

public class ZeperionPowerVfxModel extends GeoModel<VirtualBetaCapsule> {
  /**
   * Held for callers through the static setter and getter; the resource getters here do not read
   * it.
   */
  private static Player currentRenderingPlayer = null;

  public static void setCurrentRenderingPlayer(Player player) {
    ZeperionPowerVfxModel.currentRenderingPlayer = player;
  }

  public static Player getCurrentRenderingPlayer() {
    return currentRenderingPlayer;
  }

  @Override
  public ResourceLocation getModelResource(VirtualBetaCapsule animatable) {
    return UltramanMod.prefix("geo/vfx/tiga/zeperion_power_vfx.geo.json");
  }

  @Override
  public ResourceLocation getTextureResource(VirtualBetaCapsule animatable) {
    return UltramanMod.prefix("textures/vfx/tiga/zeperion_power_vfx.png");
  }

  @Override
  public ResourceLocation getAnimationResource(VirtualBetaCapsule animatable) {
    return UltramanMod.prefix("animations/vfx/tiga/zeperion_power_vfx.animation.json");
  }
}
