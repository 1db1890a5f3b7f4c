package com.melrovan.ultraman.client.flight;

import com.melrovan.ultraman.client.animation.UltramanFlightAnimationManager;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.network.FlightAnimationMessage;
import com.melrovan.ultraman.network.FlightPoseMessage;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Handles Ultraman flight, hover, and slow falling mechanics.
 * Supports 360° flight, hovering (double-space), and water levitation.
 */
public class UltramanFlightHandler {
    
    // Player state tracking
    private static final ConcurrentHashMap<Integer, Boolean> SLOW_FALLING_PLAYERS = new ConcurrentHashMap<>();
    /**
     * Entries are keyed by entity id. Only true is ever stored, and a missing entry reads as
     * false.
     */
    private static final ConcurrentHashMap<Integer, Boolean> HOVERING_PLAYERS = new ConcurrentHashMap<>();
    
    // Track vertical hover input (-20 to +20, affects altitude rate)
    // 0 = drift mode (gentle bobbing), non-zero = intentional movement
    private static final ConcurrentHashMap<Integer, Integer> VERTICAL_HOVER = new ConcurrentHashMap<>();
    
    // Double-space tracking for hover toggle
    private static final ConcurrentHashMap<Integer, Long> LAST_JUMP_TIME = new ConcurrentHashMap<>();
    private static final long DOUBLE_CLICK_THRESHOLD = 300; // 300ms for double-space
    
    // ========== Slow Falling Management ==========
    
    public static void setSlowFalling(Player player, boolean slowFalling) {
        if (slowFalling) {
            SLOW_FALLING_PLAYERS.put(player.getId(), true);
        } else {
            SLOW_FALLING_PLAYERS.remove(player.getId());
        }
    }
    
    public static boolean isSlowFalling(Player player) {
        return SLOW_FALLING_PLAYERS.getOrDefault(player.getId(), false);
    }
    
    /**
     * Handles slow falling mechanics - fixes fall speed and stops when landing
     */
    public static void handleSlowFalling(Player player) {
        if (!isSlowFalling(player)) {
            return;
        }
        
        // Reset fall distance to prevent fall damage
        player.fallDistance = 0.0F;
        
        // Stop slow falling when on ground
        if (player.onGround()) {
            setSlowFalling(player, false);
            return;
        }
        
        // Stop slow falling when entering water
        if (player.isInWater() || player.isUnderWater()) {
            setSlowFalling(player, false);
            player.setSwimming(false);
            return;
        }
        
        // Apply slow falling motion - set a constant vertical velocity
        Vec3 currentVelocity = player.getDeltaMovement();
        double slowFallSpeed = -0.4; // Slow fall speed
        
        // The vertical speed is overwritten to −0.4 every tick, not added to, while horizontal
        // motion is left as is.
        player.setDeltaMovement(currentVelocity.x, slowFallSpeed, currentVelocity.z);
    }
    
    // ========== Hover System ==========
    
    /**
     * Starts hovering (double-space in air)
     */
    public static void startHover(Player player) {
        HOVERING_PLAYERS.put(player.getId(), true);
        
        // Stop flying if currently flying
        if (player.isFallFlying()) {
            player.stopFallFlying();
        }
        
        // Reduce momentum but don't completely stop
        Vec3 velocity = player.getDeltaMovement();
        // Vertical motion is zeroed and 60% of horizontal speed is kept, so hover begins level but
        // still coasting.
        player.setDeltaMovement(velocity.x * 0.6, 0, velocity.z * 0.6);
        player.fallDistance = 0.0F;
        player.setSwimming(false);
        
        // Reset vertical hover to neutral
        VERTICAL_HOVER.put(player.getId(), 0);
    }
    
    /**
     * Stops hovering (double-space to cancel)
     */
    public static void stopHover(Player player) {
        HOVERING_PLAYERS.remove(player.getId());
        VERTICAL_HOVER.remove(player.getId());
    }
    
    /**
     * Checks if player is currently hovering
     */
    public static boolean isHovering(Player player) {
        return HOVERING_PLAYERS.getOrDefault(player.getId(), false);
    }
    
