/*
 * Drives a client-side charge-and-dash ability through four phases kept per player UUID in two
 * shared maps: a phase map and a tick counter for the current phase. clientTick runs once per
 * client tick. It advances the counters of other players, drops the local player's state when they
 * are not transformed, and then moves the local player from IDLE to CHARGING to MOVING and then to
 * USED or IDLE, driven by the ability key and the timers. Each transition method updates the maps,
 * plays or stops an animation, and sends a matching message to the server. Remote phases are
 * written by setRemotePlayerPhase and clearRemotePlayerPhase, and the renderer reads them through
 * the flame helpers.
 */
package com.melrovan.ultraman.client.ability;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.input.ModKeyBindings;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.network.MebiumDynamiteMessage;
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

public class MebiumDynamiteHandler {

    /**
     * USED is the state after an explosion without infinite energy, and it blocks a new charge
     * until clientTick or a reset moves the player out of it.
     */
    public enum DynamitePhase {
        IDLE,
        CHARGING,
        MOVING,
        USED
    }

    /**
     * Both maps hold the local player and any remote players side by side, and every phase change
     * resets the tick count to 0.
     */
    private static final Map<UUID, DynamitePhase> PHASES = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> PHASE_TICKS = new ConcurrentHashMap<>();

    /**
     * At 20 client ticks per second this is 4.5 seconds of holding the key.
     */
    private static final int CHARGE_DURATION = 90;
    /**
     * This is 900 energy, tested as a threshold before charging and before re-arming from USED.
     */
    private static final float REQUIRED_ENERGY = 3 * 300f;
    private static final float EXPLOSION_DAMAGE = 1.5f * 300f;
    private static final double MOVE_SPEED_NORMAL = 0.6;
    private static final double MOVE_SPEED_FULLSCALE = 2 * 0.7;
    /**
     * This is 200 ticks, which is the 10 seconds named in the auto-explosion log.
     */
    private static final int MAX_MOVING_DURATION = 200;

