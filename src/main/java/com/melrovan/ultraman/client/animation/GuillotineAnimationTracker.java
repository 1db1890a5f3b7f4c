/*
 * Tracks per-player guillotine finisher animations on the client, keyed by player UUID, and
 * answers the renderer's questions about whether lightning or other effects should show and how
 * strongly. Callers start or stop an animation per player, and a shared tick advances every entry
 * by a fixed step until it resets itself. Entries are created lazily by startAnimation and
 * getAnimationData, and are only removed by cleanup, which drops players no longer present in the
 * local player's level.
 */
package com.melrovan.ultraman.client.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * 断头台动画状态追踪器
 * <p>
 * 追踪玩家断头台必杀技的播放状态，用于控制视觉特效的渲染
 * 支持不同类型必杀技的动画
 */
public class GuillotineAnimationTracker {

    /**
     * 必杀技动画类型
     */
    public enum AnimationType {
        ULTRA_GUILLOTINE,      // 极雷断头台
        VERTICAL_GUILLOTINE,   // 纵断
        ULTIMATE_GUILLOTINE,   // 极雷必杀光轮
    }

    /**
     * Mutable per-player state; reset restores playing flag, time and type but leaves totalLength
     * untouched, so the length stays 1.75 unless changed from outside.
     */
    public static class AnimationData {
        public boolean isPlaying = false;
        public float animationTime = 0.0f;
        public float totalLength = 1.75f;  // 极雷断头台动画长度（35帧 ÷ 20fps = 1.75秒）
        public AnimationType animationType = AnimationType.ULTRA_GUILLOTINE;

        public void reset() {
            this.isPlaying = false;
            this.animationTime = 0.0f;
            this.animationType = AnimationType.ULTRA_GUILLOTINE;
        }

        public void tick() {
            if (!this.isPlaying) return;
            // Fixed step of 0.05 seconds per call, so reaching 1.75 takes 35 calls, which matches
            // 1.75 seconds only if tick runs 20 times per second.
            this.animationTime += 0.05f;
            // 动画结束
            if (this.animationTime >= this.totalLength) {
                // A finished animation is reset rather than removed, so the entry stays in the map
                // as an idle default.
                reset();
            }
        }

        /**
         * 检查是否应该渲染闪电（在animationTime的0.25-1.5秒之间，持续1.25秒）
         */
        public boolean shouldRenderLightning() {
            // Inclusive window, and only for ULTRA_GUILLOTINE; VERTICAL_GUILLOTINE never passes
            // this check or the one below.
            return isPlaying && animationTime >= 0.25f && animationTime <= 1.5f &&
                    animationType == AnimationType.ULTRA_GUILLOTINE;
        }

        /**
         * 检查是否应该渲染其他特效（与闪电同一时间段）
         */
        public boolean shouldRenderOtherEffects() {
            return isPlaying && animationTime >= 0.25f && animationTime <= 1.5f &&
                    (animationType == AnimationType.ULTRA_GUILLOTINE || animationType == AnimationType.ULTIMATE_GUILLOTINE);
        }

        /**
         * 获取当前动画的特效强度（0.0-1.0）
         */
        public float getEffectIntensity() {
            // Outside the window, or for VERTICAL_GUILLOTINE, intensity is zero.
            if (!shouldRenderLightning() && !shouldRenderOtherEffects()) {
                return 0.0f;
            }

            // 计算相对于开始时间的进度
            float effectTime = animationTime - 0.25f;
            // Example: at animationTime 0.35, effectTime is 0.1 and intensity 0.5; at 1.45,
            // effectTime is 1.2 and intensity is (1.25 - 1.2) / 0.2 = 0.25.
            float effectDuration = 1.25f; // 从0.25到1.5秒

            // 在开始和结束时渐变
            if (effectTime < 0.2f) {
                // 前0.2秒渐入
                return effectTime / 0.2f;
            } else if (effectTime > effectDuration - 0.2f) {
                // 后0.2秒渐出
                return (effectDuration - effectTime) / 0.2f;
            } else {
                // 中间保持最大强度
                return 1.0f;
            }
        }
    }

    /**
     * Keyed by player UUID; each player has at most one entry, reused across animations.
     */
    private static final Map<UUID, AnimationData> PLAYER_ANIMATIONS = new HashMap<>();

    /**
     * 开始播放断头台动画（默认为极雷断头台）
     */
    public static void startAnimation(Player player) {
        startAnimation(player, AnimationType.ULTRA_GUILLOTINE);
    }

    /**
     * 开始播放指定类型的动画
     */
    public static void startAnimation(Player player, AnimationType type) {
        // Restarting an animation that is already playing reuses the entry and rewinds time to
        // zero.
        AnimationData data = PLAYER_ANIMATIONS.computeIfAbsent(player.getUUID(), k -> new AnimationData());
        data.isPlaying = true;
        data.animationTime = 0.0f;
        data.animationType = type;

    }

    /**
     * 停止播放动画
     */
    public static void stopAnimation(Player player) {
        AnimationData data = PLAYER_ANIMATIONS.get(player.getUUID());
        if (data != null) {
            data.reset();
        }
    }

    /**
     * 更新所有动画的tick
     */
    public static void tick() {
        PLAYER_ANIMATIONS.values().forEach(AnimationData::tick);
    }

    /**
     * 获取动画数据
     */
    public static AnimationData getAnimationData(Player player) {
        // Querying also inserts a default idle entry for an unknown player, so the map grows with
        // every player looked up.
        return PLAYER_ANIMATIONS.computeIfAbsent(player.getUUID(), k -> new AnimationData());
    }

    /**
     * 获取所有玩家的动画数据
     */
    public static Map<UUID, AnimationData> getAllActiveAnimations() {
        // Returns the live backing map itself, which includes idle entries as well as playing
        // ones.
        return PLAYER_ANIMATIONS;
    }

    /**
     * 清除已不存在的玩家动画（清理离线玩家）
     */
    public static void cleanup() {
        // With no local player there is no level to check against, so every entry is discarded.
        Player localPlayer = Minecraft.getInstance().player;
        if (localPlayer == null) {
            PLAYER_ANIMATIONS.clear();
            return;
        }

        // An entry survives only if it belongs to the local player or its UUID still resolves to a
        // player in the local player's level.
        PLAYER_ANIMATIONS.entrySet().removeIf(entry -> {
            UUID uuid = entry.getKey();
            // 始终保留本地玩家自己的动画数据
            if (uuid.equals(localPlayer.getUUID())) {
                return false;
            }
            // 检查是否有其他玩家实体存在
            return localPlayer.level().getPlayerByUUID(uuid) == null;
        });
    }
}
