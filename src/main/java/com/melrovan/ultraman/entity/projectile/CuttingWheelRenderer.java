/*
 * Draws the projectile as a flat toothed ring of translucent quads with the lightning render type,
 * turned to face its interpolated motion and spun by its rotation angle. Each frame, render copies
 * DebugConfig values into the static size fields and shrinks the ring to 0.2 when the owner is a
 * transformed player outside full-scale form. It then calls renderWheel once for a white core and
 * once per bloom layer. renderWheel cuts the circle into WHEEL_SEGMENTS slices and sends each
 * slice through addVertex as two quads with opposite winding.
 */
package com.melrovan.ultraman.entity.projectile;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 切割轮渲染器
 * 使用参数化可调渲染效果
 */
public class CuttingWheelRenderer extends EntityRenderer<CuttingWheelProjectile> {

    /**
     * Returned by getTextureLocation; every vertex below samples UV (0, 0).
     */
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/beam/spacium_beam.png");

    // 切割轮尺寸和效果参数
    private static float WHEEL_RADIUS = 1.5f;
    /**
     * All four static fields are overwritten at the start of every render call from DebugConfig,
     * with floors of 0.5, 0.05, 8 and 1, and are shared by every wheel drawn.
     */
    private static float WHEEL_THICKNESS = 0.15f;
    private static int WHEEL_SEGMENTS = 32;
    private static int BLOOM_LAYERS = 3;

