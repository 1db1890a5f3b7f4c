/*
 * Drives a per-player summon sequence on the client. toggleGalaxy or applyRemoteGalaxyOn start it,
 * and tick advances PHASE_TICKS and moves between phases. The query methods tell callers whether
 * to draw the descending orb, the galaxy model, or nothing. Phase changes play player animations
 * through playPlayerAnimation and queue model animation names that consumeModelAnimTrigger hands
 * out once each. In IDLE the counter stops advancing; tick instead picks a standby or walking clip
 * from horizontal speed, queuing it only when it differs from the one recorded in IDLE_MODEL_ANIM.
 */
package com.melrovan.ultraman.client.render;

import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * 麦克斯银河光球 VFX 状态管理器（客户端）
 * 管理银河光球/半透明浮游体的生命周期、位置插值和动画触发。
 *
 * 三阶段状态机：
 * HIDDEN → SUMMON_1 (~0.25s, 5 ticks)
 *       → SUMMON_2 (~5s, 100 ticks, 半透明浮游体缓慢下降)
 *       → SUMMON_3 (~1.75s, 35 ticks, 切换模型+动画)
 *       → IDLE (银河激活, 持续渲染)
 *       → DISMISS → HIDDEN (银河消散)
 */
public class MaxGalaxyVfxState {

    // ====== 银河状态机 ======

    public enum GalaxyPhase {
        HIDDEN,     // 未激活
        SUMMON_1,   // 召唤第一段 (~0.25s, 5 ticks, 玩家动画 max_galaxy_summon_1)
        SUMMON_2,   // 召唤第二段 (~5s, 100 ticks, 半透明浮游体从玩家上方20格缓慢下降到2.5格)
        SUMMON_3,   // 召唤第三段 (~1.75s, 35 ticks, 切换模型)
        IDLE,       // 银河激活 (召唤完毕后)
        DISMISS     // 银河消散 (快速消散)
    }

    /** 每玩家的银河状态 */
    private static final Map<UUID, GalaxyPhase> GALAXY_PHASES = new ConcurrentHashMap<>();

    /** 每玩家的阶段计时器（ticks） */
    private static final Map<UUID, Integer> PHASE_TICKS = new ConcurrentHashMap<>();

    /** 每玩家的动画触发名称 */
    private static final Map<UUID, String> MODEL_ANIM_TRIGGER = new ConcurrentHashMap<>();

    /** 每玩家当前的 IDLE 模型动画名称（用于切换 standby/walke） */
    private static final Map<UUID, String> IDLE_MODEL_ANIM = new ConcurrentHashMap<>();

    // ====== 时间常量（基于 20fps，1 tick = 0.05s） ======

    /** SUMMON_1 持续 5 ticks = 0.25s */
    private static final int SUMMON_1_DURATION = 5;

    /** SUMMON_2 持续 100 ticks = 5.0s */
    private static final int SUMMON_2_DURATION = 100;

    /** SUMMON_3 持续 35 ticks = 1.75s */
    private static final int SUMMON_3_DURATION = 35;

    /** SUMMON_3 第 20 tick 处切换模型 */
    private static final int SUMMON_3_MODEL_SWITCH_TICK = 20;

    // ===== 光球位置参数 =====

    /** 光球初始高度（玩家上方的格数） */
    private static final double ORB_START_HEIGHT = 20.0;

    /** 光球最终高度（玩家上方的格数） */
    private static final double ORB_END_HEIGHT = 2.5;

    // ===== 公共方法 =====

    /**
     * 切换银河状态
     */
    public static void toggleGalaxy(Player player) {
        // Leaving IDLE this way plays no player animation and queues no model trigger.
        UUID id = player.getUUID();
        GalaxyPhase current = GALAXY_PHASES.getOrDefault(id, GalaxyPhase.HIDDEN);

        switch (current) {
            case HIDDEN -> {
                // HIDDEN → SUMMON_1
                GALAXY_PHASES.put(id, GalaxyPhase.SUMMON_1);
                PHASE_TICKS.put(id, 0);
                playPlayerAnimation(player, "max_galaxy_summon_1", false);
            }
            case IDLE -> {
                // IDLE → DISMISS
                GALAXY_PHASES.put(id, GalaxyPhase.DISMISS);
                PHASE_TICKS.put(id, 0);
            }
            default -> {
                // 过渡中，忽略输入
            }
        }
    }

