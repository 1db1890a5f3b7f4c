package com.melrovan.ultraman.util;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * 弹射物偏移计算工具
 *
 * 用于计算基于相对位置和朝向的弹射物生成位置和方向
 */
public class ProjectileOffsetUtil {

    /**
     * 偏移计算结果
     */
    public record ProjectileOffsetResult(Vec3 startPosition, Vec3 shootDirection, float yaw, float pitch) {}

    /**
     * 计算基于相对位置和朝向的弹射物生成位置和方向
     *
     * @param shooter    射击者
     * @param rightOffset 右方偏移（正数向右，负数向左）
     * @param upOffset    上方偏移（正数向上，负数向下）
     * @param forwardOffset 前方偏移（正数向前，负数向后）
     * @return 偏移计算结果
     */
    public static ProjectileOffsetResult calculateOffsetPosition(LivingEntity shooter, double rightOffset, double upOffset, double forwardOffset) {
        // 1. 获取射击者的眼睛位置
        Vec3 eyePosition = shooter.getEyePosition();

        // 2. 计算朝向向量（使用射击者当前的朝向）
        float yaw = shooter.getYRot();
        // Pitch is only passed back in the result. The side and up axes below ignore it, so only
        // the forward offset tilts when the shooter looks up or down.
        float pitch = shooter.getXRot();
        // The side axis is (-cos yaw, 0, -sin yaw), which stays horizontal at any pitch. At yaw 0 it
        // is -X, and at yaw 90 it is -Z.
        double yawRad = Math.toRadians(yaw);

        // 3. 计算前向向量（实体实际朝向）
        Vec3 lookDirection = shooter.getLookAngle().normalize();

        // 4. 计算右方向量
        Vec3 rightVector = new Vec3(-Math.cos(yawRad), 0, -Math.sin(yawRad)).normalize();

        // 5. 计算上方向量
        Vec3 upVector = new Vec3(0, 1, 0);

        // 6. 计算初始生成位置：眼睛位置 + 右方偏移 + 上方偏移 + 前方偏移
        Vec3 startPosition = eyePosition
                .add(rightVector.scale(rightOffset))
                .add(upVector.scale(upOffset))
                .add(lookDirection.scale(forwardOffset));

        // 7. 计算发射方向（与实体朝向一致）
        // The yaw and pitch returned are the shooter's own values, with no clamping or offsets.
        return new ProjectileOffsetResult(startPosition, lookDirection, yaw, pitch);
    }

    /**
     * 计算基于相对位置和朝向的弹射物生成位置和带角度偏移的方向
     *
     * @param shooter      射击者
     * @param rightOffset  右方偏移（正数向右，负数向左）
     * @param upOffset     上方偏移（正数向上，负数向下）
     * @param forwardOffset 前方偏移（正数向前，负数向后）
     * @param yawOffset    水平角度偏移（度）
     * @param pitchOffset  垂直角度偏移（度）
     * @return 偏移计算结果
     */
    public static ProjectileOffsetResult calculateOffsetPositionWithAngle(LivingEntity shooter,
                                                                           double rightOffset,
                                                                           double upOffset,
                                                                           double forwardOffset,
                                                                           float yawOffset,
                                                                           float pitchOffset) {
        // 1. 计算基础偏移位置
        ProjectileOffsetResult baseResult = calculateOffsetPosition(shooter, rightOffset, upOffset, forwardOffset);

        // 2. 计算新的角度（基础角度 + 偏移）
        float newYaw = shooter.getYRot() + yawOffset;
        // Pitch is clamped to -90..90 so cos(pitch) stays non-negative and the aim cannot flip
        // over the pole. Yaw is left unwrapped because the trig functions are periodic.
        float newPitch = Mth.clamp(shooter.getXRot() + pitchOffset, -90.0F, 90.0F);

        // 3. 根据新的角度重新计算方向向量
        double yawRad = Math.toRadians(newYaw);
        double pitchRad = Math.toRadians(newPitch);

        // This follows the look-vector convention. Yaw 0 and pitch 0 give (0, 0, 1), yaw 90 gives
        // (-1, 0, 0), and a positive pitch points down.
        Vec3 newDirection = new Vec3(
            -Math.sin(yawRad) * Math.cos(pitchRad),
            -Math.sin(pitchRad),
            Math.cos(yawRad) * Math.cos(pitchRad)
        ).normalize();

        // Only the direction turns. The start point is the unrotated one from
        // calculateOffsetPosition.
        return new ProjectileOffsetResult(baseResult.startPosition(), newDirection, newYaw, newPitch);
    }

    /**
     * 基于射手的旋转角度计算起始位置和方向
     *
     * @param shooter              射击者
     * @param yawOffset            水平角度偏移（度）
     * @param pitchOffset          垂直角度偏移（度）
     * @param xOffset              世界X轴偏移
     * @param yOffset              世界Y轴偏移
     * @param zOffset              世界Z轴偏移
     * @param alignVelocityWithCalculatedRotation 是否将速度方向与计算后的旋转角度对齐
     * @return 偏移计算结果
     */
    public static ProjectileOffsetResult calculateSpawnLikeTransformer(LivingEntity shooter,
                                                                       float yawOffset,
                                                                       float pitchOffset,
                                                                       double xOffset,
                                                                       double yOffset,
                                                                       double zOffset,
                                                                       boolean alignVelocityWithCalculatedRotation) {
        // 1. 计算旋转后的角度
        float calcYaw = shooter.getYRot() + yawOffset;
        float calcPitch = Mth.clamp(shooter.getXRot() + pitchOffset, -90.0F, 90.0F);

        // 2. 基于旋转后的角度计算方向向量
        Vec3 forwardFromOffsets = Vec3.directionFromRotation(calcPitch, calcYaw).normalize();

        // 3. 使用射手的眼睛位置作为基础
        Vec3 eyeBase = new Vec3(shooter.getX(), shooter.getY() + shooter.getEyeHeight(), shooter.getZ());

        // 4. 同时应用旋转后的方向和完整的偏移
        Vec3 start = eyeBase.add(forwardFromOffsets).add(xOffset, yOffset, zOffset);

        // 5. 速度方向选择
        Vec3 velocityDir = alignVelocityWithCalculatedRotation ? forwardFromOffsets : shooter.getLookAngle().normalize();

        // The start sits one block from the eye along the rotated direction, and the offsets are
        // then added on world axes, so they do not turn with the shooter. When alignment is off,
        // the velocity follows the plain look vector while the returned yaw and pitch still
        // include the offsets.
        return new ProjectileOffsetResult(start, velocityDir, calcYaw, calcPitch);
    }
}
