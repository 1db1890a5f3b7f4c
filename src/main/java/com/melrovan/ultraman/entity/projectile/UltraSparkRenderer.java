/*
 * Draws the projectile as a glowing curved blade. Each frame it turns the pose to face the
 * interpolated motion, stands the blade upright, and shrinks it for a transformed owner in small
 * form. It then draws one bright core and three wider, fainter layers in the lightning render
 * type. renderBlade builds the curved strip from 20 segments plus tip vertices, and addVertex
 * writes each vertex with fixed UV and normal plus the given color and light.
 */
package com.melrovan.ultraman.entity.projectile;

import com.melrovan.ultraman.UltramanMod;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 奥特之花渲染器
 * 3D实体渲染，带闪电效果
 */
public class UltraSparkRenderer extends EntityRenderer<UltraSparkProjectile> {

    /** 光束纹理 */
    private static final net.minecraft.resources.ResourceLocation TEXTURE =
        UltramanMod.prefix("textures/beam/spacium_beam.png");

    /** 刀刃长度参数 */
    private static float BLADE_LENGTH = 3.0f;
    /**
     * These are base sizes in local units, before the 0.15 small-form scale. The bloom layers grow
     * outward from these values.
     */
    private static float BLADE_WIDTH = 0.8f;
    private static float BLADE_THICKNESS = 0.1f;

    /** 闪电效果 - 外层扩张层数 */
    private static int BLOOM_LAYERS = 3;

