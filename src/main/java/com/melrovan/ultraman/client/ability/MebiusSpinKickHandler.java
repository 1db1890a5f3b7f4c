/*
 * Runs a client-side jump-and-dash kick as a per-player phase machine: a rise, a short pause, a
 * dash along the look direction, then a cooldown with a landing animation. clientTick runs once
 * per client tick and reads the key and ability slot for the local player. It advances the phase
 * timer, forces the player's velocity, and calls a transition method that records the new phase,
 * plays an animation and sends a state message to the server. startHitCountdown, which is called
 * from outside, shortens the dash after a hit is reported. A single static cooldown counter,
 * shared by all players, gates new kicks and the return from COOLDOWN to IDLE.
 */
package com.melrovan.ultraman.client.ability;

import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.flight.UltramanFlightHandler;
import com.melrovan.ultraman.client.input.ModKeyBindings;
import com.melrovan.ultraman.client.render.LeoKickVfxState;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.network.MebiusSpinKickDamageMessage;
import com.melrovan.ultraman.network.MebiusSpinKickMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class MebiusSpinKickHandler {

    /**
     * Phases run in the declared order: JUMP, then UP, then ON, then COOLDOWN, then back to IDLE.
     */
    public enum KickPhase {
        IDLE,
        JUMP,
        UP,
        ON,
        COOLDOWN
    }

    /**
     * All maps are keyed by player UUID. In HIT_COUNTDOWN and LANDING_COUNTDOWN a missing key is
     * read as -1, meaning no countdown is running.
     */
    private static final Map<UUID, KickPhase> KICK_PHASES = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> PHASE_TICKS = new ConcurrentHashMap<>();
    private static final Map<UUID, Double> JUMP_START_Y = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> HIT_COUNTDOWN = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> LANDING_COUNTDOWN = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> WAITING_FOR_GROUND = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WAITING_TICKS = new ConcurrentHashMap<>();

    /**
     * The rise lasts 40 ticks (2 s), the pause 5 ticks, the dash up to 80 ticks (4 s) and the
     * cooldown 40 ticks.
     */
    private static final int JUMP_DURATION = 40;
    private static final int UP_DURATION = 5;
    private static final int ON_DURATION = 80;
    private static final int COOLDOWN_DURATION = 40;
    /**
     * This value is only compared against current energy before starting a kick.
     */
    private static final float ENERGY_COST = 50.0f;
    private static final float KICK_DAMAGE = 215.0f;
    private static final float JUMP_SPEED = 0.8f;
    private static final float DASH_SPEED = 1.5f;

    /**
     * This is one counter for the whole client rather than per player, and it ticks down every
     * tick even when the player is not transformed.
     */
    private static int cooldownTicks = 0;

    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }

        UUID playerId = player.getUUID();
        boolean transformed = ClientUltramanRenderer.isPlayerTransformed(player);

        // The decrement runs before the switch, so COOLDOWN can return to IDLE on the same tick
        // the counter reaches 0.
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }

        boolean useAbilityKeyDown = ModKeyBindings.USE_ABILITY_KEY.isDown();
        int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
        
        // The flag is set only for a "mebius" type with ability slot 3 selected, and any exception
        // leaves it false.
        boolean isMebiusSpinKickAbility = false;
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType != null && ultramanType.contains("mebius") && selectedAbility == 3) {
                isMebiusSpinKickAbility = true;
            }
        } catch (Throwable ignored) {}

        KickPhase currentPhase = KICK_PHASES.getOrDefault(playerId, KickPhase.IDLE);
        int phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);

        switch (currentPhase) {
            case IDLE -> {
                // A kick starts only once the shared cooldown has run out and energy is at least
                // 50.
                if (transformed && useAbilityKeyDown && isMebiusSpinKickAbility && cooldownTicks <= 0) {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    if (data.getCurrentEnergy() >= ENERGY_COST) {
                        startJump(player);
                    }
                }
            }
            case JUMP -> {
                // The incremented count is checked, so the 40th rising tick switches to UP.
                PHASE_TICKS.put(playerId, phaseTicks + 1);
                phaseTicks++;

                // Each rising tick cancels elytra flight, hover and slow falling so they cannot
                // fight the forced velocity. It also resets fallDistance, which drives vanilla
                // fall damage.
                if (player.isFallFlying()) {
                    player.stopFallFlying();
                }
                UltramanFlightHandler.stopHover(player);
                UltramanFlightHandler.setSlowFalling(player, false);

                double scale = getPlayerScale(player);
                // Players scaled above 1.5 rise at 1.2 blocks per tick instead of 0.8, and
                // horizontal motion is kept.
                float jumpSpeed = scale > 1.5 ? JUMP_SPEED * 1.5f : JUMP_SPEED;
                player.setDeltaMovement(player.getDeltaMovement().x, jumpSpeed, player.getDeltaMovement().z);
                player.fallDistance = 0;

                if (phaseTicks >= JUMP_DURATION) {
                    startUp(player);
                }
            }
            // UP sets no velocity, so vanilla physics carries the player for these 5 ticks.
            case UP -> {
                PHASE_TICKS.put(playerId, phaseTicks + 1);
                phaseTicks++;

                if (player.isFallFlying()) {
                    player.stopFallFlying();
                }
                UltramanFlightHandler.stopHover(player);
                UltramanFlightHandler.setSlowFalling(player, false);

                if (phaseTicks >= UP_DURATION) {
                    startOn(player);
                }
            }
            case ON -> {
                PHASE_TICKS.put(playerId, phaseTicks + 1);
                phaseTicks++;

                if (player.isFallFlying()) {
                    player.stopFallFlying();
                }
                UltramanFlightHandler.stopHover(player);
                UltramanFlightHandler.setSlowFalling(player, false);

                double onScale = getPlayerScale(player);
                // The whole velocity, including its vertical part, is replaced by the look vector
                // times 1.5 (2.25 for large players), so looking down dives and looking up climbs.
                float dashSpeed = onScale > 1.5 ? DASH_SPEED * 1.5f : DASH_SPEED;
                Vec3 lookVec = player.getLookAngle();
                player.setDeltaMovement(lookVec.scale(dashSpeed));
                player.fallDistance = 0;

                // A damage message goes out on every dash tick, carrying the fixed 215 damage and
                // 0 as its second value.
                PacketDistributor.sendToServer(new MebiusSpinKickDamageMessage(KICK_DAMAGE, 0f));

                // After a hit is reported, the dash continues for a few ticks before ending
                int countdown = HIT_COUNTDOWN.getOrDefault(playerId, -1);
                // After startHitCountdown sets 10, the next ten ticks count it down to 0, and the
                // tick after that enters cooldown and returns. This skips the duration check on
                // that tick.
                if (countdown > 0) {
                    HIT_COUNTDOWN.put(playerId, countdown - 1);
                } else if (countdown == 0) {
                    enterCooldown(player);
                    return;
                }

                if (phaseTicks >= ON_DURATION) {
                    enterCooldown(player);
                }
            }
            case COOLDOWN -> {
                // If the player was airborne when cooldown began, the landing animation waits for
                // the ground. After 20 ticks, or on entering water, it gives up and stops the
                // animation. Touching the ground first plays the landing animation and starts a
                // 20-tick countdown.
                boolean waitingForGround = WAITING_FOR_GROUND.getOrDefault(playerId, false);
                if (waitingForGround) {
                    int waitTicks = WAITING_TICKS.getOrDefault(playerId, 0) + 1;
                    WAITING_TICKS.put(playerId, waitTicks);
                    
                    if (waitTicks >= 20 || player.isInWater()) {
                        WAITING_FOR_GROUND.remove(playerId);
                        WAITING_TICKS.remove(playerId);
                        UltramanAnimationHelper.stopAnimation(player, 2);
                    } else if (player.onGround()) {
                        WAITING_FOR_GROUND.remove(playerId);
                        WAITING_TICKS.remove(playerId);
                        UltramanAnimationHelper.playNamedWithFade(player, "player_animations/mebius.animation", "landing", 2, false);
                        LANDING_COUNTDOWN.put(playerId, 20);
                    }
                }
                
                // A countdown of 20 stops the animation on the 21st tick, after which the entry is
                // removed and reads as -1 again.
                int landingCountdown = LANDING_COUNTDOWN.getOrDefault(playerId, -1);
                if (landingCountdown > 0) {
                    LANDING_COUNTDOWN.put(playerId, landingCountdown - 1);
                } else if (landingCountdown == 0) {
                    LANDING_COUNTDOWN.remove(playerId);
                    UltramanAnimationHelper.stopAnimation(player, 2);
                }
                
                // The phase returns to IDLE only when the shared counter ends, which is 40 ticks
                // after enterCooldown.
                if (cooldownTicks <= 0) {
                    KICK_PHASES.put(playerId, KickPhase.IDLE);
                }
            }
        }
    }

    private static void startJump(LocalPlayer player) {
        UUID playerId = player.getUUID();
        KICK_PHASES.put(playerId, KickPhase.JUMP);
        PHASE_TICKS.put(playerId, 0);
        // The starting height is recorded per player and removed again in enterCooldown.
        JUMP_START_Y.put(playerId, player.getY());

        // Ability flight is switched off and onUpdateAbilities syncs that change, so the upward
        // velocity is not cancelled by flying.
        if (player.getAbilities().flying) {
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }

        UltramanAnimationHelper.playNamedWithFade(player, "player_animations/mebius.animation", "burning_mebius_spin_kick.jump", 2);

        LeoKickVfxState.startVfx(player);

        PacketDistributor.sendToServer(new MebiusSpinKickMessage(MebiusSpinKickMessage.State.JUMP));
    }

    private static void startUp(LocalPlayer player) {
        UUID playerId = player.getUUID();
        KICK_PHASES.put(playerId, KickPhase.UP);
        PHASE_TICKS.put(playerId, 0);

        UltramanAnimationHelper.playNamedWithFade(player, "player_animations/mebius.animation", "burning_mebius_spin_kick.up", 2);

        PacketDistributor.sendToServer(new MebiusSpinKickMessage(MebiusSpinKickMessage.State.UP));
    }

    private static void startOn(LocalPlayer player) {
        UUID playerId = player.getUUID();
        KICK_PHASES.put(playerId, KickPhase.ON);
        PHASE_TICKS.put(playerId, 0);

        UltramanAnimationHelper.playNamedWithFade(player, "player_animations/mebius.animation", "burning_mebius_spin_kick.on", 2);

        PacketDistributor.sendToServer(new MebiusSpinKickMessage(MebiusSpinKickMessage.State.ON));
    }

    /**
     * Clearing the jump height and hit countdown here keeps a stale countdown from ending the next
     * dash early. The landing path is chosen by whether the player is on the ground at this
     * moment.
     */
    private static void enterCooldown(LocalPlayer player) {
        UUID playerId = player.getUUID();
        KICK_PHASES.put(playerId, KickPhase.COOLDOWN);
        PHASE_TICKS.put(playerId, 0);
        JUMP_START_Y.remove(playerId);
        HIT_COUNTDOWN.remove(playerId);
        cooldownTicks = COOLDOWN_DURATION;
        
        if (player.onGround()) {
            UltramanAnimationHelper.playNamedWithFade(player, "player_animations/mebius.animation", "landing", 2, false);
            LANDING_COUNTDOWN.put(playerId, 20);
        } else {
            WAITING_FOR_GROUND.put(playerId, true);
        }

        LeoKickVfxState.stopVfx(player);

        PacketDistributor.sendToServer(new MebiusSpinKickMessage(MebiusSpinKickMessage.State.END));
    }

    /**
     * This sets 10 ticks, overwriting any countdown already running for that player.
     */
    public static void startHitCountdown(UUID playerId) {
        HIT_COUNTDOWN.put(playerId, 10);
    }

    /**
     * If the scale attribute cannot be read, the method returns 1.0, which selects the normal
     * speeds.
     */
    private static double getPlayerScale(LocalPlayer player) {
        try {
            return player.getAttributeValue(Attributes.SCALE);
        } catch (Throwable ignored) {
            return 1.0;
        }
    }

    /**
     * This returns true only during JUMP, UP or ON for the local player.
     */
    public static boolean isActive() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return false;
        }
        KickPhase phase = KICK_PHASES.getOrDefault(mc.player.getUUID(), KickPhase.IDLE);
        return phase != KickPhase.IDLE && phase != KickPhase.COOLDOWN;
    }

    public static int getCooldownTicks() {
        return cooldownTicks;
    }

    public static int getCooldownDuration() {
        return COOLDOWN_DURATION;
    }

    public static KickPhase getPhase(UUID playerId) {
        return KICK_PHASES.getOrDefault(playerId, KickPhase.IDLE);
    }

    /**
     * Only the phase is written; tick counts and the other maps are left unchanged.
     */
    public static void updateState(UUID playerId, KickPhase phase) {
        KICK_PHASES.put(playerId, phase);
    }

    public static boolean isOnCooldown() {
        return cooldownTicks > 0;
    }
}
