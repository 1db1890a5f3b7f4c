/*
 * Tracks a client-side flight animation state for each player entity id and moves it through a
 * small state machine. Start plays a take-off clip and later switches STARTING to FLYING; stop
 * plays a landing clip, sets STOPPING and later removes the entry. Each entry point writes the
 * state map before asking the animation helper to play or stop clips, and if a clip fails it goes
 * straight to the next state. Delayed steps are queued as tick-counted tasks that the nested tick
 * handler counts down, and each task re-reads the state when it fires. The same handler stops the
 * local player's flight animation once that player is no longer fall-flying.
 */
package com.melrovan.ultraman.client.animation;

import com.melrovan.ultraman.UltramanMod;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * 奥特曼飞行动画管理器（动画驱动）
 *
 * 使用NeoForge事件总线管理飞行动画状态。
 *
 * 职责：
 * - 管理飞行动画状态
 * - 提供动画控制接口
 * - 处理飞行前后摇动画
 */
public class UltramanFlightAnimationManager {

    /**
     * 飞行动画状态
     */
    public enum FlightAnimationState {
        /**
         * The usual order is NONE, STARTING, FLYING, STOPPING, then the entry is removed; pause
         * can jump from STARTING or FLYING back to NONE while keeping the entry.
         */
        NONE,           // 无动画
        STARTING,       // 起飞前摇
        FLYING,         // 飞行中
        STOPPING        // 停止前摇
    }

    /** 玩家飞行状态映射 */
    private static final ConcurrentHashMap<Integer, FlightAnimationState> PLAYER_FLIGHT_STATES = new ConcurrentHashMap<>();

    /** 动画文件路径 */
    private static final String ANIMATION_FILE_BASE = "player_animations/pose_animation";

    // =========================
    // 公共接口
    // =========================

    /**
     * 开始飞行动画（起飞前摇）
     */
    public static void startFlightAnimation(Player player) {
        if (player == null) return;

        int playerId = player.getId();
        // get returns null for an unknown player, which lets the start go ahead, as NONE and
        // STOPPING do; starting during STOPPING also overrides the queued cleanup, because that
        // task only acts while the state is still STOPPING.
        FlightAnimationState currentState = PLAYER_FLIGHT_STATES.get(playerId);

        // 如果已经在起飞或飞行中，不重复触发
        if (currentState == FlightAnimationState.STARTING || currentState == FlightAnimationState.FLYING) {
            return;
        }

        // 停止当前姿势动画层，防止叠加冲突
        UltramanAnimationHelper.stopAnimation(player, 2);

        // 设置状态为起飞前摇
        PLAYER_FLIGHT_STATES.put(playerId, FlightAnimationState.STARTING);

        // The take-off clip is named inside the base animation file; the boolean result chooses
        // between the delayed switch below and the immediate fallback.
        boolean success = UltramanAnimationHelper.playNamed(player, ANIMATION_FILE_BASE, "flying.start");
        if (success) {
            UltramanMod.LOGGER.trace("Started flight animation for player {}", player.getName().getString());

            // 7 tick 后前摇结束，自动开始飞行循环
            scheduleTransitionToFlying(player, 7);
        } else {
            UltramanMod.LOGGER.warn("Failed to start flight animation for player {}, falling back to flying loop", player.getName().getString());
            // 降级方案：直接进入飞行循环
            transitionToFlyingLoop(player);
        }
    }

    /**
     * 转换到飞行循环状态
     */
    public static void transitionToFlyingLoop(Player player) {
        if (player == null) return;

        // Sets FLYING whatever the current state is, and keeps it even if the loop clip fails, so
        // callers such as the delayed task must check the state first.
        int playerId = player.getId();

        // 设置状态为飞行中
        PLAYER_FLIGHT_STATES.put(playerId, FlightAnimationState.FLYING);

        // The looping clip is requested with a fade argument of 0, while the one-shot start and
        // stop clips use playNamed.
        boolean success = UltramanAnimationHelper.playNamedWithFade(player, ANIMATION_FILE_BASE, "flying.on", 0);

        if (success) {
            UltramanMod.LOGGER.trace("Transitioned to flying loop animation for player {}", player.getName().getString());
        } else {
            UltramanMod.LOGGER.warn("Failed to play flying loop animation for player {}", player.getName().getString());
        }
    }