    public CuttingWheelRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5f;
    }

    @Override
    public void render(CuttingWheelProjectile entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {

        // Every transform below is undone by popPose before super.render.
        poseStack.pushPose();

        // 计算运动方向
        Vec3 motion = entity.deltaMovementOld.add(
                entity.getDeltaMovement().subtract(entity.deltaMovementOld)
                        .scale(partialTicks)
        );

        // Below a squared length of 0.001 the yaw turn is skipped, so atan2 is not fed near-zero
        // components.
        if (motion.lengthSqr() > 0.001) {
            // yaw = 90 - atan2(z, x) in degrees: motion along +X gives 90, along +Z gives 0.
            float yaw = -((float) (Mth.atan2(motion.z, motion.x) * 180.0 / Math.PI) - 90.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        }

        // 调整到水平方向
        poseStack.mulPose(Axis.YP.rotationDegrees(90.0f));
        // renderWheel builds the ring in the local XY plane; these fixed turns and the spin about
        // Z decide which world plane that becomes.
        poseStack.mulPose(Axis.ZP.rotationDegrees(90.0f));

        // 旋转动画
        float rotation = entity.getRotationAngle() + partialTicks * 60.0f;
        // Interpolates the spin: at a tick angle of 120 and partialTicks 0.5 the wheel is drawn at
        // 150 degrees.
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotation));

        // 应用实时参数
        WHEEL_RADIUS = Math.max(0.5f, DebugConfig.CUTTING_WHEEL_RADIUS);
        WHEEL_THICKNESS = Math.max(0.05f, DebugConfig.CUTTING_WHEEL_THICKNESS);
        WHEEL_SEGMENTS = Math.max(8, DebugConfig.CUTTING_WHEEL_SEGMENTS);
        BLOOM_LAYERS = Math.max(1, DebugConfig.CUTTING_WHEEL_BLOOM_LAYERS);

        // 根据玩家形态调整大小
        if (entity.getOwner() instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            // The size follows the owner's current form at render time, not the isFullScale flag
            // sent with the projectile.
            if (data != null && data.isTransformed() && !data.isFullScale()) {
                // 普通形态使用更小的渲染
                float smallScale = 0.2f;
                poseStack.scale(smallScale, smallScale, smallScale);
            }
        }

        // 渲染切割轮
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());

        // 核心层
        renderWheel(poseStack, consumer, WHEEL_RADIUS, WHEEL_THICKNESS,
                1.0f, 1.0f, 1.0f, 1.0f, 0xF00000);

        // 外层光晕
        for (int i = 1; i <= BLOOM_LAYERS; i++) {
            // Layer i adds 0.5*i thicknesses to the radius and 0.3*i to the thickness, with alpha
            // 0.5/i. With thickness 0.15, layer 1 adds 0.075 at alpha 0.5 and colour (1, 1, 1);
            // layer 2 adds 0.15 at alpha 0.25 and colour (0.85, 0.95, 1).
            float radiusGrow = WHEEL_THICKNESS * i * 0.5f;
            float thicknessGrow = WHEEL_THICKNESS * i * 0.3f;
            float alpha = 0.5f / i;
            float r = 0.7f + (0.3f / i);  // 白色偏淡蓝
            float g = 0.9f + (0.1f / i);
            float b = 1.0f;

            renderWheel(poseStack, consumer, WHEEL_RADIUS + radiusGrow,
                    WHEEL_THICKNESS + thicknessGrow, r, g, b, alpha, 0xF00000);
        }

        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    private void renderWheel(PoseStack poseStack, VertexConsumer consumer,
                             float radius, float thickness,
                             float r, float g, float b, float alpha, int light) {
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();

        // Slice angle: 32 segments give 11.25 degrees.
        float angleStep = 360.0f / WHEEL_SEGMENTS;
        int teethCount = 16;
        float toothHeight = thickness * 1.5f;

        for (int i = 0; i < WHEEL_SEGMENTS; i++) {
            float angle1 = (float) Math.toRadians(i * angleStep);
            float angle2 = (float) Math.toRadians((i + 1) * angleStep);

            // 齿状结构
            float toothAngleStep = 360.0f / teethCount;
            // An edge is a tooth when its angle mod 22.5 is below one slice. With 32 segments that
            // is every even index (0, 22.5, 45 degrees...), so teeth alternate with gaps.
            boolean isTooth1 = (i * angleStep % toothAngleStep) < angleStep;
            boolean isTooth2 = ((i + 1) * angleStep % toothAngleStep) < angleStep;

            // The outer edge sits 1.8 thicknesses beyond the radius, plus 1.5 more on teeth:
            // radius 1.5 and thickness 0.15 give 1.77, or 1.995 on a tooth.
            float outerRadius1 = radius + thickness * 1.8f + (isTooth1 ? toothHeight : 0.0f);
            float outerRadius2 = radius + thickness * 1.8f + (isTooth2 ? toothHeight : 0.0f);

            // 外圈顶点
            float x1Out = Mth.cos(angle1) * outerRadius1;
            float y1Out = Mth.sin(angle1) * outerRadius1;
            float x2Out = Mth.cos(angle2) * outerRadius2;
            float y2Out = Mth.sin(angle2) * outerRadius2;

            // 内圈顶点
            float innerRadius = radius * 0.5f;
            // The inner edge is at half the radius, which leaves a hole in the middle of the ring.
            float x1In = Mth.cos(angle1) * innerRadius;
            float y1In = Mth.sin(angle1) * innerRadius;
            float x2In = Mth.cos(angle2) * innerRadius;
            float y2In = Mth.sin(angle2) * innerRadius;

            // 绘制齿形区域
            // 正面四边形
            addVertex(consumer, pose, normal, x1In, y1In, 0.0f, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1Out, y1Out, 0.0f, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2Out, y2Out, 0.0f, r, g, b, alpha, light);
            // The next quad repeats these four corners in reverse order, so the slice shows from
            // both sides if back faces are culled.
            addVertex(consumer, pose, normal, x2In, y2In, 0.0f, r, g, b, alpha, light);

            // 背面四边形
            addVertex(consumer, pose, normal, x2In, y2In, 0.0f, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2Out, y2Out, 0.0f, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1Out, y1Out, 0.0f, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1In, y1In, 0.0f, r, g, b, alpha, light);
        }
    }

    private void addVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
                           float x, float y, float z,
                           float r, float g, float b, float alpha, int light) {
        // Colour and light come from the caller; UV is fixed at (0, 0) and the normal at local +Z
        // for both windings.
        consumer.addVertex(pose, x, y, z)
                .setColor(r, g, b, alpha)
                .setUv(0.0f, 0.0f)
                .setOverlay(0)
                .setLight(light)
                .setNormal(0.0f, 0.0f, 1.0f);
    }

    @Override
    public ResourceLocation getTextureLocation(CuttingWheelProjectile entity) {
        return TEXTURE;
    }
}
