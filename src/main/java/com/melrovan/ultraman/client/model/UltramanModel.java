/*
 * Resolves GeckoLib geometry, texture and animation resources for an UltramanEntity from its type
 * string, and each frame overrides bone rotations and positions from the controlling player. The
 * three resource getters split the type at its last underscore into a name and a form, then probe
 * the client ResourceManager for candidate paths in a fixed order and return the first one
 * present, or a final path without checking it. applyMolangQueries runs the superclass queries
 * first, then derives head pitch and yaw from the player's look, copies the entity's stored
 * per-limb rotations onto bones and shifts bones while the player crouches.
 */
package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanFlightAnimationManager;
import com.melrovan.ultraman.entity.UltramanEntity;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class UltramanModel extends GeoModel<UltramanEntity> {
  private final ResourceLocation defaultModel = UltramanMod.prefix("geo/entity/ultraman_first/normal/ultraman_first.geo.json");
  private final ResourceLocation defaultTexture = UltramanMod.prefix("textures/entity/ultraman_first/normal/ultraman_first.png");
  private final ResourceLocation defaultAnimations = UltramanMod.prefix("animations/entity/ultraman_first.animation.json");

  public UltramanModel() {}

  @Override
  public ResourceLocation getModelResource(UltramanEntity animatable) {
    String type = animatable.getUltramanType();
    String ultraman = type;
    String form = "default";
    // Example: "ultraman_first_normal" has its last underscore at index 14, giving name
    // "ultraman_first" and form "normal". With no underscore, a leading one (idx 0) or a trailing
    // one, the whole type is the name and the form stays "default".
    int idx = type.lastIndexOf('_');
    if (idx > 0 && idx < type.length() - 1) {
      ultraman = type.substring(0, idx);
      form = type.substring(idx + 1);
    }
    ResourceManager rm = Minecraft.getInstance().getResourceManager();
    // Try full id first
    ResourceLocation withForm = UltramanMod.prefix("geo/entity/" + ultraman + "/" + form + "/" + type + ".geo.json");
    // For the example this probes geo/entity/ultraman_first/normal/ultraman_first_normal.geo.json;
    // the fallback below drops the form from the file name and is returned without an existence
    // check.
    if (rm.getResource(withForm).isPresent()) return withForm;
    // Fallback to normalized form name
    return UltramanMod.prefix("geo/entity/" + ultraman + "/" + form + "/" + ultraman + ".geo.json");
  }

  @Override
  public ResourceLocation getTextureResource(UltramanEntity animatable) {
    String type = animatable.getUltramanType();
    String ultraman = type;
    String form = "default";
    int idx = type.lastIndexOf('_');
    if (idx > 0 && idx < type.length() - 1) {
      ultraman = type.substring(0, idx);
      form = type.substring(idx + 1);
    }
    ResourceManager rm = Minecraft.getInstance().getResourceManager();
    // Try full id first
    ResourceLocation withForm = UltramanMod.prefix("textures/entity/" + ultraman + "/" + form + "/" + type + ".png");
    // Same split as the model getter, but there are three candidates; only the last is returned
    // unchecked.
    if (rm.getResource(withForm).isPresent()) return withForm;
    // Fallback to normalized form name
    ResourceLocation normalized = UltramanMod.prefix("textures/entity/" + ultraman + "/" + form + "/" + ultraman + ".png");
    if (rm.getResource(normalized).isPresent()) return normalized;
    // Legacy fallback
    return UltramanMod.prefix("textures/entity/ultraman_" + type + ".png");
  }

  @Override
  public ResourceLocation getAnimationResource(UltramanEntity animatable) {
    String type = animatable.getUltramanType();
    String ultraman = type;
    String form = "default";
    int idx = type.lastIndexOf('_');
    if (idx > 0 && idx < type.length() - 1) {
      ultraman = type.substring(0, idx);
      form = type.substring(idx + 1);
    }
    ResourceManager rm = Minecraft.getInstance().getResourceManager();
    // Prefer unified animation: animations/entity/{ultraman}.animation.json
    ResourceLocation normalized = UltramanMod.prefix("animations/entity/" + ultraman + ".animation.json");
    // The per-name file wins over the per-form one; if neither exists, the per-name path is still
    // returned.
    if (rm.getResource(normalized).isPresent()) return normalized;
    // Fallback to layered animation if present
    ResourceLocation layered = UltramanMod.prefix("animations/entity/" + ultraman + "/" + form + "/" + ultraman + ".animation.json");
    if (rm.getResource(layered).isPresent()) return layered;
    return normalized;
  }

  @Override
  public void applyMolangQueries(AnimationState<UltramanEntity> animationState, double currentTick) {
    super.applyMolangQueries(animationState, currentTick);
    UltramanEntity ultraman = animationState.getAnimatable();
    Player player = ultraman.getPlayer();

    // Without a player only the superclass queries apply, so the bones keep their animated pose.
    if (player == null) return;

    // The sign is negated so looking up (negative XRot) gives a positive pitch.
    final float radianPitchAsFloat = -player.getXRot() * Mth.DEG_TO_RAD;
    // Yaw is the head's turn relative to the body in degrees; it is applied negated to the head's
    // Y rotation below.
    final float distanceYaw = player.getYHeadRot() - player.yBodyRot;
    final float radianYawAsFloat = distanceYaw * Mth.DEG_TO_RAD;

    float headPitch = radianPitchAsFloat;

    boolean fallFlying = UltramanFlightAnimationManager.isPlayingFlightAnimation(player);
    boolean isSwimming = player.isSwimming();
    
    // 游泳或飞行时，如果朝下（XRot > 0），强制向上看（抬头）
    if ((fallFlying || isSwimming) && player.getXRot() > 0) {
      headPitch = Math.abs(headPitch);
    }
    // 飞行时，强化头部旋转
    if (fallFlying && headPitch > 0) {
      // Example: 0.524 × 1.75 = 0.917 stays; XRot 60 gives 1.047 × 1.75 = 1.833, which is clamped
      // to 1.45.
      headPitch *= 1.75f;
      headPitch = Mth.clamp(headPitch, 0.0f, 1.45f);
    }
    // 飞行时，如果俯仰角度较小（不超过45度），强制向上看
    if (fallFlying && Math.abs(player.getXRot()) <= 45) {
      // Within ±45° the pitch is at least 0.8 rad: XRot 10 gives 0.175 × 1.75 = 0.305, raised to
      // 0.8.
      headPitch = Math.max(headPitch, 0.8f);
    }
    
    AnimationProcessor<UltramanEntity> processor = this.getAnimationProcessor();
    // Bones can only be looked up through the processor, so every override below is skipped
    // without one.
    if (processor == null) return;
    
    // 尝试多种骨骼名称（大小写兼容）
    Function<List<String>, GeoBone> getBoneFirst = (List<String> names) -> {
      for (String n : names) {
        GeoBone b = processor.getBone(n);
        if (b != null) return b;
      }
      return null;
    };

    GeoBone head = getBoneFirst.apply(Arrays.asList("head", "Head"));
    GeoBone body = getBoneFirst.apply(Arrays.asList("body", "Body", "torso"));
    GeoBone leftArm = getBoneFirst.apply(Arrays.asList("left_arm", "LeftArm", "leftArm"));
    GeoBone rightArm = getBoneFirst.apply(Arrays.asList("right_arm", "RightArm", "rightArm"));
    GeoBone leftLeg = getBoneFirst.apply(Arrays.asList("left_leg", "LeftLeg", "leftLeg"));
    GeoBone rightLeg = getBoneFirst.apply(Arrays.asList("right_leg", "RightLeg", "rightLeg"));

    if (head != null) {
      head.setRotX(headPitch);
      head.setRotY(-radianYawAsFloat);
    }

    // Apply the entity's stored model rotation states
    if (body != null) {
      // These stored values replace whatever rotation the animation gave the bone this frame.
      body.setRotX(ultraman.modelBodyX);
      body.setRotY(ultraman.modelBodyY);
      body.setRotZ(ultraman.modelBodyZ);
    }
    if (leftArm != null) {
      leftArm.setRotX(ultraman.modelLeftArmX);
      leftArm.setRotY(ultraman.modelLeftArmY);
      leftArm.setRotZ(ultraman.modelLeftArmZ);
    }
    if (rightArm != null) {
      rightArm.setRotX(ultraman.modelRightArmX);
      rightArm.setRotY(ultraman.modelRightArmY);
      rightArm.setRotZ(ultraman.modelRightArmZ);
    }
    if (leftLeg != null) {
      leftLeg.setRotX(ultraman.modelLeftLegX);
      leftLeg.setRotY(ultraman.modelLeftLegY);
      leftLeg.setRotZ(ultraman.modelLeftLegZ);
    }
    if (rightLeg != null) {
      rightLeg.setRotX(ultraman.modelRightLegX);
      rightLeg.setRotY(ultraman.modelRightLegY);
      rightLeg.setRotZ(ultraman.modelRightLegZ);
    }

    // 处理下蹲姿势
    if (player.isCrouching()) {
      float legZOffset = 1.7f;
      float legYOffset = 3.2f;

      float upperZOffset = -2.0f;
      float upperYOffset = -1.0f;

      if (body != null) {
        body.setPosZ(upperZOffset);
        body.setPosY(upperYOffset);
      }
      if (head != null) {
        head.setPosZ(upperZOffset);
        head.setPosY(upperYOffset);
      }
      if (leftArm != null) {
        leftArm.setPosZ(upperZOffset);
        leftArm.setPosY(upperYOffset);
      }
      if (rightArm != null) {
        rightArm.setPosZ(upperZOffset);
        rightArm.setPosY(upperYOffset);
      }

      if (leftLeg != null) {
        leftLeg.setPosZ(legZOffset);
        leftLeg.setPosY(legYOffset);
      }
      if (rightLeg != null) {
        rightLeg.setPosZ(legZOffset);
        rightLeg.setPosY(legYOffset);
      }
    }
  }
}
