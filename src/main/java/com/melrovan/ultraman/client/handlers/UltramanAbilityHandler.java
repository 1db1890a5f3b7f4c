/*
 * Sets the step height of each client-side player the player-tick event delivers, before that
 * player's update. While the player is shown transformed and its energy data reports full scale,
 * the base step height is kept at 10 blocks. Otherwise it is put back to 0.6, but only when the
 * server has not attached its own step modifier. The other helpers in the class do nothing on the
 * client.
 */
package com.melrovan.ultraman.client.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 奥特曼能力处理 — 客户端步高调整
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class UltramanAbilityHandler {

    private static final ResourceLocation SCALE_MOD = UltramanMod.prefix("ultraman_scale");
    private static final ResourceLocation HEALTH_MOD = UltramanMod.prefix("ultraman_health");

    /**
     * Id of the step modifier the server attaches; its presence decides whether the client
     * overrides the base value.
     */
    private static final ResourceLocation STEP_MOD = UltramanMod.prefix("ultraman_step_height");
    private static final double SCALE_VALUE = 16.0;
    private static final double HEALTH_BONUS = 30.0;

    // 变身且满缩放时步高为 10 格，否则恢复默认 0.6
    private static final double STEP_HEIGHT_TARGET = 10.0;
    private static final double STEP_HEIGHT_DEFAULT = 0.6;

    // 回血计时器
    private static int healTimer = 0;
    private static final int HEAL_DURATION = 20;

    /**
     * 每tick检查步高属性 - 仅客户端
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        Player player = event.getEntity();

        // 仅处理客户端玩家
        if (player == null || !player.level().isClientSide()) {
            return;
        }

        try {
            // A player without a step-height attribute instance is skipped.
            AttributeInstance step = player.getAttribute(Attributes.STEP_HEIGHT);

            if (step != null) {
                // 服务端是否已添加 step modifier
                boolean serverApplied = step.hasModifier(STEP_MOD);

                boolean transformedFlag = ClientUltramanRenderer.isPlayerTransformed(player);
                boolean fullScale = false;

                try {
                    // Any failure reading energy data counts as not full scale, so the default
                    // step height is restored.
                    fullScale = UltramanEnergyData.getData(player).isFullScale();
                } catch (Throwable ignored) {
                }

                // 同时满足变身和满缩放条件才提升步高
                boolean shouldApply = transformedFlag && fullScale;

                if (shouldApply) {
                    // getAttributeValue includes modifiers: with the server modifier present and a
                    // total of 10.0 nothing changes, but a total of 9.5 differs by 0.5, which
                    // exceeds 0.01, so the base is rewritten; without the modifier the base is
                    // written every tick.
                    double target = STEP_HEIGHT_TARGET;
                    double current = player.getAttributeValue(Attributes.STEP_HEIGHT);

                    // 服务端未应用修饰符，或当前值偏离目标时设置 baseValue
                    if (!serverApplied || Math.abs(current - target) > 0.01) {
                        step.setBaseValue(target);
                    }
                } else {
                    // 恢复默认值（如果服务端未应用 modifier 且 baseValue 偏离默认）
                    if (!serverApplied) {
                        // While a server modifier is present, nothing is restored here and the
                        // base keeps its last value.
                        if (Math.abs(step.getBaseValue() - STEP_HEIGHT_DEFAULT) > 0.001) {
                            step.setBaseValue(STEP_HEIGHT_DEFAULT);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 应用属性修饰器（客户端不做处理）
     */
    private static void applyAllAttributes(Player player) {
    }

    /**
     * 移除属性修饰器（客户端不做处理）
     */
    private static void removeAllAttributes(Player player) {
    }

    /**
     * 检查玩家是否有缩放修饰器
     */
    private static boolean hasScaleModifier(Player player) {
        return false;
    }

    /**
     * 调试信息（无操作）
     */
    private static void debugAttributes(Player player, String phase) {
    }

    /**
     * 强制移除属性修饰器（公共接口）
     */
    public static void forceResetPlayerAttributes(Player player) {
        // On the client the removal call is empty, so zeroing healTimer is the only effect.
        removeAllAttributes(player);
        healTimer = 0;
    }
}