    /**
     * Handles hover mechanics each tick - includes vertical drift bobbing
     */
    public static void handleHoverTick(LocalPlayer player) {
        if (!isHovering(player)) {
            return;
        }
        
        player.fallDistance = 0.0F;

        if (player.onGround()) {
            stopHover(player);
            return;
        }

        player.setSwimming(false);

        // Check if in water
        boolean inWater = player.isInWater() || player.isUnderWater();

        // Read the held state of the key mappings
        Minecraft mc = Minecraft.getInstance();
        Options options = mc.options;
        boolean jump = options.keyJump.isDown();
        boolean sneak = options.keyShift.isDown();
        boolean forward = options.keyUp.isDown();
        Vec3 velocity = player.getDeltaMovement();

        // Get current vertical hover state (-20 to +20)
        int verticalHover = VERTICAL_HOVER.getOrDefault(player.getId(), 0);

        // Update vertical hover based on jump/sneak - accumulating for gradual movement
        if (jump && !sneak) {
            // Jump held: increase rise rate (accumulate upward)
            verticalHover = Mth.clamp(verticalHover + 1, -20, 20);
        } else if (sneak && !jump) {
            // Sneak held: increase descent rate (accumulate downward)
            verticalHover = Mth.clamp(verticalHover - 1, -20, 20);
        } else {
            // No key: gradually return to 0 (neutral)
            if (verticalHover != 0) {
                // With no key held, the value steps one unit toward zero each tick, so a full +20
                // takes 20 ticks to fall back into drift mode.
                verticalHover = Mth.clamp(verticalHover + (verticalHover > 0 ? -1 : 1), -20, 20);
            }
        }

        VERTICAL_HOVER.put(player.getId(), verticalHover);

        // Calculate vertical velocity
        double vy;
        // Drift mode bobs with amplitude 0.01 blocks/tick and a period of about 63 ticks (2π ×
        // 10). Any non-zero value moves at value / 60 per tick instead, so 1 gives about 0.017 and
        // 20 gives about 0.333.
        if (verticalHover == 0) {
            // Drift mode - gentle bobbing: sin wave with small amplitude
            vy = Math.sin(player.tickCount / 10.0f) / 100.0;
        } else {
            // Intentional vertical movement - speed proportional to hover value
            // verticalHover 20 = +0.33 blocks/tick upward, -20 = -0.33 blocks/tick downward
            vy = verticalHover / 60.0;
        }

        // If forward pressed while hovering, auto-start flying
        if (forward && UltramanFlightSystem.canStartFlying(player)) {
            startHoverToFly(player);
            return;
        }
        
        // Dampen horizontal movement
        double damp = inWater ? 0.95 : 0.8;

        // Handle collision
        if (player.horizontalCollision) {
            // Move up when hitting a wall
            vy = Math.max(vy, 0.2);
            // Small horizontal drift along the look direction when hitting walls
            Vec3 look = player.getLookAngle();
            double slide = inWater ? 0.05 : 0.02;
            player.setDeltaMovement(look.x * slide, vy, look.z * slide);
            return;
        }

        if (inWater) {
            // In water: weaker horizontal damping, amplified vertical velocity
            player.setDeltaMovement(velocity.x * damp, vy * 2.5, velocity.z * damp);
        } else {
            // In air: normal hover behavior
            player.setDeltaMovement(velocity.x * damp, vy, velocity.z * damp);
        }
    }
    
    /**
     * Start flying directly from hover
     */
    private static void startHoverToFly(Player player) {
        startFlying(player);
    }
    
    // ========== Jump Input Handling ==========
    
    /**
     * Handles jump input for double-space detection (hover toggle)
     */
    public static boolean handleJumpInput(LocalPlayer player) {
        // For untransformed players this returns false without recording a time, so jumps are
        // never tracked for them.
        if (!ClientUltramanRenderer.isPlayerTransformed(player)) {
            return false;
        }
        
        long currentTime = System.currentTimeMillis();
        int playerId = player.getId();
        
        Long lastJumpTime = LAST_JUMP_TIME.get(playerId);
        
        // A second press within 300 ms of the first, inclusive, toggles hover. Removing the stored
        // time means a third quick press starts a new pair instead of toggling again.
        if (lastJumpTime != null && (currentTime - lastJumpTime) <= DOUBLE_CLICK_THRESHOLD) {
            // Double jump detected - toggle hover
            LAST_JUMP_TIME.remove(playerId);
            
            if (isHovering(player)) {
                stopHover(player);
            } else if (player.isFallFlying()) {
                // If flying, stop flying first
                stopFlying(player);
                // A double press while flying ends flight and leaves hover off instead of starting
                // it.
                stopHover(player);
            } else {
                startHover(player);
            }
            
            // A true result means the press was used for the hover toggle.
            return true; // Handled the input
        }
        
        // Record this jump
        LAST_JUMP_TIME.put(playerId, currentTime);
        return false;
    }
    
