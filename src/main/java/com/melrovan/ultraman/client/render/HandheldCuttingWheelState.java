/*
 * Keeps a client-side countdown and spin angle for each player UUID holding a cutting wheel, and
 * tells the server when the wheel is thrown or expires. startHolding fills three maps. clientTick
 * counts down and spins every holding entry, then ends the hold through autoCancelCuttingWheel
 * once the count reaches zero. manualThrowCuttingWheel sends its message before clearing, and
 * stopHolding and clearState remove the same three entries.
 */
package com.melrovan.ultraman.client.render;

import com.melrovan.ultraman.network.ExpireHandheldWheelMessage;
import com.melrovan.ultraman.network.ThrowCuttingWheelMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 手持切割飞轮状态管理（客户端）
 * 管理手持发射器的持有状态、旋转动画和自动取消逻辑
 *
 * 持有状态管理：
 * - 开始持有：设置 isHolding = true, holdTicks = 100
 * - 每tick递减 holdTicks，同时更新旋转角度（客户端渲染旋转）
 * - 归零时发送取消数据包并清除状态
 * - 手动发射：发送发射数据包，清除状态
 */
public class HandheldCuttingWheelState {

    /** 是否正在手持切割飞轮 */
    private static final Map<UUID, Boolean> IS_HOLDING = new ConcurrentHashMap<>();

    /** 剩余持有tick数（5秒 = 100 ticks） */
    private static final Map<UUID, Integer> HOLD_TICKS = new ConcurrentHashMap<>();

    /** 当前旋转角度（度） */
    private static final Map<UUID, Float> ROTATION_ANGLE = new ConcurrentHashMap<>();

    /** 持有时长（tick），5秒 = 100 ticks */
    public static final int HOLD_DURATION = 100;

    /**
     * 每tick更新
     * 处理倒计时和旋转更新
     */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        // With no local player the whole update is skipped, so every countdown and angle freezes.
        if (mc.player == null) return;

        // 更新所有持有中的玩家
        IS_HOLDING.forEach((uuid, holding) -> {
            // autoCancelCuttingWheel removes entries during this forEach. That is allowed because
            // ConcurrentHashMap iteration never throws ConcurrentModificationException.
            if (holding) {
                int ticks = HOLD_TICKS.getOrDefault(uuid, 0);
                // Expiry comes one call after the count reaches zero. Starting from 100, calls 1
                // to 100 bring it down to 0 and call 101 cancels, so a hold lasts 101 calls.
                if (ticks > 0) {
                    HOLD_TICKS.put(uuid, ticks - 1);
                    // 更新旋转（每tick旋转30度）
                    float rotation = ROTATION_ANGLE.getOrDefault(uuid, 0f);
                    rotation += 30.0f;
                    // Keeps the angle in [0, 360): 330 plus 30 gives 360, which wraps to 0, so the
                    // spin repeats every 12 ticks.
                    if (rotation >= 360f) {
                        rotation -= 360f;
                    }
                    ROTATION_ANGLE.put(uuid, rotation);
                } else {
                    // 持有时间到，自动取消
                    autoCancelCuttingWheel(uuid);
                }
            }
        });
    }

    /**
     * 开始持有切割飞轮
     */
    public static void startHolding(Player player) {
        // Calling this while already holding resets the countdown to HOLD_DURATION and the angle
        // to 0.
        IS_HOLDING.put(player.getUUID(), true);
        HOLD_TICKS.put(player.getUUID(), HOLD_DURATION);
        ROTATION_ANGLE.put(player.getUUID(), 0f);
    }

    /**
     * 停止持有切割飞轮（但不发射）
     */
    public static void stopHolding(Player player) {
        IS_HOLDING.remove(player.getUUID());
        HOLD_TICKS.remove(player.getUUID());
        ROTATION_ANGLE.remove(player.getUUID());
    }

    /**
     * 检查是否正在持有切割飞轮
     */
    public static boolean isHolding(Player player) {
        return IS_HOLDING.getOrDefault(player.getUUID(), false);
    }

    /**
     * 获取剩余持有tick数
     */
    public static int getHoldTicks(Player player) {
        return HOLD_TICKS.getOrDefault(player.getUUID(), 0);
    }

    /**
     * 获取当前旋转角度（度）
     */
    public static float getRotationAngle(Player player) {
        return ROTATION_ANGLE.getOrDefault(player.getUUID(), 0f);
    }

    /**
     * 检查是否可以使用切割飞轮
     * @return 如果当前正在持有切割飞轮，则返回 false
     */
    public static boolean canUseCuttingWheel(Player player) {
        // A player with no entry counts as free to use the wheel.
        return !isHolding(player);
    }
    /**
     * 自动取消切割飞轮（5秒到期）
     */
    private static void autoCancelCuttingWheel(UUID playerUUID) {
        Minecraft mc = Minecraft.getInstance();
        // If the world or the player cannot be found, the entry stays with a count of 0, and the
        // next clientTick tries the cancel again.
        if (mc.level == null) return;
        Player player = mc.level.getPlayerByUUID(playerUUID);
        if (player == null) return;

        stopHolding(player);

        // 本地玩家：通知服务端持有已到期
        if (player == mc.player) {
            // Only the local player's expiry is reported. Other players' entries are simply
            // cleared on this client.
            PacketDistributor.sendToServer(new ExpireHandheldWheelMessage());
        }
    }

    /**
     * 手动发射切割飞轮
     */
    public static void manualThrowCuttingWheel(Player player) {
        // Without an active hold nothing is sent, so only the first throw input of each hold sends
        // a message.
        if (!isHolding(player)) return;

        // 发送数据包到服务端发射切割飞轮实体
        PacketDistributor.sendToServer(new ThrowCuttingWheelMessage());

        // 清除客户端状态
        stopHolding(player);
    }

    /**
     * 清除客户端状态
     */
    public static void clearState(Player player) {
        // Performs the same three removals as stopHolding.
        IS_HOLDING.remove(player.getUUID());
        HOLD_TICKS.remove(player.getUUID());
        ROTATION_ANGLE.remove(player.getUUID());
    }
}
