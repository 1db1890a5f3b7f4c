/*
 * Takes over first-person arm rendering for the local player. It hides the arm while the player is
 * the first passenger of certain vehicles and clears arm bending when no animation is running. It
 * also plays a color-timer warning sound that blinks faster as energy drops. When geo replacement
 * is enabled, it cancels the vanilla arm and draws a model chosen from the Ultraman type. The
 * handler is an instance method, so register must be called to put an instance on the NeoForge
 * event bus.
 */
package com.melrovan.ultraman.client.event;

import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.bendylib.UltramanBendingBridge;
import com.melrovan.ultraman.client.fp.ArmGeoModel;
import com.melrovan.ultraman.client.fp.ArmGeoRenderer;
import com.melrovan.ultraman.client.input.ClientToggle;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.common.handlers.UltramanEnergyHandler;
import com.melrovan.ultraman.entity.GutsWing1Entity;
import com.melrovan.ultraman.entity.GutsWing2Entity;
import com.melrovan.ultraman.entity.PlasmaType100Entity;
import com.melrovan.ultraman.entity.SpacePendragonEntity;
import com.melrovan.ultraman.entity.UltramanEntity;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.common.NeoForge;

@OnlyIn(Dist.CLIENT)
public class ClientArmRenderEvents {

    public static void register() {
        NeoForge.EVENT_BUS.register(new ClientArmRenderEvents());
    }

    private ClientArmRenderEvents() {}

    /**
     * Last blink phase per entity id, kept between frames so the warning sound plays on the
     * off-to-on edge and not on every frame.
     */
    private static final java.util.concurrent.ConcurrentHashMap<Integer, Boolean> RED_BLINK_STATE_FP = new java.util.concurrent.ConcurrentHashMap<>();

    @SubscribeEvent
    public void onRenderArm(RenderArmEvent event) {
        if (!(event.getPlayer() instanceof AbstractClientPlayer player)) return;
        Minecraft mc = Minecraft.getInstance();
        // Only the camera owner's own arm in first-person view is handled; anything else leaves
        // the event untouched.
        boolean firstPerson = mc.player != null && mc.player.getUUID().equals(player.getUUID()) && mc.options.getCameraType().isFirstPerson();
        if (!firstPerson) return;

        // In each of these four vehicle checks, being the first passenger cancels the event so no
        // arm is drawn.
        if (player.getVehicle() instanceof SpacePendragonEntity pendragon) {
            if (!pendragon.getPassengers().isEmpty() && pendragon.getPassengers().get(0) == player) {
                event.setCanceled(true);
                return;
            }
        }

        if (player.getVehicle() instanceof GutsWing1Entity wing1) {
            if (!wing1.getPassengers().isEmpty() && wing1.getPassengers().get(0) == player) {
                event.setCanceled(true);
                return;
            }
        }

        if (player.getVehicle() instanceof GutsWing2Entity wing2) {
            if (!wing2.getPassengers().isEmpty() && wing2.getPassengers().get(0) == player) {
                event.setCanceled(true);
                return;
            }
        }

        if (player.getVehicle() instanceof PlasmaType100Entity plasma100) {
            if (!plasma100.getPassengers().isEmpty() && plasma100.getPassengers().get(0) == player) {
                event.setCanceled(true);
                return;
            }
        }

        boolean transformed = ClientUltramanRenderer.isPlayerTransformed(player);
        boolean detransformDelayActive = false;
        try {
            var data = UltramanEnergyData.getData(player);
            detransformDelayActive = data.isDetransformDelayActive();
        } catch (Throwable ignored) {}

        // Runs even for untransformed players: with no animation playing, both arm bends are reset
        // so they do not stay bent after an animation ends. Errors are swallowed.
        try {
            boolean hasActiveAnimation = UltramanAnimationHelper.isPlayingAnimation(player);
            if (!hasActiveAnimation) {
                var base = mc.getEntityRenderDispatcher().getRenderer(player);
                if (base instanceof PlayerRenderer playerRenderer) {
                    PlayerModel<AbstractClientPlayer> armModel = playerRenderer.getModel();
                    UltramanBendingBridge.resetBend(armModel.rightArm);
                    UltramanBendingBridge.resetBend(armModel.leftArm);
                }
            }
        } catch (Throwable ignored) {}
        // From here on the player is either transformed or still inside the detransform delay.
        if (!transformed && !detransformDelayActive) return;

        try {
            float currentEnergy = UltramanEnergyHandler.getCurrentEnergy(player);
            // The warning only runs between 1 and 1200 energy, and the half-cycle in ticks shrinks
            // from 10 to 2 as energy falls. Example: energy 500 gives an interval of 8; at tick
            // 20, 20/8 = 2 is even, so the light is on.
            if (transformed && currentEnergy >= 1.0f && currentEnergy <= 1200.0f) {
                int blinkInterval;
                if (currentEnergy > 600.0f) {
                    blinkInterval = 10;
                } else if (currentEnergy > 450.0f) {
                    blinkInterval = 8;
                } else if (currentEnergy > 300.0f) {
                    blinkInterval = 6;
                } else if (currentEnergy > 150.0f) {
                    blinkInterval = 4;
                } else {
                    blinkInterval = 2;
                }
                // The phase is derived from tickCount, so it changes once per tick and not per
                // rendered frame.
                int currentTick = player.tickCount;
                boolean redBlinkOn = (currentTick / blinkInterval) % 2 == 0;
                boolean wasOn = RED_BLINK_STATE_FP.getOrDefault(player.getId(), false);

                // The first substring match wins, so reordering these checks can change which
                // sound a type gets. Types containing seven get no sound, and a null type leaves
                // the sound null.
                net.minecraft.sounds.SoundEvent redSound = null;
                try {
                    var data = UltramanEnergyData.getData(player);
                    String ultramanType = data.getUltramanType();
                    if (ultramanType != null) {

                        if (ultramanType.contains("seven")) { redSound = null; }
                        else if (ultramanType.contains("ace")) { redSound = com.melrovan.ultraman.registry.ModSounds.ULTRAMAN_ACE_RED.get(); }
                        else if (ultramanType.contains("taro")) { redSound = com.melrovan.ultraman.registry.ModSounds.ULTRAMAN_TARO_RED.get(); }
                        else if (ultramanType.contains("tiga")) { redSound = com.melrovan.ultraman.registry.ModSounds.TIGA_RED.get(); }
                        else if (ultramanType.contains("dyna")) { redSound = com.melrovan.ultraman.registry.ModSounds.DYNA_RED.get(); }
                        else if (ultramanType.contains("agul")) { redSound = com.melrovan.ultraman.registry.ModSounds.AGUL_RED.get(); }
                        else if (ultramanType.contains("gaia")) { redSound = com.melrovan.ultraman.registry.ModSounds.GAIA_RED.get(); }
                        else if (ultramanType.contains("ultraman_max")) { redSound = com.melrovan.ultraman.registry.ModSounds.MAX_RED.get(); }
                        else if (ultramanType.contains("ultraman_mebius")) { redSound = com.melrovan.ultraman.registry.ModSounds.MEBIUS_RED.get(); }
                        else { redSound = com.melrovan.ultraman.registry.ModSounds.ULTRAMAN_FIRST_RED.get(); }
                    }
                } catch (Exception ignored) {}
                // The sound plays only when the phase goes from off to on and a sound was found.
                if (redBlinkOn && !wasOn && redSound != null) {
                    mc.level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                            redSound, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f, false);
                }
                RED_BLINK_STATE_FP.put(player.getId(), redBlinkOn);
            } else {
                // Resetting outside the range means that coming back into it plays the sound at
                // the next on phase.
                RED_BLINK_STATE_FP.put(player.getId(), false);
            }
        } catch (Throwable ignored) {}

