/*
 * Picks a cut direction from a source entity and a victim, then hands it to performSlice with the
 * source's position as the origin and a vertical or horizontal flag. Both entry points use the
 * same fallback chain: first the source's velocity, then the line from source to victim, then
 * world up. The class holds only static members and cannot be instantiated.
 */
package com.melrovan.ultraman.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * 切割/处决特效辅助工具
 * - 提供基础切割方向计算和安全处理
 * - 不生成任何方块，切割处理入口为空占位
 */
public class SliceEffectHelper {

    private static final String SLICED_TAG = "UltramanModSliced";

    private SliceEffectHelper() {
    }

    /**
     * 计算切割方向并执行切割处理（垂直切割）
     * @param source 伤害来源实体（通常为投射物）
     * @param victim 被切割实体
     */
    public static void trySpawnSlice(Entity source, LivingEntity victim) {
        Vec3 slashOrigin = source.position();
        // Vec3.normalize returns zero for near-zero vectors, so the result is either unit length
        // or zero. The 0.0001 test below therefore only catches the zero case, such as a source at
        // rest.
        Vec3 slashDirection = source.getDeltaMovement().normalize();

        // 如果速度方向太小，则尝试使用来源到目标的方向
        if (slashDirection.lengthSqr() < 0.0001) {
            // Used when the source has no motion. If source and victim share a position, this is
            // zero as well and the next check applies.
            slashDirection = victim.position().subtract(source.position()).normalize();
        }

        // 最后兜底：沿世界 Y 轴作为切割方向（垂直切割）
        if (slashDirection.lengthSqr() < 0.0001) {
            slashDirection = new Vec3(0.0, 1.0, 0.0);
        }

        performSlice(victim, slashOrigin, slashDirection, false);
    }

    /**
     * 计算切割方向并执行切割处理（水平切割）
     * @param source 伤害来源实体（通常为投射物）
     * @param victim 被切割实体
     */
    public static void trySpawnSliceHorizontal(Entity source, LivingEntity victim) {
        Vec3 slashOrigin = source.position();
        Vec3 slashDirection = source.getDeltaMovement().normalize();

        // 如果速度方向太小，则尝试使用来源到目标的方向
        if (slashDirection.lengthSqr() < 0.0001) {
            slashDirection = victim.position().subtract(source.position()).normalize();
        }

        // 最后兜底：沿世界 Y 轴作为切割方向（水平切割）
        if (slashDirection.lengthSqr() < 0.0001) {
            slashDirection = new Vec3(0.0, 1.0, 0.0);
        }

        // The direction chain is the same as in the vertical entry point; only the flag passed on
        // differs.
        performSlice(victim, slashOrigin, slashDirection, true);
    }

    // 核心处理：此处为空占位
    public static void performSlice(LivingEntity victim, Vec3 slashOrigin, Vec3 slashDirection, boolean horizontal) {
    }

    /**
     * 安全归一化向量，防止长度为0的向量返回NaN
     */
    private static Vec3 safeNormalize(Vec3 vec) {
        if (vec == null) return Vec3.ZERO;
        double lengthSq = vec.lengthSqr();
        if (lengthSq <= 0.0001) return Vec3.ZERO;
        double len = Math.sqrt(lengthSq);
        return new Vec3(vec.x / len, vec.y / len, vec.z / len);
    }
}
