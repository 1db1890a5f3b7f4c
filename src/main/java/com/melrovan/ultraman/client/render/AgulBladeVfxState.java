/*
 * Tracks, per player UUID, whether a blade effect is hidden, rising, shown or retracting. It tells
 * callers when to draw the blade and which model animation to start. toggleBlade and the
 * applyRemote methods start a transition: they zero the phase counter, queue a one-shot trigger
 * name and play a matching player animation. tick advances the counter and ends the transition
 * after ANIM_DURATION_TICKS. shouldRender, getPhase and consumeAnimTrigger are the read side, and
 * reset drops a player from every map. State lives in static concurrent maps, so it persists until
 * reset is called.
 */
package com.melrovan.ultraman.client.render;

import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

/**
 * Agul blade VFX state manager (client-side).
 * Manages blade visibility phases, animation triggers, and player animations.
 *
 * Uses HIDDEN/UP_ANIM/IDLE/OFF_ANIM phasing for transitions between
 * the hidden and visible states.
 */
public class AgulBladeVfxState {

    /**
     * tick only moves UP_ANIM to IDLE and OFF_ANIM to HIDDEN. Every other change comes from the
     * toggle, force-close and remote methods.
     */
    public enum BladePhase {
        HIDDEN,   // Not visible
        UP_ANIM,  // Blade-up transition
        IDLE,     // Fully visible
        OFF_ANIM  // Blade-off transition
    }

    /**
     * All three maps are keyed by player UUID. A missing phase reads as HIDDEN and a missing
     * counter as 0.
     */
    private static final Map<UUID, BladePhase> BLADE_PHASES = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> PHASE_TICKS = new ConcurrentHashMap<>();
    /**
     * Holds at most one pending name per player. A newer transition overwrites a name that was
     * never consumed.
     */
    private static final Map<UUID, String> ANIM_TRIGGER = new ConcurrentHashMap<>();

    // Duration of the up/off transitions
    private static final int ANIM_DURATION_TICKS = 10; // 0.5s = 10 ticks

    /**
     * Only HIDDEN and IDLE react, so a toggle can never reverse a transition partway through;
     * input during UP_ANIM or OFF_ANIM is dropped.
     */
    public static void toggleBlade(Player player) {
        UUID id = player.getUUID();
        BladePhase current = BLADE_PHASES.getOrDefault(id, BladePhase.HIDDEN);

        switch (current) {
            case HIDDEN -> {
                // hidden → up_anim → idle
                BLADE_PHASES.put(id, BladePhase.UP_ANIM);
                PHASE_TICKS.put(id, 0);
                ANIM_TRIGGER.put(id, "agul_blade_up");
                playPlayerAnimation(player, "agul_blade_up");
            }
            case IDLE -> {
                // idle → off_anim → hidden
                BLADE_PHASES.put(id, BladePhase.OFF_ANIM);
                PHASE_TICKS.put(id, 0);
                ANIM_TRIGGER.put(id, "agul_blade_off");
                playPlayerAnimation(player, "agul_blade_off");
            }
            default -> {
                // UP_ANIM or OFF_ANIM in progress, ignore toggle
            }
        }
    }

    /**
     * Has to be called once per client tick for the player, or transitions never finish. HIDDEN
     * and IDLE are left untouched.
     */
    public static void tick(Player player) {
        UUID id = player.getUUID();
        BladePhase phase = BLADE_PHASES.getOrDefault(id, BladePhase.HIDDEN);

        if (phase == BladePhase.UP_ANIM || phase == BladePhase.OFF_ANIM) {
            int ticks = PHASE_TICKS.getOrDefault(id, 0) + 1;
            PHASE_TICKS.put(id, ticks);
            // Example: after toggleBlade stores 0, the tenth call reaches 10 and switches UP_ANIM
            // to IDLE. A transition therefore lasts ten calls.
            if (ticks >= ANIM_DURATION_TICKS) {
                if (phase == BladePhase.UP_ANIM) {
                    BLADE_PHASES.put(id, BladePhase.IDLE);
                } else {
                    BLADE_PHASES.put(id, BladePhase.HIDDEN);
                }
                PHASE_TICKS.put(id, 0);
            }
        }
    }

