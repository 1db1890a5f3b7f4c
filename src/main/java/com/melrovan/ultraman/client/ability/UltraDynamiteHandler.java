package com.melrovan.ultraman.client.ability;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.input.ModKeyBindings;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.network.UltraDynamiteMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Ultra Dynamite ability handler.
 * <p>
 * Flow:
 * 1. Player presses use_ability_key with ultra_dynamite selected → starts charging (4.5s) + animation
 * 2. During charging, if player releases key → cancel charging (stop animation, back to idle)
 * 3. After charging completes (4.5s) → enters "moving" phase with walk animation, player moves forward
 *    - If player continues holding use_ability_key → keep moving forward
 *    - If player releases use_ability_key → explode immediately
 * 4. After 10s of moving → auto explosion
 *    - No infinite energy → enter used state
 *    - Has infinite energy → back to idle
 *
 * Required energy: 900 points
 * Flame VFX: second phase of charging + moving phase
 */
public class UltraDynamiteHandler {

    public enum DynamitePhase {
        IDLE,
        CHARGING,
        MOVING,
        USED   // after explosion (no infinite energy)
    }

    // Client-side state for all players (used for remote player animation ticking)
    private static final Map<UUID, DynamitePhase> PHASES = new ConcurrentHashMap<>();
    /**
     * Keyed by player UUID alongside PHASES. A concurrent map lets clientTick write counts while
     * iterating PHASES.keySet() without a ConcurrentModificationException.
     */
    private static final Map<UUID, Integer> PHASE_TICKS = new ConcurrentHashMap<>();

    // Timing constants (ticks) — 20 ticks = 1 second
    private static final int CHARGE_DURATION = 90;        // 4.5 seconds charging
    private static final float REQUIRED_ENERGY = 900.0F;  // min energy to start
    private static final float EXPLOSION_DAMAGE = 450.0F;
    private static final double MOVE_SPEED_NORMAL = 0.6;
    private static final double MOVE_SPEED_FULLSCALE = 1.4;
    private static final int MAX_MOVING_DURATION = 200;  // 10 seconds = 200 ticks, auto explode after this

    // Animation resource paths
    private static final String ANIMATION_FILE = "player_animations/taro_animation";
    private static final String CHARGE_ANIMATION = "ultra_dynamite";
    private static final String MOVE_ANIMATION = "ultra_dynamite_walke";

    /**
     * Called every client tick. Updates phase timers and checks key state.
     */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        // Always tick all remote players' animations (so other players' Ultramen also animate)
        for (UUID remotePlayerId : PHASES.keySet()) {
            if (remotePlayerId.equals(player.getUUID())) continue; // Local player handled below
            DynamitePhase phase = PHASES.get(remotePlayerId);
            // Remote counters advance only in CHARGING and MOVING, and only if an entry already
            // exists. The local player is skipped because the switch below advances its own
            // counter.
            if (phase == DynamitePhase.CHARGING || phase == DynamitePhase.MOVING) {
                Integer ticks = PHASE_TICKS.get(remotePlayerId);
                if (ticks != null) {
                    PHASE_TICKS.put(remotePlayerId, ticks + 1);
                }
            }
        }

        UUID playerId = player.getUUID();

        boolean transformed = ClientUltramanRenderer.isPlayerTransformed(player);

        if (!transformed) {
            // Reset if not transformed
            DynamitePhase phase = PHASES.get(playerId);
            // Un-transforming removes the entry, USED included, so the next transformation starts
            // from IDLE. No packet is sent and the animation is not stopped here.
            if (phase != null && phase != DynamitePhase.IDLE) {
                resetState(player);
            }
            return;
        }

        boolean useAbilityKeyDown = ModKeyBindings.USE_ABILITY_KEY.isDown();