    public UltraSparkRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.3f;
    }

    @Override
    public void render(UltraSparkProjectile entity, float entityYaw, float partialTicks,
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Popped again before super.render, so the rotations and scale below affect only the
        // blade.
        poseStack.pushPose();

        // 获取移动方向（用于旋转）
        net.minecraft.world.phys.Vec3 motion = entity.deltaMovementOld.add(
                entity.getDeltaMovement().subtract(entity.deltaMovementOld).scale(partialTicks));

        // 计算旋转角度（绕Y轴旋转使刀刃指向运动方向）
        if (motion.lengthSqr() > 0.001) {
            // Yaw is 90 minus the XZ heading angle: motion along +X gives 90, along +Z gives 0.
            // Skipped when the squared speed is 0.001 or less, where the heading of a near-zero
            // vector is unreliable.
            float yaw = -((float) (Mth.atan2(motion.z, motion.x) * 180.0 / Math.PI) - 90.0f);
            // Climb angle above the horizontal, in degrees.
            float pitch = (float) (Mth.atan2(motion.y, Math.sqrt(motion.x * motion.x + motion.z * motion.z)) * 180.0 / Math.PI);

            poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
            poseStack.mulPose(Axis.XP.rotationDegrees(-pitch)); // 负pitch让刀刃向上倾斜
        }

        // 绕Z轴旋转90度，让刀刃立起来
        poseStack.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(90.0f));

        // 绕Y轴旋转-90度，修正刀刃方向
        poseStack.mulPose(com.mojang.math.Axis.YP.rotationDegrees(-90.0f));

        // 处理变身缩放（只在小人状态缩小）
        if (entity.getOwner() instanceof net.minecraft.world.entity.player.Player player) {
            // Reads the owner's current transformation each frame rather than the projectile's
            // synced isFullScale. A non-player or unknown owner is drawn unscaled.
            com.melrovan.ultraman.registry.attachments.UltramanEnergyData data = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed() && !data.isFullScale()) {
                // 小人状态：缩小到0.15倍（原版缩放）
                float smallScale = 0.15f;
                poseStack.scale(smallScale, smallScale, smallScale);
            }
            // 全尺寸状态：保持原完整尺寸，不缩小
        }

        // 使用 lightning 渲染类型（更明显的闪电效果）
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());

        // 渲染主刀刃（最内层，最亮）
        renderBlade(poseStack, consumer, BLADE_LENGTH, BLADE_WIDTH, BLADE_THICKNESS,
                   1.0f, 1.0f, 0.3f, 1.0f, 0xF00000); // 金黄色 + 最大光照

        // 渲染多层闪电效果（从内向外，越来越透明）
        for (int i = 1; i <= BLOOM_LAYERS; i++) {
            // 每层都略微扩大尺寸
            float lengthGrow = 0.3f * i;
            // Layer i grows length by 0.3i and width by 0.2i with alpha 0.6/i. Layer 1 is 3.3 by
            // 1.0 at 0.6, layer 3 is 3.9 by 1.4 at 0.2, and blue rises from 0.3 to 0.5.
            float widthGrow = 0.2f * i;
            float alpha = 0.6f / i; // 越外层越透明
            float r = 1.0f;
            float g = 1.0f;
            float b = 0.2f + i * 0.1f;

            // Thickness stays at the base value for every layer.
            renderBlade(poseStack, consumer, BLADE_LENGTH + lengthGrow, BLADE_WIDTH + widthGrow,
                       BLADE_THICKNESS, r, g, b, alpha, 0xF00000); // 金黄色 + 高亮
        }

        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * 渲染刀刃
     *
     * @param poseStack 姿势栈
     * @param consumer 顶点消费者
     * @param length 刀刃长度
     * @param width 刀刃宽度
     * @param thickness 刀刃厚度
     * @param r 红色分量
     * @param g 绿色分量
     * @param b 蓝色分量
     * @param alpha 透明度
     * @param light 光照
     */
    private void renderBlade(PoseStack poseStack, VertexConsumer consumer,
                            float length, float width, float thickness,
                            float r, float g, float b, float alpha, int light) {
        // Vertices are transformed by the current pose, which carries the rotations and scale set
        // in render.
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();

        // 刀刃是一个弯曲的薄片
        // 简化版：一个带弯曲的长条形
        float halfLength = length / 2f;
        // The strip bows out by 0.6 of the width at its middle, which is 0.48 for the 0.8 core.
        float curveDepth = width * 0.6f;

        // 刀刃主体（使用多个四边形拼接成弯曲形状）
        int segments = 20;

        for (int i = 0; i < segments; i++) {
            float t1 = (float) i / segments;
            float t2 = (float) (i + 1) / segments;

            // 长度方向的位置
            float y1 = Mth.lerp(t1, -halfLength, halfLength);
            float y2 = Mth.lerp(t2, -halfLength, halfLength);

            // 弯曲：中间凸出
            float curve1 = -curveDepth * (4 * (t1 - 0.5f) * (t1 - 0.5f) - 1);
            // 4(t-0.5)^2 - 1 is -1 at t = 0.5 and 0 at both ends, so the offset runs from 0 at the
            // ends to curveDepth at the center.
            float curve2 = -curveDepth * (4 * (t2 - 0.5f) * (t2 - 0.5f) - 1);

            // 水平方向的宽度（锋利的刀刃边缘）
            float x1Out = curve1 + width * 0.3f;
            // Each edge sits 0.3 of the width from the curve line, giving a strip 0.6 of the width
            // across.
            float x2Out = curve2 + width * 0.3f;
            float x1In = curve1 - width * 0.3f;
            float x2In = curve2 - width * 0.3f;

            // 添加四个顶点（前后两面）
            // 前面（锋利的刀刃边缘朝前）
            addVertex(consumer, pose, normal, x1In, y1, 0, r, g, b, alpha, light);
            // These four vertices form one quad. The next four repeat it in reverse order so the
            // strip is visible from both sides.
            addVertex(consumer, pose, normal, x1Out, y1, 0, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2Out, y2, 0, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2In, y2, 0, r, g, b, alpha, light);

            // 背面（钝的边缘朝后）
            addVertex(consumer, pose, normal, x2In, y2, 0, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2Out, y2, 0, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1Out, y1, 0, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1In, y1, 0, r, g, b, alpha, light);
        }

        // 添加锋利的尖端
        float tipExtend = length * 0.1f;
        // Tip vertices are placed around x = -curveDepth and reach 10% of the length past each
        // end, with the outermost points faded to 30% alpha.
        float centerX = -curveDepth;

        // 底部尖端
        addVertex(consumer, pose, normal, centerX + width * 0.3f, -halfLength, 0, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, centerX - width * 0.3f, -halfLength, 0, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, centerX, -halfLength - tipExtend, 0, r, g, b, alpha * 0.3f, light);

        // 顶部尖端
        addVertex(consumer, pose, normal, centerX + width * 0.3f, -halfLength, 0, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, centerX + width * 0.3f, halfLength, 0, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, centerX, halfLength + tipExtend, 0, r, g, b, alpha * 0.3f, light);

        addVertex(consumer, pose, normal, centerX - width * 0.3f, halfLength, 0, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, centerX + width * 0.3f, halfLength, 0, r, g, b, alpha, light);
    }

    /**
     * 添加顶点
     */
    private void addVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
                          float x, float y, float z, float r, float g, float b, float alpha, int light) {
        // Alpha is capped at 1. UV and overlay are fixed at 0, and the normal is a constant +Z.
        consumer.addVertex(pose, x, y, z)
                .setColor(r, g, b, Math.min(1.0f, alpha))
                .setUv(0, 0)
                .setOverlay(0)
                .setLight(light)
                .setNormal(0, 0, 1);
    }

    @Override
    public net.minecraft.resources.ResourceLocation getTextureLocation(UltraSparkProjectile entity) {
        return TEXTURE;
    }
}
