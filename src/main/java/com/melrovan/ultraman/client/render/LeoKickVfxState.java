/*
 * Records the wall-clock start time of each player's kick effect, keyed by entity id, and reports
 * whether that effect is still inside its ten-second window. Expired entries are only removed when
 * shouldRenderVfx is asked about that player. clear empties the map for everyone.
 */
package com.melrovan.ultraman.client.render;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

/**
 * 雷欧飞踢VFX状态管理（客户端）
 * 管理玩家飞踢状态和特效渲染
 */
public class LeoKickVfxState {

    // 存储正在飞踢的玩家ID及其开始时间（用于特效渲染）
    private static final Map<Integer, Long> ACTIVE_PLAYERS = new ConcurrentHashMap<>();

    // 特效持续时间（毫秒）
    private static final long VFX_DURATION_MS = 10000; // 10秒

    /**
     * 开始播放飞踢特效
     */
    public static void startVfx(Player player) {
        // Uses System.currentTimeMillis, so the window is measured in real time rather than game
        // ticks. Calling this again restarts the window.
        ACTIVE_PLAYERS.put(player.getId(), System.currentTimeMillis());
    }

    /**
     * 停止特效
     */
    public static void stopVfx(Player player) {
        ACTIVE_PLAYERS.remove(player.getId());
    }

    /**
     * 检查是否应该渲染特效（不控制动画，只控制特效显示）
     */
    public static boolean shouldRenderVfx(Player player) {
        Long startTime = ACTIVE_PLAYERS.get(player.getId());
        if (startTime == null) {
            return false;
        }

        // 检查是否在VFX持续时间内
        long elapsed = System.currentTimeMillis() - startTime;
        // The comparison is strictly greater, so at exactly 10000 ms elapsed the effect still
        // renders.
        if (elapsed > VFX_DURATION_MS) {
            // 超过VFX持续时间，清理状态
            ACTIVE_PLAYERS.remove(player.getId());
            return false;
        }

        return true;
    }

    /**
     * 清除所有状态
     */
    public static void clear() {
        ACTIVE_PLAYERS.clear();
    }
}