        // Check if ultra_dynamite is the selected ability
        int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
        boolean isUltraDynamiteAbility = false;
        // Any exception while reading the energy data leaves the ability unselected, so the later
        // getData calls in IDLE and USED are not reached.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType != null && ultramanType.contains("taro") && selectedAbility == 3) {
                isUltraDynamiteAbility = true;
            }
        } catch (Throwable ignored) {
        }

        // A missing entry counts as IDLE with zero ticks.
        DynamitePhase currentPhase = PHASES.getOrDefault(playerId, DynamitePhase.IDLE);
        int phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);

        switch (currentPhase) {
            case IDLE -> {
                // Start charging if ultra_dynamite selected and key pressed
                if (transformed && useAbilityKeyDown && isUltraDynamiteAbility) {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    if (data.getCurrentEnergy() >= REQUIRED_ENERGY) {
                        startCharging(player);
                    }
                }
            }
            case CHARGING -> {
                // The counter is bumped before the checks, so it reads 1 to 90 over the charge and
                // startMoving runs on the 90th charging tick.
                PHASE_TICKS.put(playerId, phaseTicks + 1);
                phaseTicks++;

                // If key released during charging → cancel charging
                if (!useAbilityKeyDown) {
                    cancelCharging(player);
                    return;
                }

                // After charge duration, enter moving phase
                if (phaseTicks >= CHARGE_DURATION) {
                    startMoving(player);
                }
            }
            case MOVING -> {
                // The local phaseTicks keeps the value from before the increment. The timeout
                // fires on the 201st moving tick, when the count read at the top of the tick is
                // 200.
                PHASE_TICKS.put(playerId, phaseTicks + 1);

                // Apply forward movement
                applyForwardMovement(player);

                // Auto explosion after MAX_MOVING_DURATION (10 seconds)
                if (phaseTicks >= MAX_MOVING_DURATION) {
                    UltramanMod.LOGGER.info("Ultra Dynamite auto-exploded after 10 seconds for player {}", player.getName().getString());
                    // Movement for this tick is already applied before the explosion. With
                    // infinite energy the phase becomes IDLE, so a key still held after a timeout
                    // can start a new charge on the next tick if energy is at least 900.
                    triggerExplosion(player);
                    return;
                }

                // If key is still held, keep moving
                if (!useAbilityKeyDown) {
                    // Player released key → explode immediately
                    triggerExplosion(player);
                }
            }
            case USED -> {
                // With infinite energy and enough energy, allow re-use
                if (transformed && useAbilityKeyDown && isUltraDynamiteAbility) {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    // This only returns to IDLE; charging starts on the next tick if the key is
                    // still held. Without infinite energy, USED stays until the player
                    // un-transforms or resetUsedState is called.
                    if (data.hasInfiniteEnergy() && data.getCurrentEnergy() >= REQUIRED_ENERGY) {
                        // Reset to idle to allow re-use
                        PHASES.put(playerId, DynamitePhase.IDLE);
                    }
                }
            }
        }
    }

    /**
     * Start charging: play ultra_dynamite animation, send start packet to server.
     */
    private static void startCharging(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PHASES.put(playerId, DynamitePhase.CHARGING);
        PHASE_TICKS.put(playerId, 0);

        // Play charge animation with fade on layer 2
        UltramanAnimationHelper.playNamedWithFade(player, ANIMATION_FILE, CHARGE_ANIMATION, 2);

        // The server gets a message at each transition (START, CANCEL, MOVING, EXPLODE), and the
        // local phase has already changed before the send.
        PacketDistributor.sendToServer(new UltraDynamiteMessage(UltraDynamiteMessage.Action.START));
        UltramanMod.LOGGER.info("Ultra Dynamite charging started for player {}", player.getName().getString());
    }

    /**
     * Cancel charging: stop animation, notify server, go back to idle.
     */
    private static void cancelCharging(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PHASES.put(playerId, DynamitePhase.IDLE);
        PHASE_TICKS.put(playerId, 0);

        // Stop the animation playback
        UltramanAnimationHelper.stopAnimation(player, 2);

        PacketDistributor.sendToServer(new UltraDynamiteMessage(UltraDynamiteMessage.Action.CANCEL));
        UltramanMod.LOGGER.info("Ultra Dynamite cancelled for player {}", player.getName().getString());
    }

    /**
     * Start moving phase: switch to walk animation, notify server.
     */
    private static void startMoving(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PHASES.put(playerId, DynamitePhase.MOVING);
        PHASE_TICKS.put(playerId, 0);

        // Switch to walk animation
        UltramanAnimationHelper.playNamedWithFade(player, ANIMATION_FILE, MOVE_ANIMATION, 2);

        PacketDistributor.sendToServer(new UltraDynamiteMessage(UltraDynamiteMessage.Action.MOVING));
        UltramanMod.LOGGER.info("Ultra Dynamite moving phase started for player {}", player.getName().getString());
    }

    /**
     * Apply forward movement to the player.
     */
    private static void applyForwardMovement(LocalPlayer player) {
        // Blocks per tick: 0.6 normally, 1.4 at full scale. An exception reading the energy data
        // keeps 0.6.
        double moveSpeed = MOVE_SPEED_NORMAL;
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data.isFullScale()) {
                moveSpeed = MOVE_SPEED_FULLSCALE;
            }
        } catch (Throwable ignored) {
        }

        // Move in the direction the player is looking (horizontal only)
        Vec3 lookAngle = player.getLookAngle();
        // The horizontal part of the look vector is not normalized, so looking up or down shortens
        // the push. At 60 degrees pitch the horizontal length is 0.5, giving 0.7 per tick at full
        // scale.
        Vec3 movement = new Vec3(lookAngle.x * moveSpeed, 0, lookAngle.z * moveSpeed);

        // Apply as delta movement, keeping vertical motion
        Vec3 currentMotion = player.getDeltaMovement();
        // Horizontal velocity is overwritten every tick, replacing walking input and knockback
        // while moving. Vertical velocity is kept so gravity and jumps still act.
        player.setDeltaMovement(movement.x, currentMotion.y, movement.z);
    }

    /**
     * Trigger the final explosion: play explosion sound, send packet, reset state.
     */
    private static void triggerExplosion(LocalPlayer player) {
        UUID playerId = player.getUUID();

        // Check if player has infinite energy
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // The phase after the explosion depends only on infinite energy; the energy amount is not
        // checked here.
        if (data.hasInfiniteEnergy()) {
            // Infinite energy: reset to idle immediately so they can try again
            PHASES.put(playerId, DynamitePhase.IDLE);
        } else {
            // Normal: mark as used
            PHASES.put(playerId, DynamitePhase.USED);
        }
        PHASE_TICKS.put(playerId, 0);

        // Stop animation
        UltramanAnimationHelper.stopAnimation(player, 2);

        // Send explosion packet to server
        PacketDistributor.sendToServer(new UltraDynamiteMessage(UltraDynamiteMessage.Action.EXPLODE));

        // Client-side explosion sound
        player.playSound(SoundEvents.GENERIC_EXPLODE.value(), 2.0F, 1.0F);

        UltramanMod.LOGGER.info("Ultra Dynamite exploded for player {}", player.getName().getString());
    }

    /**
     * Reset all state for a player.
     */
    private static void resetState(LocalPlayer player) {
        UUID playerId = player.getUUID();
        // Entries are removed rather than set to IDLE; lookups default to IDLE and zero ticks.
        PHASES.remove(playerId);
        PHASE_TICKS.remove(playerId);
    }

    // ==================== Query methods ====================

    /**
     * Check if the local player is in an active ultra dynamite phase (charging or moving).
     */
    public static boolean isActive() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        DynamitePhase phase = PHASES.getOrDefault(mc.player.getUUID(), DynamitePhase.IDLE);
        return phase == DynamitePhase.CHARGING || phase == DynamitePhase.MOVING;
    }

    /**
     * Check if currently charging.
     */
    public static boolean isCharging() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        return PHASES.getOrDefault(mc.player.getUUID(), DynamitePhase.IDLE) == DynamitePhase.CHARGING;
    }

    /**
     * Check if ultra dynamite is in used state.
     */
    public static boolean isUsed() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        return PHASES.getOrDefault(mc.player.getUUID(), DynamitePhase.IDLE) == DynamitePhase.USED;
    }

    /**
     * Reset the used state for a player.
     */
    public static void resetUsedState(LocalPlayer player) {
        if (player != null) {
            PHASES.remove(player.getUUID());
            PHASE_TICKS.remove(player.getUUID());
        }
    }

    /**
     * Set a remote player's dynamite phase.
     */
    public static void setRemotePlayerPhase(UUID playerId, DynamitePhase phase) {
        if (playerId == null) return;
        PHASES.put(playerId, phase);
        // A remote CHARGING phase starts its counter at 20, which is past the 10-tick threshold.
        // Flame VFX therefore shows at once with alpha (20 - 10) / 30 ≈ 0.33; every other phase
        // starts at 0.
        PHASE_TICKS.put(playerId, phase == DynamitePhase.CHARGING ? 20 : 0);
    }

    /**
     * Clear a remote player's dynamite state.
     */
    public static void clearRemotePlayerPhase(UUID playerId) {
        if (playerId == null) return;
        PHASES.remove(playerId);
        PHASE_TICKS.remove(playerId);
    }

    /**
     * Advance a remote player's phase ticks by one.
     */
    public static void tickRemotePlayer(UUID playerId) {
        if (playerId == null) return;
        Integer currentTicks = PHASE_TICKS.get(playerId);
        // Only advances counters that already exist; unknown players are not added. clientTick
        // already advances remote counters in CHARGING and MOVING, so calling this for the same
        // tick advances them twice.
        if (currentTicks != null) {
            PHASE_TICKS.put(playerId, currentTicks + 1);
        }
    }

    /**
     * Get flame VFX alpha for rendering.
     * Returns 0 during the first 10 ticks of charging, then ramps 0→1 over ticks 10-40,
     * then flickers for the rest of charging and during the moving phase.
     *
     * @param player the player to check
     * @return alpha value (0.0 to 1.0), 0 means no VFX
     */
    public static float getFlameVfxAlpha(Player player) {
        if (player == null) return 0.0F;
        DynamitePhase phase = PHASES.getOrDefault(player.getUUID(), DynamitePhase.IDLE);
        int ticks = PHASE_TICKS.getOrDefault(player.getUUID(), 0);

        if (phase == DynamitePhase.CHARGING) {
            // First 0.5s (10 ticks): no VFX
            if (ticks < 10) {
                return 0.0F;
            }
            // Ticks 10-40: fade in linearly
            if (ticks < 40) {
                // Linear ramp: tick 10 gives 0, tick 25 gives 0.5 and tick 39 gives about 0.97.
                // From tick 40 the flicker takes over.
                return (ticks - 10) / 30.0F;
            }
            return getFlickerAlpha(ticks);
        } else if (phase == DynamitePhase.MOVING) {
            return getFlickerAlpha(ticks);
        } else {
            return 0.0F;
        }
    }

    /**
     * Calculate flicker alpha from sine oscillations, clamped to 0.5-1.0.
     */
    private static float getFlickerAlpha(int ticks) {
        // base spans 0.4 to 1.0 and noise spans -0.2 to 0.2, so the sum spans 0.2 to 1.2 before
        // the clamp to 0.5-1.0. At tick 0 both sines are 0 and the result is 0.7.
        double base = 0.7 + 0.3 * Math.sin(ticks * 0.5);
        double noise = 0.1 * Math.sin(ticks * 1.7) + 0.1 * Math.sin(ticks * 2.3);
        return (float) Math.max(0.5, Math.min(1.0, base + noise));
    }

    /**
     * Check if flame VFX should be rendered for a player.
     * True during second phase of charging and entire moving phase.
     */
    public static boolean shouldRenderFlameVfx(Player player) {
        if (player == null) return false;
        DynamitePhase phase = PHASES.getOrDefault(player.getUUID(), DynamitePhase.IDLE);
        int ticks = PHASE_TICKS.getOrDefault(player.getUUID(), 0);
        // At exactly tick 10 of charging this returns true while getFlameVfxAlpha still returns 0.
        return (phase == DynamitePhase.CHARGING && ticks >= 10) || phase == DynamitePhase.MOVING;
    }
}