    /**
     * 客户端每 tick 更新 — 状态机推进
     */
    public static void tick(Player player) {
        UUID id = player.getUUID();
        GalaxyPhase phase = GALAXY_PHASES.getOrDefault(id, GalaxyPhase.HIDDEN);
        // Has to run every client tick. A HIDDEN player returns before the counter is touched, so
        // their PHASE_TICKS keeps its last value.
        if (phase == GalaxyPhase.HIDDEN) return;

        // IDLE 阶段：根据移动状态切换 max_galaxy_standby / max_galaxy_walke
        if (phase == GalaxyPhase.IDLE) {
            // Squared horizontal speed is compared with 0.003, roughly 0.055 blocks per tick. For
            // example, a delta of (0.05, 0, 0) gives 0.0025 and counts as standing still.
            boolean isMoving = player.getDeltaMovement().horizontalDistanceSqr() > 0.003;
            String desiredAnim = isMoving ? "max_galaxy_walke" : "max_galaxy_standby";
            // When no clip is recorded, the empty default matches neither name, so a clip is
            // queued.
            String currentAnim = IDLE_MODEL_ANIM.getOrDefault(id, "");
            if (!desiredAnim.equals(currentAnim)) {
                MODEL_ANIM_TRIGGER.put(id, desiredAnim);
                IDLE_MODEL_ANIM.put(id, desiredAnim);
            }
            return;
        }

        // The counter is incremented before the checks, so the first tick of a phase sees 1.
        // SUMMON_1 therefore ends on its fifth call.
        int ticks = PHASE_TICKS.getOrDefault(id, 0) + 1;
        PHASE_TICKS.put(id, ticks);

        switch (phase) {
            case SUMMON_1 -> {
                if (ticks >= SUMMON_1_DURATION) {
                    // SUMMON_1 完成 → 进入 SUMMON_2
                    GALAXY_PHASES.put(id, GalaxyPhase.SUMMON_2);
                    PHASE_TICKS.put(id, 0);
                    // 循环播放 summon_2 动画
                    playPlayerAnimation(player, "max_galaxy_summon_2", true);
                }
            }
            case SUMMON_2 -> {
                if (ticks >= SUMMON_2_DURATION) {
                    // SUMMON_2 完成 → 进入 SUMMON_3（切换模型）
                    GALAXY_PHASES.put(id, GalaxyPhase.SUMMON_3);
                    PHASE_TICKS.put(id, 0);
                    playPlayerAnimation(player, "max_galaxy_summon_3", false);
                    // 触发模型动画 max_galaxy_off
                    MODEL_ANIM_TRIGGER.put(id, "max_galaxy_off");
                }
            }
            case SUMMON_3 -> {
                // This uses equality rather than >=, so the model switch is queued once, on tick
                // 20. If nothing consumes it before tick 35, the standby trigger overwrites it.
                if (ticks == SUMMON_3_MODEL_SWITCH_TICK) {
                    // 切换到展开的模型
                    MODEL_ANIM_TRIGGER.put(id, "max_galaxy_summon");
                }
                if (ticks >= SUMMON_3_DURATION) {
                    // SUMMON_3 完成 → 进入 IDLE，以待机动画开始
                    GALAXY_PHASES.put(id, GalaxyPhase.IDLE);
                    PHASE_TICKS.put(id, 0);
                    MODEL_ANIM_TRIGGER.put(id, "max_galaxy_standby");
                    IDLE_MODEL_ANIM.put(id, "max_galaxy_standby");
                }
            }
            // DISMISS lasts one tick: the next call after entering it sets HIDDEN, and nothing is
            // queued for the model.
            case DISMISS -> {
                // 立即移除
                GALAXY_PHASES.put(id, GalaxyPhase.HIDDEN);
                PHASE_TICKS.put(id, 0);
            }
            default -> {}
        }
    }

    // ===== 光球相关 =====

    /**
     * 是否需要渲染半透明浮游体（仅 SUMMON_2 阶段）
     */
    public static boolean shouldRenderOrb(Player player) {
        return GALAXY_PHASES.getOrDefault(player.getUUID(), GalaxyPhase.HIDDEN) == GalaxyPhase.SUMMON_2;
    }

    /**
     * 计算光球的世界坐标
     * 位置：玩家正上方，随 SUMMON_2 进度从初始高度插值到最终高度
     */
    public static Vec3 getOrbPosition(Player player, float partialTick) {
        UUID id = player.getUUID();
        // Example: at 50 ticks with partialTick 0.5, progress is 50.5/100 = 0.505, so Y is playerY
        // + 20 + (2.5 − 20) × 0.505 ≈ playerY + 11.16. Progress is capped at 1 but has no lower
        // bound.
        int ticks = PHASE_TICKS.getOrDefault(id, 0);

        // SUMMON_2 阶段的进度：0 → 1
        double progress = Math.min(1.0, (ticks + partialTick) / (float) SUMMON_2_DURATION);

        // 插值高度：从 START_HEIGHT 到 END_HEIGHT
        double startY = player.getY() + ORB_START_HEIGHT;
        double endY = player.getY() + ORB_END_HEIGHT;
        double currentY = startY + (endY - startY) * progress;

        return new Vec3(player.getX(), currentY, player.getZ());
    }

