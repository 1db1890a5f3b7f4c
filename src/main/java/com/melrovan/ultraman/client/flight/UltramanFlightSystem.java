package com.melrovan.ultraman.client.flight;

import com.melrovan.ultraman.client.animation.UltramanFlightAnimationManager;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.network.FlightAnimationMessage;
import com.melrovan.ultraman.network.FlightMovementMessage;
import com.melrovan.ultraman.network.FlightPoseMessage;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Core flight system for Ultraman - 360° flight mechanics.
 * This system handles the flight movement, momentum, and controls.
 */
public class UltramanFlightSystem {
    
    // Flight parameters
    public static class FlightConfig {
        /** Base acceleration-like throttle. */
        public static final float WINGS_SPEED = 0.025f;
        
        /** When you face nearly straight up, extra lift is multiplied by this factor. */
        public static final float UPWARD_ATTACK_MULTIPLIER = 2.75f;
        
        /** Threshold angle for "upwards attack" detection (degrees away from -90° pitch). */
        public static final float UPWARD_ATTACK_ANGLE = 15.0f;
        
        /** Keep a bit of glide feel. */
        public static final float MOMENTUM_BLEND_FACTOR = 1.5f;
        
        /** Beyond this height, climbing is heavily reduced. */
        public static final float MAX_FLIGHT_HEIGHT = 320.0f;
        
        /** Enable free 360° pitch control. */
        public static final boolean ENABLE_360_FLIGHT = true;
        
        /** Water speed multiplier. */
        public static final float WATER_SPEED_MULTIPLIER = 5.5f;
    }
    
    private static final ConcurrentHashMap<Integer, Integer> FORWARD_RELEASE_DEBOUNCE = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, Boolean> PREVIOUS_FORWARD_STATE = new ConcurrentHashMap<>();

    /**
     * Main flight tick handler
     */
    public static boolean onUltramanFlightTick(AbstractClientPlayer player, Level level) {
        if (!ClientUltramanRenderer.isPlayerTransformed(player)) {
            return false;
        }

        if (!player.isFallFlying()) {
            return false;
        }

        // Stop flying when touching ground
        if (player.onGround()) {
            UltramanFlightHandler.stopFlying(player);
            return false;
        }

        // Check forward key state and send to server only on change
        Minecraft mc = Minecraft.getInstance();
        boolean forward = mc.options.keyUp.isDown();
        int playerId = player.getId();
        Boolean previousForward = PREVIOUS_FORWARD_STATE.get(playerId);
        // A message goes out only on the first tick seen for an id or when forward changes state,
        // not every tick.
        if (previousForward == null || previousForward != forward) {
            PREVIOUS_FORWARD_STATE.put(playerId, forward);
            PacketDistributor.sendToServer(
                new FlightMovementMessage(forward));
        }

        // Handle flight animation based on client-side forward key state
        UltramanFlightAnimationManager.FlightAnimationState animState = UltramanFlightAnimationManager.getFlightAnimationState(player);
        if (forward) {
            FORWARD_RELEASE_DEBOUNCE.remove(player.getId());
            // Forward pressed after a pause restarts the loop animation and sends START again to
            // the server.
            if (animState == UltramanFlightAnimationManager.FlightAnimationState.NONE) {
                UltramanFlightAnimationManager.transitionToFlyingLoop(player);
                // Notify server that the flight animation and pose started again
                PacketDistributor.sendToServer(
                    new FlightAnimationMessage(
                        FlightAnimationMessage.State.START));
                PacketDistributor.sendToServer(
                    new FlightPoseMessage(
                        FlightPoseMessage.Action.START));
            }
        } else {
            FORWARD_RELEASE_DEBOUNCE.remove(player.getId());
            if (animState == UltramanFlightAnimationManager.FlightAnimationState.FLYING || 
                animState == UltramanFlightAnimationManager.FlightAnimationState.STARTING) {
                UltramanFlightAnimationManager.pauseFlightAnimation(player);
            }
            // Don't perform any flight movement when forward is not held
            return false;
        }
        
        // Get look direction and current velocity
        Vec3 lookDirection = player.getLookAngle();
        Vec3 currentVelocity = player.getDeltaMovement();

        // Ensure no swimming animation interferes with flight
        player.setSwimming(false);
        
        // --- Vertical control (Shift/Space) - direct velocity modification ---
        // Checked before collision handling
        boolean sneak = mc.options.keyShift.isDown();
        boolean jump  = mc.options.keyJump.isDown();

        // Sneak alone subtracts 0.08 and jump alone adds 0.05 each tick. Both held cancel out.
        if (sneak && !jump) {
            // Sneak only: descend
            player.setDeltaMovement(currentVelocity.x, currentVelocity.y - 0.08, currentVelocity.z);
            currentVelocity = player.getDeltaMovement();
        } else if (jump && !sneak) {
            // Jump only: ascend
            player.setDeltaMovement(currentVelocity.x, currentVelocity.y + 0.05, currentVelocity.z);
            currentVelocity = player.getDeltaMovement();
        }

        // --- Horizontal collision soft handling ---
        if (player.horizontalCollision) {
            double up = 0.2;
            double slide = 0.1;
            Vec3 adjust = new Vec3(lookDirection.x * slide, up, lookDirection.z * slide);
            // On a wall hit, 60% of velocity is kept, plus 0.2 up and 0.1 along the look. Thrust
            // is skipped that tick.
            player.setDeltaMovement(currentVelocity.scale(0.6).add(adjust));
            return true;
        }
        
        // --- Acceleration + momentum ---
        float upwardsAngleOfAttack = Mth.degreesDifferenceAbs(player.getXRot(), -90.0f);
        float baseSpeed = FlightConfig.WINGS_SPEED;
        
        // Water boost
        if (player.isInWater() || player.isUnderWater()) {
            baseSpeed *= FlightConfig.WATER_SPEED_MULTIPLIER;
        }
        
        // Upwards attack (point up) gets boosted lift
        if (upwardsAngleOfAttack <= FlightConfig.UPWARD_ATTACK_ANGLE) {
            baseSpeed *= FlightConfig.UPWARD_ATTACK_MULTIPLIER;
        }
        
        // High altitude climb penalty
        if (player.getY() > FlightConfig.MAX_FLIGHT_HEIGHT && lookDirection.y > 0) {
            baseSpeed *= 0.3f;
        }
        
        // Build acceleration vector
        Vec3 targetVelocity = new Vec3(
            lookDirection.x * baseSpeed + (lookDirection.x * FlightConfig.MOMENTUM_BLEND_FACTOR - currentVelocity.x) * baseSpeed,
            lookDirection.y * baseSpeed + (lookDirection.y * FlightConfig.MOMENTUM_BLEND_FACTOR - currentVelocity.y) * baseSpeed,
            lookDirection.z * baseSpeed + (lookDirection.z * FlightConfig.MOMENTUM_BLEND_FACTOR - currentVelocity.z) * baseSpeed
        );
        
        player.setDeltaMovement(currentVelocity.add(targetVelocity));
        
        return true;
    }
    
