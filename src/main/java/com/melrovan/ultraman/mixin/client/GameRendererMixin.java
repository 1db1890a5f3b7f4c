/*
 * Forces full night vision for a transformed local player, but only in the Overworld at night. The
 * hook runs before getNightVisionScale and returns 1.0 when the day time falls in the night
 * window. In every other case, including daytime, other dimensions and other entities, vanilla
 * computes the scale.
 */
package com.melrovan.ultraman.mixin.client;

import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 为变身后的玩家强制启用夜视效果。
 * 在主世界的夜晚也能清晰看到周围环境。
 */
@Mixin(GameRenderer.class)
public class GameRendererMixin {

    /**
     * 重定向夜视效果计算，强制变身玩家在夜晚获得满夜视。
     */
    @Inject(method = "getNightVisionScale", at = @At("HEAD"), cancellable = true)
    private static void ultraman_forceNightVision(LivingEntity entity, float partialTick, CallbackInfoReturnable<Float> cir) {
        try {
            // 仅对变身后的玩家生效
            if (!(entity instanceof LocalPlayer player)) return;
            if (!ClientUltramanRenderer.isPlayerTransformed(player)) return;

            // 仅在主世界生效
            Level level = player.level();
            if (level.dimension() == Level.OVERWORLD) {
                // 检查是否是夜晚（时间 >= 12500 或 < 500）
                long dayTime = level.getDayTime() % 24000L;
                // The window wraps past midnight. For example, a getDayTime of 36600 gives 36600 %
                // 24000 = 12600, which counts as night. A value of 200 also counts as night, while
                // 6000 does not.
                boolean isNightTime = dayTime >= 12500L || dayTime < 500L; // 稍微提前一点启用

                if (isNightTime) {
                    // 返回满夜视值 1.0
                    cir.setReturnValue(1.0f);
                }
                // 白天不覆盖，让原版行为处理
            }
            // 其他维度不覆盖，让原版和其他mod处理
        } catch (Throwable ignored) {
        }
    }
}