    // ===== 实体渲染相关 =====

    /**
     * 是否需要渲染银河模型（SUMMON_3 和 IDLE 阶段）
     */
    public static boolean shouldRender(Player player) {
        // SUMMON_2 is excluded here, so the orb and the galaxy model are never drawn for the same
        // phase.
        GalaxyPhase phase = GALAXY_PHASES.getOrDefault(player.getUUID(), GalaxyPhase.HIDDEN);
        return phase == GalaxyPhase.SUMMON_3 || phase == GalaxyPhase.IDLE;
    }

    // ===== 状态查询 =====

    /**
     * 银河是否处于完全激活状态（IDLE）
     */
    public static boolean isGalaxyActive(Player player) {
        GalaxyPhase phase = GALAXY_PHASES.getOrDefault(player.getUUID(), GalaxyPhase.HIDDEN);
        return phase == GalaxyPhase.IDLE;
    }

    /**
     * 银河是否处于召唤阶段（SUMMON_1~3）
     */
    public static boolean isSummoning(Player player) {
        GalaxyPhase phase = GALAXY_PHASES.getOrDefault(player.getUUID(), GalaxyPhase.HIDDEN);
        return phase == GalaxyPhase.SUMMON_1 || phase == GalaxyPhase.SUMMON_2 || phase == GalaxyPhase.SUMMON_3;
    }

    /**
     * 消费动画触发，返回模型应该播放的动画名（消费后清除）
     */
    public static String consumeModelAnimTrigger(Player player) {
        // Returns null when nothing is queued. Removing the name means each trigger starts the
        // model animation only once.
        return MODEL_ANIM_TRIGGER.remove(player.getUUID());
    }

    /**
     * 获取当前银河状态
     */
    public static GalaxyPhase getPhase(Player player) {
        return GALAXY_PHASES.getOrDefault(player.getUUID(), GalaxyPhase.HIDDEN);
    }

    /**
     * 重置银河状态
     */
    public static void reset(Player player) {
        // Removes the player from all four maps. Afterwards every query reports HIDDEN and no
        // trigger is pending.
        UUID id = player.getUUID();
        GALAXY_PHASES.remove(id);
        PHASE_TICKS.remove(id);
        MODEL_ANIM_TRIGGER.remove(id);
        IDLE_MODEL_ANIM.remove(id);
    }

    // ===== 实例 ID =====

    public static long getInstanceId(Player player) {
        // Uses the same scheme as the blade state but adds 999999 instead of 888888, so one
        // player's two IDs differ by 111111. For example, hash 5 gives 5999999.
        return (long) player.getUUID().hashCode() * 1000000L + 999999L;
    }

    // ===== 远程状态同步 =====

    /**
     * 远程玩家银河展开
     */
    public static void applyRemoteGalaxyOn(Player player) {
        UUID id = player.getUUID();
        GalaxyPhase current = GALAXY_PHASES.getOrDefault(id, GalaxyPhase.HIDDEN);
        // Ignored unless the player is HIDDEN, so a repeated on message does not restart a summon
        // that is already running.
        if (current != GalaxyPhase.HIDDEN) return;

        GALAXY_PHASES.put(id, GalaxyPhase.SUMMON_1);
        PHASE_TICKS.put(id, 0);
        playPlayerAnimation(player, "max_galaxy_summon_1", false);
    }

    /**
     * 远程玩家银河消散
     */
    public static void applyRemoteGalaxyOff(Player player) {
        UUID id = player.getUUID();
        GalaxyPhase current = GALAXY_PHASES.getOrDefault(id, GalaxyPhase.HIDDEN);
        // Unlike toggleGalaxy, this dismisses from any phase except HIDDEN, even in the middle of
        // a summon. The next tick then hides the galaxy.
        if (current == GalaxyPhase.HIDDEN) return;

        GALAXY_PHASES.put(id, GalaxyPhase.DISMISS);
        PHASE_TICKS.put(id, 0);
    }

    // ===== 内部方法 =====

    /**
     * 播放玩家动画（复用 UltramanAnimationHelper）
     */
    private static void playPlayerAnimation(Player player, String animName, boolean loop) {
        // Plays a clip from the player_animations/max set, passing 2 and the loop flag through;
        // only summon_2 loops. Exceptions are swallowed, so the phase changes made by the caller
        // still stand.
        try {
            UltramanAnimationHelper.playNamedWithFade(
                    player,
                    "player_animations/max",
                    animName,
                    2,
                    loop
            );
        } catch (Exception e) {
            // 动画系统可能未就绪
        }
    }
}
