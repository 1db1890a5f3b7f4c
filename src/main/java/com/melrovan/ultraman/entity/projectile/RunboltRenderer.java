/*
 * Draws the runbolt projectile on the client as a glowing arrow: a tip cone, a tapering body and a
 * tail cone, pointed along its velocity interpolated between ticks. render orients the pose stack
 * and shrinks it to 30% when the owning player's energy data reports transformed but not full
 * scale. It then draws one core arrow and four larger, fainter copies into the lightning buffer at
 * full brightness. renderArrow splits a length 30/40/30 and hands each section to renderCone or
 * renderCylinder, which emit eight quads each around the local Z axis through addVertex.
 */
package com.melrovan.ultraman.entity.projectile;

import com.melrovan.ultraman.UltramanMod;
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
 * 雷云光束弓渲染器
 * 非完全体时将投射物缩小到30%
 */
public class RunboltRenderer extends EntityRenderer<RunboltProjectile> {

    /**
     * Only returned by getTextureLocation; every beam vertex carries UV (0, 0), so the look comes
     * from vertex colour and alpha.
     */
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/beam/spacium_beam.png");

    // 渲染参数（可调整）

    /** 主光束总长度 */
    private static final float ARROW_LENGTH = 2.5F;

    /** 主光束总宽度 */
    private static final float ARROW_WIDTH = 0.4F;

    // ========== 光晕渲染参数 ==========
    
    /** 光晕层数 - 增加可让光晕更亮更浓 */
    private static final int BLOOM_LAYERS = 4;

