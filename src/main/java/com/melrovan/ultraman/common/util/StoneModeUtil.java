/*
 * Turns a stone-mode tick count into minutes and seconds, either as a translatable time component
 * or as a fixed-format string placed inside the blocked-action message.
 */
package com.melrovan.ultraman.common.util;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.chat.Component;

/**
 * 石化模式时间显示工具类
 * 提供各种场景下的时间显示方法
 */
public class StoneModeUtil {
    
    /**
     * 将游戏刻数转换为用户友好的时间显示
     * @param ticks 游戏刻数 (20 ticks = 1秒)
     * @return 格式化的时间组件
     */
    public static Component formatRemainingTime(int ticks) {
        // Integer division drops any part of a second: 1219 ticks give 60 seconds, shown as 1
        // minute 0 seconds, and 19 ticks give 0 seconds.
        int totalSeconds = ticks / 20;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        if (minutes > 0) {
            return Component.translatable("message.ultraman_mod.stone_mode.time_format.minutes", minutes, seconds);
        } else {
            return Component.translatable("message.ultraman_mod.stone_mode.time_format.seconds", seconds);
        }
    }
    
    /**
     * 获取操作被阻止时的消息
     * @param data 能量数据
     * @return 包含时间信息的消息组件
     */
    public static Component getActionBlockedMessage(UltramanEnergyData data) {
        int ticks = data.getStoneModeTimer();
        
        // 直接计算时间
        int totalSeconds = ticks / 20;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        
        // 格式化时间字符串
        String timeStr;
        if (minutes > 0) {
            // Unlike formatRemainingTime, this builds a fixed Chinese-format string and passes it
            // as the argument of the blocked message's translation key.
            timeStr = String.format("%d分%d秒", minutes, seconds);
        } else {
            timeStr = String.format("%d秒", seconds);
        }
        
        return Component.translatable("message.ultraman_mod.stone_mode.blocked", timeStr);
    }
}