        // With replacement off, the vanilla arm renders normally, although the blink sound logic
        // above has already run.
        if (!ClientToggle.GEO_REPLACE_ENABLED) return;
        // The event is cancelled before a model is resolved, so any early return below leaves no
        // arm drawn this frame.
        try { event.setCanceled(true); } catch (Throwable t) { return; }

        var base = mc.getEntityRenderDispatcher().getRenderer(player);
        if (!(base instanceof PlayerRenderer playerRenderer)) return;

        // The type comes from the energy data, then from the client Ultraman entity, then from
        // this default.
        String type = "ultraman_first_normal";
        try {
            var data = UltramanEnergyData.getData(player);
            String dataType = data.getUltramanType();
            if (dataType != null && !dataType.isEmpty()) {
                type = dataType;
            } else {
                UltramanEntity ultra = ClientUltramanRenderer.getOrCreateUltraman(player);
                if (ultra != null) type = ultra.getUltramanType();
            }
        } catch (Throwable ignored) {
            UltramanEntity ultra = ClientUltramanRenderer.getOrCreateUltraman(player);
            if (ultra != null) type = ultra.getUltramanType();
        }

        // The shared static base name is set before resolveModelOrNull is called; a null result
        // ends rendering.
        ArmGeoModel.BASE_NAME = type;
        ResourceLocation rl = ArmGeoModel.resolveModelOrNull();
        if (rl == null) return;

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource buffer = event.getMultiBufferSource();
        int packedLight = event.getPackedLight();
        // The partial tick is read from the client timer so the arm model interpolates smoothly
        // between ticks.
        float partialTick = mc.getTimer().getGameTimeDeltaPartialTick(true);
        HumanoidArm arm = event.getArm();

        try {
            // A new renderer is built for each arm on each frame; render errors are logged instead
            // of escaping the event.
            ArmGeoRenderer renderer = new ArmGeoRenderer();
            renderer.renderArm(poseStack, buffer, packedLight, partialTick, player, playerRenderer.getModel(), arm);
        } catch (Exception e) {
            com.melrovan.ultraman.UltramanMod.LOGGER.error("[FP Arm] Render failed", e);
        }
    }
}