    public RunboltRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5f;
    }

    @Override
    public void render(RunboltProjectile entity, float entityYaw, float partialTicks,
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {

        // Pushed so the rotation and any 30% scale reach only the beam; popPose restores the stack
        // before super.render.
        poseStack.pushPose();

        // 计算朝向
        Vec3 vec3 = entity.deltaMovementOld.add(entity.getDeltaMovement().subtract(entity.deltaMovementOld).scale(partialTicks));
        // Velocity is interpolated by partialTicks between deltaMovementOld and the current delta
        // movement; below a squared length of 0.001 (about 0.03 per tick) no rotation is applied
        // and the beam stays along unrotated local +Z.
        if (vec3.lengthSqr() > 0.001) {
            double horizontalDist = Math.sqrt(vec3.x * vec3.x + vec3.z * vec3.z);
            // Yaw turns local +Z toward the horizontal heading: moving along +Z gives atan2 = 90°,
            // so yaw 0; moving along +X gives atan2 = 0°, so yaw 90°, which turns +Z onto +X.
            float yaw = -((float) (Mth.atan2(vec3.z, vec3.x) * (180.0 / Math.PI)) - 90.0F);
            // Pitch is the negated elevation: straight up gives atan2 = 90°, pitch -90°, which the
            // X rotation below turns from +Z to +Y, inside the frame already turned by yaw.
            float pitch = -((float) (Mth.atan2(vec3.y, horizontalDist) * (180.0 / Math.PI)));

            poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
            poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        }

        // 如果拥有者是非完全体，将投射物缩小到原来的30%
        if (entity.getOwner() instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed() && !data.isFullScale()) {
                // Uniform 0.3 scale: the 2.5-block core becomes 0.75 blocks, and every halo
                // shrinks by the same factor.
                float smallScale = 0.3f;
                poseStack.scale(smallScale, smallScale, smallScale);
            }
        }

        // 使用lightning来渲染加亮光束
        var consumer = bufferSource.getBuffer(RenderType.lightning());
        // Packed light with sky level 15 and block level 0, used instead of the incoming
        // packedLight so the beam is equally bright in the dark.
        final int packedLight2 = 0xF00000;

        // 先渲染固定的核心箭体
        renderArrow(poseStack, consumer, ARROW_LENGTH, ARROW_WIDTH, 0.6f, 0.8f, 1.0f, 1.0f, packedLight2);

        // 渲染光晕效果 - 每层生成一个完整的箭形，逐渐扩大作为光晕
        for (int i = 1; i <= BLOOM_LAYERS; i++) {
            // 随层数递增地扩展尺寸
            float widthGrow = ARROW_WIDTH * i * 0.4F;
            // Layer i widens by 0.4·i and lengthens by 0.2·i of the base 0.4 width and 2.5 length;
            // layer 4 is 4.5 long and 1.04 wide. Every arrow starts at z = 0, so added length
            // extends backward only.
            float lengthGrow = ARROW_LENGTH * i * 0.2F;
            
            // Alpha falls 0.6, 0.3, 0.2, 0.15 over layers 1 to 4.
            float alpha = 0.6f / i; // 透明度随层数衰减
            // Red goes 0.6, 0.5, about 0.47, 0.45 and green 0.8, 0.7, about 0.67, 0.65, so layer 1
            // matches the core colour and outer layers lean further toward pure blue.
            float rColor = 0.4f + 0.2f / i; // 越外层颜色越偏亮蓝光
            float gColor = 0.6f + 0.2f / i;
            float bColor = 1.0f;
            
            // 每层都渲染一个完整的箭形
            renderArrow(poseStack, consumer,
                ARROW_LENGTH + lengthGrow, ARROW_WIDTH + widthGrow,
                rColor, gColor, bColor, alpha, packedLight2);
        }

        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * 渲染一个完整的箭形（锥头 + 圆柱体 + 锥头）
     */
    private void renderArrow(PoseStack poseStack, VertexConsumer consumer,
                             float length, float width, float r, float g, float b, float alpha, int light) {
        // Read once, so all three sections share the pose current when this method starts.
        Matrix4f matrix4f = poseStack.last().pose();
        Matrix3f matrix3f = poseStack.last().normal();

        // The tail takes the remaining 30%: for length 2.5 the head ends at z = 0.75, the body at
        // 1.75, the tail at 2.5. Radius runs 0 to 1.2·width over the head, down to width over the
        // body, and to 0.3·width at the tail end.
        float headLength = length * 0.3f;   // 头部长度占30%
        float bodyLength = length * 0.4f;   // 体积长度占40%

        // 前端锥体（向前收束到尖端）
        renderCone(matrix4f, matrix3f, consumer,
            0, 0,
            headLength, width * 1.2f,
            r, g, b, alpha, light);

        // 中间圆柱体
        renderCylinder(matrix4f, matrix3f, consumer,
            headLength, width * 1.2f,
            headLength + bodyLength, width,
            r, g, b, alpha, light);

        // 后端锥体（向后收束到尾部）
        renderCone(matrix4f, matrix3f, consumer,
            headLength + bodyLength, width,
            length, width * 0.3f,
            r, g, b, alpha, light);
    }

    /**
     * 渲染圆锥形（用于箭头前端和尾部）
     */
    private void renderCone(Matrix4f matrix, Matrix3f normal, VertexConsumer consumer,
                           float startZ, float startRadius,
                           float endZ, float endRadius,
                           float r, float g, float b, float alpha, int light) {
        // Eight segments of 45°; one arrow is 3 × 8 = 24 quads, so the core plus four halos draw
        // 120 quads per frame.
        int segments = 8; // 圆锥分段数（可调整）

        for (int i = 0; i < segments; i++) {
            float angle1 = (float) (i * 2 * Math.PI / segments);
            float angle2 = (float) ((i + 1) * 2 * Math.PI / segments);

            // 起始圆
            float x1Start = Mth.cos(angle1) * startRadius;
            float y1Start = Mth.sin(angle1) * startRadius;
            float x2Start = Mth.cos(angle2) * startRadius;
            float y2Start = Mth.sin(angle2) * startRadius;

            // 结束圆
            float x1End = Mth.cos(angle1) * endRadius;
            float y1End = Mth.sin(angle1) * endRadius;
            float x2End = Mth.cos(angle2) * endRadius;
            float y2End = Mth.sin(angle2) * endRadius;

            // 渲染四边形
            addVertex(consumer, matrix, normal, x1Start, y1Start, startZ, r, g, b, alpha, light);
            // The quad runs start1, end1, end2, start2; with startRadius 0, as for the head, both
            // start points sit on the axis and the quad collapses into a triangle meeting at the
            // tip.
            addVertex(consumer, matrix, normal, x1End, y1End, endZ, r, g, b, alpha, light);
            addVertex(consumer, matrix, normal, x2End, y2End, endZ, r, g, b, alpha, light);
            addVertex(consumer, matrix, normal, x2Start, y2Start, startZ, r, g, b, alpha, light);
        }
    }

    /**
     * 渲染圆柱形（用于箭头中部）
     */
    private void renderCylinder(Matrix4f matrix, Matrix3f normal, VertexConsumer consumer,
                               float startZ, float startRadius,
                               float endZ, float endRadius,
                               float r, float g, float b, float alpha, int light) {
        // Same ring-to-ring quads as renderCone; since the radii differ (1.2·width to width), the
        // body is a tapering frustum rather than a straight cylinder.
        int segments = 8; // 圆柱体分段数（可调整）

        for (int i = 0; i < segments; i++) {
            float angle1 = (float) (i * 2 * Math.PI / segments);
            float angle2 = (float) ((i + 1) * 2 * Math.PI / segments);

            // 起始圆
            float x1 = Mth.cos(angle1) * startRadius;
            float y1 = Mth.sin(angle1) * startRadius;
            float x2 = Mth.cos(angle2) * startRadius;
            float y2 = Mth.sin(angle2) * startRadius;

            // 结束圆
            float x1End = Mth.cos(angle1) * endRadius;
            float y1End = Mth.sin(angle1) * endRadius;
            float x2End = Mth.cos(angle2) * endRadius;
            float y2End = Mth.sin(angle2) * endRadius;

            // 渲染四边形
            addVertex(consumer, matrix, normal, x1, y1, startZ, r, g, b, alpha, light);
            addVertex(consumer, matrix, normal, x1End, y1End, endZ, r, g, b, alpha, light);
            addVertex(consumer, matrix, normal, x2End, y2End, endZ, r, g, b, alpha, light);
            addVertex(consumer, matrix, normal, x2, y2, startZ, r, g, b, alpha, light);
        }
    }

    /**
     * 添加顶点
     */
    private void addVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                          float x, float y, float z, float r, float g, float b, float alpha, int light) {
        // Every vertex gets the same (0, 0, 1) normal and zero UV and overlay, whatever the face's
        // direction.
        consumer.addVertex(matrix, x, y, z)
            .setColor(r, g, b, alpha)
            .setUv(0, 0)
            .setOverlay(0)
            .setLight(light)
            .setNormal(0, 0, 1);
    }

    @Override
    public ResourceLocation getTextureLocation(RunboltProjectile entity) {
        return TEXTURE;
    }
}