    /**
     * Rising, idle and retracting all count as visible, so the blade stays drawn while it animates
     * out.
     */
    public static boolean shouldRender(Player player) {
        UUID id = player.getUUID();
        BladePhase phase = BLADE_PHASES.getOrDefault(id, BladePhase.HIDDEN);
        return phase != BladePhase.HIDDEN;
    }

    /**
     * Hands out the queued name once and removes it, so a caller polling every frame starts the
     * model animation only once. Returns null when nothing is queued.
     */
    public static String consumeAnimTrigger(Player player) {
        UUID id = player.getUUID();
        return ANIM_TRIGGER.remove(id);
    }

    public static BladePhase getPhase(Player player) {
        return BLADE_PHASES.getOrDefault(player.getUUID(), BladePhase.HIDDEN);
    }

    /**
     * Unlike toggleBlade, this never plays a player animation. HIDDEN and OFF_ANIM are left as
     * they are.
     */
    public static void forceCloseBlade(Player player) {
        UUID id = player.getUUID();
        BladePhase current = BLADE_PHASES.getOrDefault(id, BladePhase.HIDDEN);
        if (current == BladePhase.IDLE) {
            BLADE_PHASES.put(id, BladePhase.OFF_ANIM);
            PHASE_TICKS.put(id, 0);
            ANIM_TRIGGER.put(id, "agul_blade_off");
        } else if (current == BladePhase.UP_ANIM) {
            // A blade that is still rising is hidden at once, without an off transition.
            BLADE_PHASES.put(id, BladePhase.HIDDEN);
            PHASE_TICKS.put(id, 0);
        }
    }

    public static void reset(Player player) {
        UUID id = player.getUUID();
        BLADE_PHASES.remove(id);
        PHASE_TICKS.remove(id);
        ANIM_TRIGGER.remove(id);
    }

    /**
     * The UUID hash is multiplied by one million and 888888 is added; for example, hash 5 gives
     * 5888888. Casting to long before the multiply keeps the product from overflowing int.
     */
    public static long getInstanceId(Player player) {
        return (long) player.getUUID().hashCode() * 1000000L + 888888L;
    }

    /**
     * Applies only when the player is HIDDEN, so a repeated remote message does not restart a
     * transition that is already running.
     */
    public static void applyRemoteBladeOn(Player player) {
        UUID id = player.getUUID();
        BladePhase current = BLADE_PHASES.getOrDefault(id, BladePhase.HIDDEN);
        if (current != BladePhase.HIDDEN) return;

        BLADE_PHASES.put(id, BladePhase.UP_ANIM);
        PHASE_TICKS.put(id, 0);
        ANIM_TRIGGER.put(id, "agul_blade_up");
        playPlayerAnimation(player, "agul_blade_up");
    }

    /**
     * Unlike toggleBlade, this also cuts a rising blade short by sending UP_ANIM to OFF_ANIM.
     * Players who are already hidden or retracting are skipped.
     */
    public static void applyRemoteBladeOff(Player player) {
        UUID id = player.getUUID();
        BladePhase current = BLADE_PHASES.getOrDefault(id, BladePhase.HIDDEN);
        if (current == BladePhase.HIDDEN || current == BladePhase.OFF_ANIM) return;

        BLADE_PHASES.put(id, BladePhase.OFF_ANIM);
        PHASE_TICKS.put(id, 0);
        ANIM_TRIGGER.put(id, "agul_blade_off");
        playPlayerAnimation(player, "agul_blade_off");
    }

    /**
     * Plays the named clip from the player_animations/gaia_animation set, passing 2 and false
     * through unchanged. Any exception is swallowed, so the phase changes made by the caller still
     * stand.
     */
    private static void playPlayerAnimation(Player player, String animName) {
        try {
            UltramanAnimationHelper.playNamedWithFade(
                    player,
                    "player_animations/gaia_animation",
                    animName,
                    2,
                    false
            );
        } catch (Exception e) {
            // Silently ignore if animation system is not available
        }
    }
}
