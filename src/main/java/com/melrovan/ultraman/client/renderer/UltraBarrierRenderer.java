/*
 * Draws the barrier entity as a flat, two-sided glowing rectangle with lines on top, built from
 * raw quads in the lightning render type. render turns and scales the pose from the entity's
 * rotation and size scale. It then derives shared hit-flash, low-energy blink and ripple values
 * and hands them to renderRectangularBarrier, which picks a colour scheme from the owner type
 * string. renderRectangle and renderLine emit each quad twice with opposite winding so it shows
 * from both sides. Every vertex goes through addVertex with the fixed packed light 0xF00000
 * instead of the packedLight passed in.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.barrier.UltraBarrierEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class UltraBarrierRenderer extends EntityRenderer<UltraBarrierEntity> {

    /**
     * Returned only by getTextureLocation; the quads are drawn in the lightning render type with
     * UV 0,0, so this image does not colour them.
     */
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/entity/barrier/ultra_barrier.png");

    public UltraBarrierRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0f;
    }

    @Override
    public void render(UltraBarrierEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {

        poseStack.pushPose();

        // Yaw is negated and pitch is applied inside the yawed frame, so the rectangle, built in
        // the local XY plane facing Z, tilts and turns with the entity.
        poseStack.mulPose(Axis.YP.rotationDegrees(-entity.getYRot()));
        poseStack.mulPose(Axis.XP.rotationDegrees(entity.getXRot()));

        // 应用大小缩放
        float scale = entity.getSizeScale();
        // Uniform scaling also widens the grid and border lines, keeping their look the same at
        // any size.
        poseStack.scale(scale, scale, scale);

        float healthPercent = entity.getHealthPercent();
        // Adding partialTicks * 0.05 moves the phase smoothly between ticks, e.g. a stored phase
        // of 2.0 at partialTicks 0.5 gives 2.025.
        float ripplePhase = entity.getRipplePhase() + partialTicks * 0.05f;

        // 受击闪烁效果
        float hitFlash = entity.hurtThisTick ? 1.3f : 1.0f;

        // 能量不足警告闪烁
        float lowEnergyBlink = 1.0f;
        // Below 30% health the alpha factor swings between 0.6 and 1.0 with |sin(tickCount *
        // 0.25)|, a period of about 12.6 ticks; e.g. tick 0 gives 0.6 and tick 6 gives about 1.0.
        if (healthPercent < 0.3f) {
            float blinkRate = 0.25f;
            lowEnergyBlink = 0.6f + 0.4f * Mth.abs(Mth.sin(entity.tickCount * blinkRate));
        }

        renderRectangularBarrier(poseStack, bufferSource, entity, healthPercent, ripplePhase, hitFlash, lowEnergyBlink, packedLight);

        poseStack.popPose();
        // This runs after popPose, so the base renderer works in the untransformed pose.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * 渲染矩形光栅（玻璃质感）
     */
    private void renderRectangularBarrier(PoseStack poseStack, MultiBufferSource bufferSource,
                                          UltraBarrierEntity entity, float healthPercent, float ripplePhase,
                                          float hitFlash, float lowEnergyBlink, int packedLight) {

        // The core rectangle, grid lines and border all go into this one buffer.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());

        // Before entity scaling the rectangle is 3.0 wide and 4.0 tall, centred on the origin.
        float size = 2.5f; // 基础大小
        float width = size * 1.2f; // 宽度
        float height = size * 1.6f; // 高度

        // 根据奥特曼类型设置玻璃质感颜色
        String ownerType = entity.getOwnerUltramanType();
        // Substring tests: any type containing "ace" anywhere gets the blue scheme, and the ace
        // test is checked before the max test.
        boolean isAceBarrier = ownerType.contains("ace");
        boolean isMaxBarrier = ownerType.contains("ultraman_max");

        if (isAceBarrier) {
            // 艾斯 - 蓝色矩形光栅，玻璃质感
            float coreR = 0.2f * hitFlash;
            float coreG = 0.5f * hitFlash;
            float coreB = 1.0f * hitFlash;
            // Ace core alpha runs from 0.2 at zero health to 0.25 at full health, before the blink
            // factor.
            float coreAlpha = (0.2f + 0.05f * healthPercent) * lowEnergyBlink;

            // The core face is emitted before the grid, so the lines are written on top of it.
            renderRectangle(poseStack, consumer, width, height, coreR, coreG, coreB, coreAlpha, 0xF00000);

            // 蓝色网格，玻璃质感
            renderRectangularGrid(poseStack, consumer, width, height, healthPercent, ripplePhase, lowEnergyBlink, entity);
        } else if (isMaxBarrier) {
            // MAX - 金色矩形光栅，玻璃质感
            float coreR = 1.0f * hitFlash;
            float coreG = 0.85f * hitFlash;
            float coreB = 0.15f * hitFlash;
            // Max core alpha runs from 0.3 at zero health to 0.4 at full health.
            float coreAlpha = (0.3f + 0.1f * healthPercent) * lowEnergyBlink;

            renderRectangle(poseStack, consumer, width, height, coreR, coreG, coreB, coreAlpha, 0xF00000);

            // 金色网格
            renderRectangularGrid(poseStack, consumer, width, height, healthPercent, ripplePhase, lowEnergyBlink, entity);
        } else {
            // 其他 - 星空矩形光栅，玻璃质感
            float coreR = 0.7f * hitFlash;
            float coreG = 0.9f * hitFlash;
            float coreB = 1.0f * hitFlash;
            // Core alpha for every other type runs from 0.35 at zero health to 0.5 at full health.
            float coreAlpha = (0.35f + 0.15f * healthPercent) * lowEnergyBlink;

            renderRectangle(poseStack, consumer, width, height, coreR, coreG, coreB, coreAlpha, 0xF00000);

            // 星空网格，玻璃质感
            renderRectangularGrid(poseStack, consumer, width, height, healthPercent, ripplePhase, lowEnergyBlink, entity);
        }
    }

    /**
     * 渲染矩形面
     */
    private void renderRectangle(PoseStack poseStack, VertexConsumer consumer, float width, float height,
                                  float r, float g, float b, float alpha, int light) {
        // The pose is read once here, after render has applied rotation and scale, so every vertex
        // of this face shares that transform.
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();

        // 矩形四个顶点
        float halfW = width / 2f;
        float halfH = height / 2f;

        Vec3 topLeft = new Vec3(-halfW, halfH, 0);
        Vec3 topRight = new Vec3(halfW, halfH, 0);
        Vec3 bottomRight = new Vec3(halfW, -halfH, 0);
        Vec3 bottomLeft = new Vec3(-halfW, -halfH, 0);

        // 正面渲染
        addVertex(consumer, pose, normal, topLeft, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, bottomLeft, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, bottomRight, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, topRight, r, g, b, alpha, light);

        // 背面渲染（反向顶点顺序）
        addVertex(consumer, pose, normal, topRight, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, bottomRight, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, bottomLeft, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, topLeft, r, g, b, alpha, light);
    }

    /**
     * 渲染矩形网格
     */
    private void renderRectangularGrid(PoseStack poseStack, VertexConsumer consumer, float width, float height,
                                        float healthPercent, float ripplePhase, float lowEnergyBlink, UltraBarrierEntity entity) {
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();

        float halfW = width / 2f;
        float halfH = height / 2f;
        float lineWidth = 0.03f;

        // 检查奥特曼类型
        String ownerType = entity.getOwnerUltramanType();
        boolean isAce = ownerType.contains("ace");
        boolean isMax = ownerType.contains("ultraman_max");

        // 玻璃质感网格 - 纵向竖线（流动效果）
        if (!isAce) {  // 艾斯没有纵向竖线
            // Seven lines spread evenly from -halfW to +halfW: at width 3.0 the spacing is 0.5,
            // giving x = -1.5, -1.0 … 1.5, so the first and last lie on the side borders.
            int verticalLines = 7;
            for (int i = 0; i < verticalLines; i++) {
                float x = -halfW + (width / (verticalLines - 1)) * i;

                // 流动效果
                float flow = Mth.sin(ripplePhase * 0.5f + i * 0.6f) * 0.15f + 0.85f;

                float r, g, b;
                if (isMax) {
                    // MAX - 金色流光
                    r = 1.0f * flow;
                    g = 0.85f * flow;
                    b = 0.15f * flow;
                } else {
                    // 其他 - 亮青色流光
                    r = 0.6f * flow;
                    g = 0.85f * flow;
                    b = 1.0f * flow;
                }
                // Grid alpha runs from 0.5 to 0.7 with health, times the blink factor.
                float alpha = (0.5f + 0.2f * healthPercent) * lowEnergyBlink;

                // 纵向线
                renderLine(consumer, pose, normal, x, -halfH, x, halfH, lineWidth, r, g, b, alpha, 0xF00000);
            }
        }

        // 外边框（玻璃质感 - 更亮的边框）
        float borderWidth = lineWidth * 2.5f;
        float borderAlpha = (0.7f + 0.2f * healthPercent) * lowEnergyBlink;
        float borderFlow = Mth.sin(ripplePhase * 0.4f) * 0.1f + 0.9f;

        float br, bg, bb;
        if (isAce) {
            // 艾斯 - 深蓝色边框
            br = 0.2f * borderFlow;
            bg = 0.5f * borderFlow;
            bb = 1.0f * borderFlow;
        } else if (isMax) {
            // MAX - 金色边框
            br = 1.0f * borderFlow;
            bg = 0.85f * borderFlow;
            bb = 0.15f * borderFlow;
        } else {
            // 其他 - 青色边框
            br = 0.7f * borderFlow;
            bg = 0.9f * borderFlow;
            bb = 1.0f * borderFlow;
        }

        // 上边框
        renderLine(consumer, pose, normal, -halfW, halfH, halfW, halfH, borderWidth, br, bg, bb, borderAlpha, 0xF00000);
        // 下边框
        renderLine(consumer, pose, normal, -halfW, -halfH, halfW, -halfH, borderWidth, br, bg, bb, borderAlpha, 0xF00000);
        // 左边框
        renderLine(consumer, pose, normal, -halfW, -halfH, -halfW, halfH, borderWidth, br, bg, bb, borderAlpha, 0xF00000);
        // 右边框
        renderLine(consumer, pose, normal, halfW, -halfH, halfW, halfH, borderWidth, br, bg, bb, borderAlpha, 0xF00000);
    }

    /**
     * 渲染线段（用于网格）
     */
    private void renderLine(VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
                           float x1, float y1, float x2, float y2, float width,
                           float r, float g, float b, float alpha, int light) {
        // The segment is widened into a quad by offsetting both ends along the perpendicular (-dy,
        // dx), scaled to the width, so the quad is 2 * width thick in total.
        float dx = x2 - x1;
        float dy = y2 - y1;
        // Every caller passes two distinct endpoints, which keeps len above zero for the divisions
        // below.
        float len = Mth.sqrt(dx * dx + dy * dy);
        // Example: a vertical line from (x, -2) to (x, 2) gives dx 0, dy 4, len 4, nx -0.03, ny 0,
        // so the quad spans x ± 0.03.
        float nx = -dy / len * width;
        float ny = dx / len * width;

        Vec3 v1 = new Vec3(x1 - nx, y1 - ny, 0);
        Vec3 v2 = new Vec3(x1 + nx, y1 + ny, 0);
        Vec3 v3 = new Vec3(x2 + nx, y2 + ny, 0);
        Vec3 v4 = new Vec3(x2 - nx, y2 - ny, 0);

        // 正面
        addVertex(consumer, pose, normal, v1, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, v2, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, v3, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, v4, r, g, b, alpha, light);

        // 背面
        addVertex(consumer, pose, normal, v4, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, v3, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, v2, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, v1, r, g, b, alpha, light);
    }

    /**
     * Every vertex gets UV 0,0, overlay 0 and the fixed normal 0,0,1, whichever face it belongs
     * to.
     */
    private void addVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, Vec3 pos,
                          float r, float g, float b, float alpha, int light) {
        consumer.addVertex(pose, (float)pos.x, (float)pos.y, (float)pos.z)
            .setColor(r, g, b, alpha)
            .setUv(0, 0)
            .setOverlay(0)
            .setLight(light)
            .setNormal(0, 0, 1);
    }

    @Override
    public ResourceLocation getTextureLocation(UltraBarrierEntity entity) {
        return TEXTURE;
    }

    /**
     * A small immutable point holder for this renderer only; it shares its simple name with the
     * game's Vec3 but is a separate class, and addVertex casts its doubles back to float.
     */
    private static class Vec3 {
        final double x, y, z;

        Vec3(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