    /**
     * 停止飞行动画
     */
    public static void stopFlightAnimation(Player player) {
        if (player == null) return;

        int playerId = player.getId();
        // A missing entry counts as NONE here, so only STARTING or FLYING get past the check
        // below.
        FlightAnimationState currentState = PLAYER_FLIGHT_STATES.getOrDefault(playerId, FlightAnimationState.NONE);

        // 如果已经在停止中或未开始，不重复触发
        if (currentState == FlightAnimationState.NONE || currentState == FlightAnimationState.STOPPING) {
            return;
        }

        // 设置状态为停止前摇
        PLAYER_FLIGHT_STATES.put(playerId, FlightAnimationState.STOPPING);

        boolean success = UltramanAnimationHelper.playNamed(player, ANIMATION_FILE_BASE, "flying.stop");

        // On success the entry stays STOPPING until the queued cleanup fires 7 ticks later; on
        // failure it is cleared at once.
        if (success) {
            UltramanMod.LOGGER.trace("Started flight stop animation for player {}", player.getName().getString());

            // 动画结束后清理状态
            scheduleAnimationCleanup(player, 7);
        } else {
            UltramanMod.LOGGER.warn("Failed to play flight stop animation for player {}, cleaning up immediately", player.getName().getString());
            clearFlightAnimationState(player);
        }
    }

    /**
     * 清理玩家的飞行动画状态
     */
    public static void clearFlightAnimationState(Player player) {
        // The player must be non-null. The entry is removed outright rather than set to NONE, so
        // getDebugInfo stops counting it.
        int playerId = player.getId();

        PLAYER_FLIGHT_STATES.remove(playerId);

        // Stop the pose animation layer to allow default animation to resume
        UltramanAnimationHelper.stopAnimation(player, 2);

        UltramanMod.LOGGER.trace("Cleared flight animation state for player {}", player.getName().getString());
    }

    /**
     * 暂停飞行动画（停止动画，状态设为NONE）
     */
    public static void pauseFlightAnimation(Player player) {
        if (player == null) return;

        int playerId = player.getId();
        // Unlike clear, pause keeps the entry with value NONE; STOPPING is left alone so its
        // cleanup still runs, and a queued take-off task then finds NONE and does nothing.
        FlightAnimationState currentState = PLAYER_FLIGHT_STATES.get(playerId);

        // 只有在飞行或准备状态才需要暂停
        if (currentState == FlightAnimationState.FLYING || currentState == FlightAnimationState.STARTING) {
            // 状态设为NONE，允许其他动画接管
            PLAYER_FLIGHT_STATES.put(playerId, FlightAnimationState.NONE);

            // 停止姿势动画层，让默认动画可以接管
            UltramanAnimationHelper.stopAnimation(player, 2);

            UltramanMod.LOGGER.trace("Paused flight animation for player {}", player.getName().getString());
        }
    }

    /**
     * 获取玩家的飞行动画状态
     */
    public static FlightAnimationState getFlightAnimationState(Player player) {
        // The player must be non-null; an absent entry reads as NONE.
        return PLAYER_FLIGHT_STATES.getOrDefault(player.getId(), FlightAnimationState.NONE);
    }

    /**
     * 检查玩家是否正在播放飞行动画
     */
    public static boolean isPlayingFlightAnimation(Player player) {
        FlightAnimationState state = getFlightAnimationState(player);
        // STARTING, FLYING and STOPPING all count as playing.
        return state != FlightAnimationState.NONE;
    }

    // =========================
    // 内部调度工具
    // =========================

    private record ScheduledTask(int playerId, int ticksLeft, Runnable action) {}
    /**
     * Delayed actions shared by the two scheduling methods and the tick handler, which lock on the
     * list itself; ScheduledTask is immutable, so the countdown replaces entries instead of
     * editing them.
     */
    private static final List<ScheduledTask> PENDING_TASKS = new ArrayList<>();

