/*
 * Keeps a transformed player breathing in water, lava or any fluid at eye level by rewriting the
 * breathe event and topping up air on the server. onLivingBreathe does this each time the event
 * fires, forceRestoreOxygen gives the same top-up on demand, and getDebugInfo reports the state as
 * text.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingBreatheEvent;

/**
 * 奥特曼不需要呼吸处理器
 * 当奥特曼变身后：
 * 1. 不会淹死
 * 2. 可以在任意液体中呼吸（水、岩浆等）
 * 
 * 注意：这是独立于潜水效果的，即使没有潜水药水效果，
 * 处于液体方块中时也不会窒息
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class UltramanBreathingHandler {

    /**
     * 拦截生物呼吸事件
     * 如果玩家是奥特曼，就永远不需要呼吸
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) // 最低优先级，在其他处理之后执行
    public static void onLivingBreathe(LivingBreatheEvent event) {
        // 只处理玩家实体
        if (!(event.getEntity() instanceof Player player)) return;

        // 客户端不处理
        if (player.level().isClientSide()) return;

        // 检查是否是奥特曼形态
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return; // 未变身，正常呼吸

        // 检查玩家是否在液体中
        // 如果不在水里/岩浆里，不需要特殊处理
        if (!player.isInWater() && !player.isInLava() && player.getEyeInFluidType().isAir()) {
            // This returns early only when the player is out of water, out of lava and has air at
            // eye level; any one of these lets the override run. A refused breath is turned into
            // full breathing with a refill of 300, and an allowed one gets a refill of at least
            // 150.
            return;
        }

        // 奥特曼在任意液体中都能呼吸
        if (!event.canBreathe()) {
            // 强制允许呼吸
            event.setCanBreathe(true);
            // 补满氧气
            event.setRefillAirAmount(300);
        } else {
            // 已经可以呼吸，确保补充量至少为150
            event.setRefillAirAmount(Math.max(event.getRefillAirAmount(), 150));
        }

        // 额外保险：如果玩家氧气值低于240，直接恢复
        if (player.getAirSupply() < 240) {
            // 300 is the full player air supply. Below 240 the supply jumps straight back to full,
            // so it never falls far even if another handler lowered it.
            player.setAirSupply(300);
        }
    }

    /**
     * 检测玩家是否在任意液体环境中
     */
    private static boolean isPlayerInAnyFluid(Player player) {
        // Used by getDebugInfo; it adds isUnderWater to the checks made in onLivingBreathe.
        return player.isInWater()
            || player.isInLava()
            || !player.getEyeInFluidType().isAir()  // 头部在流体中
            || player.isUnderWater(); // 被水完全覆盖
    }

    /**
     * 强制恢复奥特曼氧气（防止长时间液体环境导致氧气值异常）
     */
    public static void forceRestoreOxygen(Player player) {
        if (player.level().isClientSide()) return;
        
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (data.isTransformed()) {
            // Does nothing on the client or for a player who is not transformed.
            player.setAirSupply(300); // 恢复满氧
        }
    }

    /**
     * 返回玩家呼吸状态的调试信息
     */
    public static String getDebugInfo(Player player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        return String.format("Ultraman Breathing: Transformed=%s, Air=%d/%d, InLiquid=%s",
            data.isTransformed(),
            player.getAirSupply(),
            300, // 标准最大氧气值
            isPlayerInAnyFluid(player)
        );
    }
}