    private static final String ANIMATION_FILE = "player_animations/mebius.animation";
    private static final String CHARGE_ANIMATION = "mebium_dynamite";
    private static final String MOVE_ANIMATION = "mebium_dynamite_walke";

    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }

        // Advance the phase timers of other players that are charging or moving
        for (UUID remotePlayerId : PHASES.keySet()) {
            // The local player is skipped because its counter is advanced in the switch below, and
            // remote entries with no tick count are left alone.
            if (remotePlayerId.equals(player.getUUID())) {
                continue;
            }
            DynamitePhase phase = PHASES.get(remotePlayerId);
            if (phase == DynamitePhase.CHARGING || phase == DynamitePhase.MOVING) {
                Integer ticks = PHASE_TICKS.get(remotePlayerId);
                if (ticks != null) {
                    PHASE_TICKS.put(remotePlayerId, ticks + 1);
                }
            }
        }

        UUID playerId = player.getUUID();
        boolean transformed = ClientUltramanRenderer.isPlayerTransformed(player);

        // Losing the transformation removes any non-IDLE state, so the next transformation starts
        // from IDLE.
        if (!transformed) {
            DynamitePhase phase = PHASES.get(playerId);
            if (phase != null && phase != DynamitePhase.IDLE) {
                resetState(player);
            }
            return;
        }

        boolean useAbilityKeyDown = ModKeyBindings.USE_ABILITY_KEY.isDown();
        int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
        
        // The flag is set only when the type contains "mebius" and ability slot 2 is selected, and
        // any exception while reading energy data leaves it false.
        boolean isMebiumDynamiteAbility = false;
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType != null && ultramanType.contains("mebius") && selectedAbility == 2) {
                isMebiumDynamiteAbility = true;
            }
        } catch (Throwable ignored) {}

        // A player with no entries is treated as IDLE with 0 ticks.
        DynamitePhase currentPhase = PHASES.getOrDefault(playerId, DynamitePhase.IDLE);
        int phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);

        switch (currentPhase) {
            case IDLE -> {
                if (transformed && useAbilityKeyDown && isMebiumDynamiteAbility) {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    if (data.getCurrentEnergy() >= REQUIRED_ENERGY) {
                        startCharging(player);
                    }
                }
            }
            case CHARGING -> {
                // The map and the local copy are both incremented, so the check sees the new
                // count: the first charging tick stores 1, and the 90th tick reaches 90 and starts
                // MOVING. Releasing the key on any earlier tick cancels the charge.
                PHASE_TICKS.put(playerId, phaseTicks + 1);
                phaseTicks++;

                if (!useAbilityKeyDown) {
                    cancelCharging(player);
                } else if (phaseTicks >= CHARGE_DURATION) {
                    startMoving(player);
                }
            }
            case MOVING -> {
                // The local phaseTicks is not incremented here, so the limit is tested against the
                // count from before this tick. The auto-explosion therefore fires on the tick
                // where the stored count is already 200, and releasing the key explodes on any
                // earlier tick.
                PHASE_TICKS.put(playerId, phaseTicks + 1);

                applyForwardMovement(player);

                if (phaseTicks >= MAX_MOVING_DURATION) {
                    UltramanMod.LOGGER.info("Mebium Dynamite auto-exploded after 10 seconds for player {}", player.getName().getString());
                    triggerExplosion(player);
                } else if (!useAbilityKeyDown) {
                    triggerExplosion(player);
                }
            }
            case USED -> {
                // USED returns to IDLE here only with infinite energy, at least 900 energy, and
                // the key held. Otherwise it lasts until resetState, resetUsedState or
                // clearRemotePlayerPhase removes the entry.
                if (transformed && useAbilityKeyDown && isMebiumDynamiteAbility) {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    if (data.hasInfiniteEnergy() && data.getCurrentEnergy() >= REQUIRED_ENERGY) {
                        PHASES.put(playerId, DynamitePhase.IDLE);
                    }
                }
            }
        }
    }

    private static void startCharging(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PHASES.put(playerId, DynamitePhase.CHARGING);
        PHASE_TICKS.put(playerId, 0);
        
        // The charge animation goes on layer 2, which is the same layer that cancelCharging and
        // triggerExplosion stop.
        UltramanAnimationHelper.playNamedWithFade(player, ANIMATION_FILE, CHARGE_ANIMATION, 2);

        PacketDistributor.sendToServer(new MebiumDynamiteMessage(MebiumDynamiteMessage.Action.START));
        
        UltramanMod.LOGGER.info("Mebium Dynamite charging started for player {}", player.getName().getString());
    }

    private static void cancelCharging(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PHASES.put(playerId, DynamitePhase.IDLE);
        PHASE_TICKS.put(playerId, 0);
        
        UltramanAnimationHelper.stopAnimation(player, 2);

        PacketDistributor.sendToServer(new MebiumDynamiteMessage(MebiumDynamiteMessage.Action.CANCEL));
        
        UltramanMod.LOGGER.info("Mebium Dynamite cancelled for player {}", player.getName().getString());
    }

    private static void startMoving(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PHASES.put(playerId, DynamitePhase.MOVING);
        PHASE_TICKS.put(playerId, 0);
        
        UltramanAnimationHelper.playNamedWithFade(player, ANIMATION_FILE, MOVE_ANIMATION, 2, true);

        PacketDistributor.sendToServer(new MebiumDynamiteMessage(MebiumDynamiteMessage.Action.MOVING));
        
        UltramanMod.LOGGER.info("Mebium Dynamite moving phase started for player {}", player.getName().getString());
    }

    /**
     * Each moving tick replaces the horizontal velocity with the look vector's x and z times the
     * speed, keeping vertical motion so gravity still applies. The look vector is not flattened,
     * so pitch shrinks the speed: looking level along +z gives z = 0.6, while looking 60° down
     * gives a horizontal part of 0.5 and so 0.3. If the full-scale check throws, the normal speed
     * is used.
     */
    private static void applyForwardMovement(LocalPlayer player) {
        double moveSpeed = MOVE_SPEED_NORMAL;
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data.isFullScale()) {
                moveSpeed = MOVE_SPEED_FULLSCALE;
            }
        } catch (Throwable ignored) {}

        Vec3 lookAngle = player.getLookAngle();
        Vec3 movement = new Vec3(
                lookAngle.x * moveSpeed,
                0,
                lookAngle.z * moveSpeed
        );

        Vec3 currentMotion = player.getDeltaMovement();
        player.setDeltaMovement(movement.x, currentMotion.y, movement.z);
    }

    /**
     * With infinite energy the phase goes straight to IDLE, so the player can charge again at
     * once. Otherwise it goes to USED. The explosion sound plays locally at volume 2.0 and pitch
     * 1.0.
     */
    private static void triggerExplosion(LocalPlayer player) {
        UUID playerId = player.getUUID();
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        
        if (data.hasInfiniteEnergy()) {
            PHASES.put(playerId, DynamitePhase.IDLE);
        } else {
            PHASES.put(playerId, DynamitePhase.USED);
        }
        PHASE_TICKS.put(playerId, 0);
        
        UltramanAnimationHelper.stopAnimation(player, 2);

        PacketDistributor.sendToServer(new MebiumDynamiteMessage(MebiumDynamiteMessage.Action.EXPLODE));
        
        player.playSound(SoundEvents.GENERIC_EXPLODE.value(), 2.0f, 1.0f);
        
        UltramanMod.LOGGER.info("Mebium Dynamite exploded for player {}", player.getName().getString());
    }

    private static void resetState(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PHASES.remove(playerId);
        PHASE_TICKS.remove(playerId);
    }

    /**
     * This returns true only while the local player is charging or moving.
     */
    public static boolean isActive() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return false;
        }
        DynamitePhase phase = PHASES.getOrDefault(mc.player.getUUID(), DynamitePhase.IDLE);
        return phase == DynamitePhase.CHARGING || phase == DynamitePhase.MOVING;
    }

    public static boolean isCharging() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return false;
        }
        return PHASES.getOrDefault(mc.player.getUUID(), DynamitePhase.IDLE) == DynamitePhase.CHARGING;
    }

    public static boolean isUsed() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return false;
        }
        return PHASES.getOrDefault(mc.player.getUUID(), DynamitePhase.IDLE) == DynamitePhase.USED;
    }

    /**
     * Removing both entries returns the player to IDLE through the getOrDefault defaults, and a
     * null player is ignored.
     */
    public static void resetUsedState(LocalPlayer player) {
        if (player != null) {
            PHASES.remove(player.getUUID());
            PHASE_TICKS.remove(player.getUUID());
        }
    }

    /**
     * The tick count restarts at 0 whatever phase is given.
     */
    public static void setRemotePlayerPhase(UUID playerId, DynamitePhase phase) {
        if (playerId == null) {
            return;
        }
        PHASES.put(playerId, phase);
        PHASE_TICKS.put(playerId, phase == DynamitePhase.CHARGING ? 0 : 0);
    }

    public static void clearRemotePlayerPhase(UUID playerId) {
        if (playerId == null) {
            return;
        }
        PHASES.remove(playerId);
        PHASE_TICKS.remove(playerId);
    }

    /**
     * The counter is incremented only if an entry exists, whatever the player's phase.
     */
    public static void tickRemotePlayer(UUID playerId) {
        if (playerId == null) {
            return;
        }
        Integer currentTicks = PHASE_TICKS.get(playerId);
        if (currentTicks != null) {
            PHASE_TICKS.put(playerId, currentTicks + 1);
        }
    }

    /**
     * While charging, alpha ramps over the first 10 ticks as ticks / 10 (tick 5 gives 0.5) and
     * then flickers. While moving it flickers from tick 0, and every other phase gives 0.
     */
    public static float getFlameVfxAlpha(Player player) {
        if (player == null) {
            return 0.0f;
        }
        DynamitePhase phase = PHASES.getOrDefault(player.getUUID(), DynamitePhase.IDLE);
        int ticks = PHASE_TICKS.getOrDefault(player.getUUID(), 0);

        if (phase == DynamitePhase.CHARGING) {
            if (ticks < 10) {
                return ticks / 10.0f;
            }
            return getFlickerAlpha(ticks);
        } else if (phase == DynamitePhase.MOVING) {
            return getFlickerAlpha(ticks);
        }
        return 0.0f;
    }

    /**
     * The base swings between 0.4 and 1.0 and the two noise terms add up to ±0.2, with the sum
     * clamped to 0.5–1.0. At tick 0 the base is 0.7 and the noise is 0, so the result is 0.7.
     */
    private static float getFlickerAlpha(int ticks) {
        double base = 0.7 + 0.3 * Math.sin(ticks * 0.5);
        double noise = 0.1 * Math.sin(ticks * 1.7) + 0.1 * Math.sin(ticks * 2.3);
        return (float) Math.max(0.5, Math.min(1.0, base + noise));
    }

    /**
     * This uses the same phase test as isActive, but for any player passed in.
     */
    public static boolean shouldRenderFlameVfx(Player player) {
        if (player == null) {
            return false;
        }
        DynamitePhase phase = PHASES.getOrDefault(player.getUUID(), DynamitePhase.IDLE);
        return phase == DynamitePhase.CHARGING || phase == DynamitePhase.MOVING;
    }
}