    private static void scheduleTransitionToFlying(Player player, int delayTicks) {
        // Only client-side player instances get a task; for any other Player type nothing is
        // queued.
        if (!(player instanceof AbstractClientPlayer)) return;
        // Only the entity id is captured; when the task fires it looks the entity up again in the
        // current client level and does nothing if there is no level or the id no longer resolves
        // to a player.
        int playerId = player.getId();
        synchronized (PENDING_TASKS) {
            PENDING_TASKS.add(new ScheduledTask(playerId, delayTicks, () -> {
                var mc = Minecraft.getInstance();
                var level = mc.level;
                if (level == null) return;
                var e = level.getEntity(playerId);
                Player target = e instanceof Player p ? p : null;
                if (target != null) {
                    FlightAnimationState st = getFlightAnimationState(target);
                    // Acting only while the state is still STARTING lets a stop, pause or clear in
                    // between cancel the switch to the loop.
                    if (st == FlightAnimationState.STARTING) {
                        transitionToFlyingLoop(target);
                    }
                }
            }));
        }
    }

    private static void scheduleAnimationCleanup(Player player, int delayTicks) {
        if (!(player instanceof AbstractClientPlayer)) return;
        int playerId = player.getId();
        synchronized (PENDING_TASKS) {
            PENDING_TASKS.add(new ScheduledTask(playerId, delayTicks, () -> {
                var mc = Minecraft.getInstance();
                var level = mc.level;
                if (level == null) return;
                var e = level.getEntity(playerId);
                Player target = e instanceof Player p ? p : null;
                if (target != null) {
                    FlightAnimationState st = getFlightAnimationState(target);
                    // Likewise, a restart or clear between scheduling and firing changes the
                    // state, so the cleanup is skipped.
                    if (st == FlightAnimationState.STOPPING) {
                        clearFlightAnimationState(target);
                    }
                }
            }));
        }
    }

    /**
     * Registered on the client event bus for this mod id; onClientTick runs after each client
     * tick.
     */
    @EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
    public static class ClientTickScheduler {
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Player p = Minecraft.getInstance().player;
            if (p != null) {
                FlightAnimationState st = getFlightAnimationState(p);
                // Only the local player is checked. Example: take-off starts and the player then
                // lands, so isFallFlying is false; on the next tick stopFlightAnimation sets
                // STOPPING, and from then on this check no longer matches.
                if ((st == FlightAnimationState.STARTING || st == FlightAnimationState.FLYING) && !p.isFallFlying()) {
                    stopFlightAnimation(p);
                }
            }
            // Quick exit before taking the lock when nothing is queued.
            if (PENDING_TASKS.isEmpty()) return;
            synchronized (PENDING_TASKS) {
                var it = PENDING_TASKS.iterator();
                // Survivors are collected here and added back after the loop, because adding to
                // the list while its iterator is open would break the iteration.
                List<ScheduledTask> toAdd = new ArrayList<>();
                while (it.hasNext()) {
                    var task = it.next();
                    int remaining = task.ticksLeft - 1;
                    // A task queued with 7 has 6 left after the first tick and runs on the
                    // seventh; a delay of 0 or 1 runs on the first tick.
                    if (remaining <= 0) {
                        // A failing action is logged by message only and still removed, so the
                        // other tasks keep counting down.
                        try { task.action.run(); } catch (Throwable t) { UltramanMod.LOGGER.warn("Flight animation scheduled task error: {}", t.getMessage()); }
                        it.remove();
                    } else {
                        toAdd.add(new ScheduledTask(task.playerId, remaining, task.action));
                        // The old entry is dropped, and its decremented copy is appended at the
                        // end of the list.
                        it.remove();
                    }
                }
                PENDING_TASKS.addAll(toAdd);
            }
        }
    }

    // =========================
    // 清理和维护
    // =========================

    /**
     * 清理所有飞行动画状态
     */
    public static void cleanupAll() {
        // Only the state map is emptied: queued tasks stay, but each then reads NONE and does
        // nothing, and no animation layer is stopped.
        PLAYER_FLIGHT_STATES.clear();
        UltramanMod.LOGGER.trace("Cleared all flight animation states");
    }

    /**
     * 清理特定玩家的状态
     */
    public static void cleanupPlayer(Player player) {
        // Same as clearFlightAnimationState, including stopping the pose layer; the player must be
        // non-null.
        clearFlightAnimationState(player);
    }

    /**
     * 获取调试信息
     */
    public static String getDebugInfo() {
        // The count includes entries paused to NONE as well as active ones.
        return String.format("Flight Animation States: %d active", PLAYER_FLIGHT_STATES.size());
    }
}
