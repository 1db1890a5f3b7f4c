/*
 * Tracks a four-phase blade state for each player UUID on the client (hidden, extending, shown,
 * retracting), using three static maps: the phase, a tick counter for the current transition, and
 * a pending animation name. toggleBlade, applyRemoteBladeOn/Off and forceCloseBlade start
 * transitions. tick advances a transition on each call until its 10-tick duration ends, and
 * shouldRender and getPhase read the result. consumeAnimTrigger removes the pending name as it
 * returns it, so each started transition hands its name out once. A player's entries stay until
 * reset removes all three.
 */
package com.melrovan.ultraman.client.render;

import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

public class MebiusBladeVfxState {

    /**
     * The usual cycle is HIDDEN, UP_ANIM, IDLE, OFF_ANIM, then back to HIDDEN. A player with no
     * entry counts as HIDDEN everywhere, because every read uses getOrDefault.
     */
    public enum BladePhase {
        HIDDEN,     // 隐藏
        UP_ANIM,    // 展开动画 (10 tick)
        IDLE,       // 持续显示
        OFF_ANIM    // 收回动画 (10 tick)
    }

    private static final Map<UUID, BladePhase> BLADE_PHASES = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> PHASE_TICKS = new ConcurrentHashMap<>();
    /**
     * The name set when a transition starts stays until consumeAnimTrigger or reset removes it, so
     * a second start before it is consumed overwrites the first.
     */
    private static final Map<UUID, String> ANIM_TRIGGER = new ConcurrentHashMap<>();

    /**
     * A transition lasts this many tick calls. The counter starts at 0, so the tenth call after a
     * start reaches 10 and ends it.
     */
    private static final int ANIM_DURATION_TICKS = 10;

    /**
     * Only HIDDEN and IDLE react. A toggle during UP_ANIM or OFF_ANIM does nothing, so a
     * transition cannot be reversed midway.
     */
    public static void toggleBlade(Player player) {
        UUID id = player.getUUID();
        BladePhase current = BLADE_PHASES.getOrDefault(id, BladePhase.HIDDEN);

        switch (current) {
            case HIDDEN:
                BLADE_PHASES.put(id, BladePhase.UP_ANIM);
                PHASE_TICKS.put(id, 0);
                ANIM_TRIGGER.put(id, "mebium_blade_up");
                playPlayerAnimation(player, "mebium_blade_up");
                break;
            case IDLE:
                BLADE_PHASES.put(id, BladePhase.OFF_ANIM);
                PHASE_TICKS.put(id, 0);
                ANIM_TRIGGER.put(id, "mebium_blade_off");
                playPlayerAnimation(player, "mebium_blade_off");
                break;
        }
    }

    public static void tick(Player player) {
        UUID id = player.getUUID();
        BladePhase phase = BLADE_PHASES.getOrDefault(id, BladePhase.HIDDEN);

        // HIDDEN and IDLE are steady phases, so their counter is never advanced.
        if (phase == BladePhase.UP_ANIM || phase == BladePhase.OFF_ANIM) {
            int ticks = PHASE_TICKS.getOrDefault(id, 0) + 1;
            PHASE_TICKS.put(id, ticks);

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

    public static boolean shouldRender(Player player) {
        UUID id = player.getUUID();
        BladePhase phase = BLADE_PHASES.getOrDefault(id, BladePhase.HIDDEN);
        return phase != BladePhase.HIDDEN;
    }

    public static String consumeAnimTrigger(Player player) {
        UUID id = player.getUUID();
        // remove both returns and clears the name, so each trigger is handed out once; null means
        // nothing is pending.
        return ANIM_TRIGGER.remove(id);
    }

    public static BladePhase getPhase(Player player) {
        return BLADE_PHASES.getOrDefault(player.getUUID(), BladePhase.HIDDEN);
    }

    /**
     * Unlike toggleBlade, this plays no player animation. From IDLE it starts the retract with a
     * trigger only; from UP_ANIM it drops straight to HIDDEN with no retract. Other phases are
     * left unchanged.
     */
    public static void forceCloseBlade(Player player) {
        UUID id = player.getUUID();
        BladePhase current = BLADE_PHASES.getOrDefault(id, BladePhase.HIDDEN);
        if (current == BladePhase.IDLE) {
            BLADE_PHASES.put(id, BladePhase.OFF_ANIM);
            PHASE_TICKS.put(id, 0);
            ANIM_TRIGGER.put(id, "mebium_blade_off");
        } else if (current == BladePhase.UP_ANIM) {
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
     * 获取用于 GeckoLib 缓存的实例 ID（由玩家 UUID 的哈希值派生）
     */
    public static long getInstanceId(Player player) {
        // The int hash is widened to long before the multiply, so the product cannot overflow. For
        // example, a hash of 3 gives 3 * 1000000 + 777777 = 3777777.
        return (long) player.getUUID().hashCode() * 1000000L + 777777L;
    }

    /**
     * 应用远程玩家的光刃开启状态（仅在隐藏时开始展开并播放玩家动画）
     */
    public static void applyRemoteBladeOn(Player player) {
        UUID id = player.getUUID();
        BladePhase current = BLADE_PHASES.getOrDefault(id, BladePhase.HIDDEN);
        if (current == BladePhase.HIDDEN) {
            BLADE_PHASES.put(id, BladePhase.UP_ANIM);
            PHASE_TICKS.put(id, 0);
            ANIM_TRIGGER.put(id, "mebium_blade_up");
            playPlayerAnimation(player, "mebium_blade_up");
        }
    }

    /**
     * 应用远程玩家的光刃关闭状态（未隐藏且未在收回时开始收回并播放玩家动画）
     */
    public static void applyRemoteBladeOff(Player player) {
        UUID id = player.getUUID();
        BladePhase current = BLADE_PHASES.getOrDefault(id, BladePhase.HIDDEN);
        // This also cuts an extension short: from UP_ANIM it switches to OFF_ANIM with the counter
        // restarted at 0.
        if (current != BladePhase.HIDDEN && current != BladePhase.OFF_ANIM) {
            BLADE_PHASES.put(id, BladePhase.OFF_ANIM);
            PHASE_TICKS.put(id, 0);
            ANIM_TRIGGER.put(id, "mebium_blade_off");
            playPlayerAnimation(player, "mebium_blade_off");
        }
    }

    /**
     * Exceptions from the animation helper are swallowed, so the phase change the caller already
     * made stands even if the animation cannot play.
     */
    private static void playPlayerAnimation(Player player, String animName) {
        try {
            UltramanAnimationHelper.playNamedWithFade(
                    player,
                    "player_animations/mebius",
                    animName,
                    2,
                    false
            );
        } catch (Exception ignored) {
        }
    }
}
