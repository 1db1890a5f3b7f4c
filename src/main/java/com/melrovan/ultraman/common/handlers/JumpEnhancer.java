/*
 * Adds the player's JUMP_BOOST attribute value straight onto vertical velocity when a transformed,
 * full-scale Ultraman jumps, on top of the upward speed the normal jump already set.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

/**
 * 跳跃增强处理器（适用于全身体型）
 *
 * 监听LivingJumpEvent，读取跳跃增强属性值并应用
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class JumpEnhancer {

    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // 检查是否变身奥特曼
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        // 检查是否全身形态（跳跃增强仅全身形态生效，等身形态保持原版跳跃）
        if (!data.isFullScale()) return;

        try {
            // 获取跳跃增强值
            double jumpBoost = 0;
            // A player without the attribute, or with a value of zero or less, keeps the normal
            // jump. For example, a boost of 0.5 turns the usual 0.42 upward speed into about 0.92.
            if (player.getAttributes().hasAttribute(com.melrovan.ultraman.registry.UltramanAttributes.JUMP_BOOST)) {
                jumpBoost = player.getAttributeValue(com.melrovan.ultraman.registry.UltramanAttributes.JUMP_BOOST);
            }

            if (jumpBoost <= 0) return;

            // 在原版跳跃速度基础上叠加额外垂直速度
            net.minecraft.world.phys.Vec3 currentMotion = player.getDeltaMovement();
            player.setDeltaMovement(currentMotion.x, currentMotion.y + jumpBoost, currentMotion.z);
            
            // 强制同步移动到客户端（服务端权威）
            if (player instanceof ServerPlayer sp) {
                // The event can also reach the client-side player; only the server-side player has
                // a connection whose position is reset here.
                sp.connection.resetPosition();
            }

        } catch (Throwable t) {

        }
    }
}