    /**
     * Check if player can start flying
     */
    public static boolean canStartFlying(Player player) {
        if (!ClientUltramanRenderer.isPlayerTransformed(player)) {
            return false;
        }
        
        // Can't start flying while on the ground
        if (player.onGround()) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Stop flying and reset state with slow falling for landing.
     */
    public static void stopFlying(Player player) {
        // Slow fall is set only if the player is still fall flying when this is called.
        if (player.isFallFlying()) {
            // Enable slow falling for landing
            UltramanFlightHandler.setSlowFalling(player, true);
            
            // Correct rotation after stopping 360° flight
            correctPlayerRotation(player);
        }
    }
    
    /**
     * Corrects player rotation after stopping 360° flight
     */
    private static void correctPlayerRotation(Player player) {
        // Pitch within [−90, 90] is left unchanged. Otherwise pitch is rewritten and yaw is turned
        // by 180° without wrapping.
        float xRot = player.getXRot();
        
        // If pitch is extreme (beyond 90° or below -90°), we need to bring it back
        if (xRot < -90 || xRot > 90) {
            float xRotOffset = xRot < -90 ? xRot + 180.0F : xRot - 180.0F;
            float xRotDiff = xRotOffset * 2;
            xRot += xRot < -90 ? 180.0F - xRotDiff : -180.0F - xRotDiff;
            float yRot = 180.0F + player.getYRot();
            
            player.setXRot(xRot);
            player.setYRot(yRot);
        }
    }
    
    /**
     * Get flight debug information
     */
    public static String getFlightDebugInfo(Player player) {
        if (!ClientUltramanRenderer.isPlayerTransformed(player)) {
            return "Not transformed";
        }
        
        if (!player.isFallFlying()) {
            return "Not flying";
        }
        
        Vec3 velocity = player.getDeltaMovement();
        float speed = (float) velocity.length();
        // 0 means straight up, matching the angle used for the lift boost.
        float upwardsAngle = Mth.degreesDifferenceAbs(player.getXRot(), -90.0f);
        
        return String.format("Flying - Speed: %.3f, Angle: %.1f°, Height: %.1f", 
            speed, upwardsAngle, player.getY());
    }
}