    // ========== Manual Flight Control ==========
    
    /**
     * Starts Ultraman 360° flight with initial momentum - includes swimming support
     */
    public static void startFlying(Player player) {
        // Stop slow falling and hovering when starting flight
        setSlowFalling(player, false);
        // Slow fall and hover are cleared first so their tick handlers do not overwrite the flight
        // velocity.
        stopHover(player);
        
        player.startFallFlying();
        
        // Add small upward boost to initiate flight
        Vec3 currentVelocity = player.getDeltaMovement();
        Vec3 lookDirection = player.getLookAngle();
        
        // Check if player is in water for swimming flight boost
        boolean inWater = player.isInWater() || player.isUnderWater();
        double boostMultiplier = inWater ? 2.0 : 1.0; // Extra boost in water
        
        // If looking up, give extra upward momentum
        if (lookDirection.y > 0.1) {
            player.setDeltaMovement(currentVelocity.add(0, 0.3 * boostMultiplier, 0)); // Upward boost
        } else {
            // Small forward momentum even when looking straight
            player.setDeltaMovement(currentVelocity.add(
                lookDirection.x * 0.5 * boostMultiplier, 
                0.2 * boostMultiplier, 
                lookDirection.z * 0.5 * boostMultiplier
            ));
        }
        
        // Start flight animation sequence
        UltramanFlightAnimationManager.startFlightAnimation(player);
        
        // Send animation state to server immediately
        PacketDistributor.sendToServer(
            new FlightAnimationMessage(
                FlightAnimationMessage.State.START));
        
        // Send flight pose start packet
        PacketDistributor.sendToServer(
            new FlightPoseMessage(
                FlightPoseMessage.Action.START));
        
    }
    
    /**
     * Stops Ultraman flight
     */
    public static void stopFlying(Player player) {
        // Nothing is sent unless the player is fall flying, so repeated calls do not resend STOP.
        if (player.isFallFlying()) {
            player.stopFallFlying();
            UltramanFlightSystem.stopFlying(player);
            
            // Stop flight animation
            UltramanFlightAnimationManager.stopFlightAnimation(player);
            
            // Send animation state to server immediately
            PacketDistributor.sendToServer(
                new FlightAnimationMessage(
                    FlightAnimationMessage.State.STOP));
            
            // Send flight pose end packet
            PacketDistributor.sendToServer(
                new FlightPoseMessage(
                    FlightPoseMessage.Action.STOP));
            
        }
    }
    
    /**
     * Toggle flight on/off
     */
    public static void toggleFlight(Player player) {
        if (!ClientUltramanRenderer.isPlayerTransformed(player)) {
            return;
        }
        
        if (player.isFallFlying()) {
            stopFlying(player);
        } else if (UltramanFlightSystem.canStartFlying(player)) {
            startFlying(player);
        }
    }
    
    // ========== Cleanup ==========

    public static void cleanupPlayer(Player player) {
        // Drops this id's slow-fall, hover and double-press entries.
        int playerId = player.getId();
        SLOW_FALLING_PLAYERS.remove(playerId);
        HOVERING_PLAYERS.remove(playerId);
        LAST_JUMP_TIME.remove(playerId);
    }

    public static void cleanupAll() {
        SLOW_FALLING_PLAYERS.clear();
        HOVERING_PLAYERS.clear();
        LAST_JUMP_TIME.clear();
    }
    
    // ========== Debug ==========
    
    public static String getDebugInfo() {
        return String.format("SlowFalling: %d, JumpTracking: %d",
            SLOW_FALLING_PLAYERS.size(), LAST_JUMP_TIME.size());
    }
}
