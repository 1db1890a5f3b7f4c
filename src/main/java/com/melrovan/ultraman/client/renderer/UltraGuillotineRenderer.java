/*
 * Draws a spinning, saw-toothed energy disc for the guillotine projectile entirely from coloured
 * quads. render blends the velocity to face the disc along its heading, adds spin, and sets a
 * scale from the owner's transformation state and the entity's size scale. It then draws one
 * bright core ring and three wider, fainter bloom rings through renderGuillotine. Child
 * guillotines first get a pulsing aura from renderHomingAura. Every vertex goes through addVertex
 * with the same packed light value.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.projectile.UltraGuillotineProjectile;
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

public class UltraGuillotineRenderer extends EntityRenderer<UltraGuillotineProjectile> {

    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/beam/spacium_beam.png");
    
    // 车轮的大小参数
    private static final float WHEEL_RADIUS = 1.5F;  // 基础半径
    private static final float WHEEL_THICKNESS = 0.15F;  // 厚度
    /**
     * Each step is 7.5 degrees; the tooth test in renderGuillotine relies on this step fitting
     * evenly into 15 degrees.
     */
    private static final int WHEEL_SEGMENTS = 48;  // 分段数量（越多越圆）
    private static final int BLOOM_LAYERS = 3;  // 发光层数
    private static final int TEETH_COUNT = 24;  // 锯齿数量

    public UltraGuillotineRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5F;
    }

    @Override
    public void render(UltraGuillotineProjectile entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();

        // Linear blend from last tick's velocity to the current one; at partialTicks 0.25 it is a
        // quarter of the way from the old vector, so the heading turns smoothly between ticks.
        Vec3 motion = entity.deltaMovementOld.add(entity.getDeltaMovement().subtract(entity.deltaMovementOld).scale(partialTicks));

        // A squared speed of 0.001 is about 0.032 blocks per tick; below that the disc keeps the
        // unrotated facing instead of a heading taken from a near-zero vector.
        if (motion.lengthSqr() > 0.001) {
            // Moving along +Z gives atan2(1,0)=90 degrees, so -90+90=0; moving along +X gives
            // 0+90=90.
            float yaw = -(float) (Mth.atan2(motion.z, motion.x) * (180.0 / Math.PI)) + 90.0F;
            poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        }

        poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));

        // Adds 60 degrees per tick on top of the stored angle, so partialTicks 0.5 adds 30
        // degrees.
        float rotation = entity.getRotationAngle() + partialTicks * 60.0F;
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotation));

        // Scale is 0.25 only when the owner is a transformed player not at full scale, otherwise
        // 1; either way it is then multiplied by the size scale, so 0.25 with size scale 2 gives
        // 0.5.
        float finalScale = 1.0f;
        if (entity.getOwner() instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed()) {
                if (!data.isFullScale()) {
                    finalScale = 0.25F;
                }
            }
        }

        // 应用实体的尺寸比例
        finalScale *= entity.getSizeScale();
        poseStack.scale(finalScale, finalScale, finalScale);

        // 如果是追踪弹，渲染脉动光环
        if (entity.isChildGuillotine()) {
            renderHomingAura(poseStack, bufferSource, entity.tickCount + partialTicks);
        }

        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());
        // Channels are boosted by 1.3 for the core and 1.1 for the bloom rings, each clamped at
        // 1.0: a channel of 0.9 becomes 1.0 in the core and 0.99 in the bloom.
        float baseR = entity.getColorR();
        float baseG = entity.getColorG();
        float baseB = entity.getColorB();

        // 核心车轮（最亮）
        renderGuillotine(poseStack, consumer, WHEEL_RADIUS, WHEEL_THICKNESS,
                Math.min(1.0f, baseR * 1.3f), Math.min(1.0f, baseG * 1.3f), Math.min(1.0f, baseB * 1.3f),
                1.0f, 15728640);

        // With thickness 0.15, layer 1 adds 0.09 to radius and 0.06 to thickness at alpha 0.6;
        // layer 2 adds 0.18 and 0.12 at 0.3; layer 3 adds 0.27 and 0.18 at 0.2.
        for (int i = 1; i <= BLOOM_LAYERS; i++) {
            float radiusGrow = WHEEL_THICKNESS * i * 0.6f;
            float thicknessGrow = WHEEL_THICKNESS * i * 0.4f;
            float alpha = 0.6f / i;

            float r = Math.min(1.0f, baseR * 1.1f);
            float g = Math.min(1.0f, baseG * 1.1f);
            float b = Math.min(1.0f, baseB * 1.1f);

            renderGuillotine(poseStack, consumer, WHEEL_RADIUS + radiusGrow, WHEEL_THICKNESS + thicknessGrow,
                    r, g, b, alpha, 15728640);
        }

        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    private void renderGuillotine(PoseStack poseStack, VertexConsumer consumer, float radius, float thickness,
                                  float r, float g, float b, float alpha, int light) {
        // Inner edge is 0.4 times radius and the plain rim is radius plus twice the thickness:
        // with 1.5 and 0.15, inner 0.6, rim 1.8, tooth tips 2.1.
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();

        float angleStep = 360f / WHEEL_SEGMENTS;
        float toothHeight = thickness * 2.0f;
        
        for (int i = 0; i < WHEEL_SEGMENTS; i++) {
            float angle1 = (float) Math.toRadians(i * angleStep);
            float angle2 = (float) Math.toRadians((i + 1) * angleStep);
            
            // 锯齿设置：每隔 2 段做成一个锯齿（形成 24 个尖锐的齿）
            float toothAngleStep = 15.0f; 
            // i*7.5 mod 15 is 0 for even i and 7.5 for odd i, so only even boundaries are tips and
            // the rim rises and falls between them, giving 24 peaks.
            boolean isTooth1 = (i * angleStep % toothAngleStep) < angleStep;
            boolean isTooth2 = ((i + 1) * angleStep % toothAngleStep) < angleStep;

            float outerRadius1 = radius + (thickness * 2.0f) + (isTooth1 ? toothHeight : 0);
            float outerRadius2 = radius + (thickness * 2.0f) + (isTooth2 ? toothHeight : 0);
            float x1Out = Mth.cos(angle1) * outerRadius1;
            float y1Out = Mth.sin(angle1) * outerRadius1;
            float x2Out = Mth.cos(angle2) * outerRadius2;
            float y2Out = Mth.sin(angle2) * outerRadius2;

            float innerRadius = radius * 0.4f;
            float x1In = Mth.cos(angle1) * innerRadius;
            float y1In = Mth.sin(angle1) * innerRadius;
            float x2In = Mth.cos(angle2) * innerRadius;
            float y2In = Mth.sin(angle2) * innerRadius;

            // 渲染中空梯形扇区
            addVertex(consumer, pose, normal, x1In, y1In, 0.0F, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1Out, y1Out, 0.0F, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2Out, y2Out, 0.0F, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2In, y2In, 0.0F, r, g, b, alpha, light);
            
            // The same quad is sent again in reverse order so the flat ring has a face on both
            // sides.
            addVertex(consumer, pose, normal, x2In, y2In, 0.0F, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2Out, y2Out, 0.0F, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1Out, y1Out, 0.0F, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1In, y1In, 0.0F, r, g, b, alpha, light);
        }
    }

    private void renderHomingAura(PoseStack poseStack, MultiBufferSource bufferSource, float time) {
        poseStack.pushPose();
        // Scale swings between 0.9 and 1.1, one pulse about every 21 ticks; the push and pop keep
        // it off the wheel drawn afterwards.
        float pulsate = 1.0f + Mth.sin(time * 0.3f) * 0.1f;
        poseStack.scale(pulsate, pulsate, pulsate);

        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();

        float auraRadius = 1.9499999F;
        int auraSegments = 24;
        float angleStep = 360f / auraSegments;

        for (int i = 0; i < auraSegments; i++) {
            float angle1 = (float) Math.toRadians(i * angleStep);
            float angle2 = (float) Math.toRadians((i + 1) * angleStep);
            float x1 = Mth.cos(angle1) * auraRadius;
            float y1 = Mth.sin(angle1) * auraRadius;
            float x2 = Mth.cos(angle2) * auraRadius;
            float y2 = Mth.sin(angle2) * auraRadius;

            float alpha = 0.3f;
            addVertex(consumer, pose, normal, x1, y1, 0.0F, 0.5F, 0.3F, 1.0F, alpha, 15728640);
            addVertex(consumer, pose, normal, x2, y2, 0.0F, 0.5F, 0.3F, 1.0F, alpha, 15728640);
            // Both centre vertices have alpha 0, so each quad collapses to a triangle fading from
            // the 0.3-alpha rim to a transparent middle.
            addVertex(consumer, pose, normal, 0.0F, 0.0F, 0.0F, 0.5F, 0.3F, 1.0F, 0.0F, 15728640);
            addVertex(consumer, pose, normal, 0.0F, 0.0F, 0.0F, 0.5F, 0.3F, 1.0F, 0.0F, 15728640);
        }
        poseStack.popPose();
    }

    /**
     * Only the position passes through the pose matrix; UVs and overlay are zero and the normal is
     * fixed at +Z.
     */
    private void addVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
                          float x, float y, float z, float r, float g, float b, float alpha, int light) {
        consumer.addVertex(pose, x, y, z)
            .setColor(r, g, b, alpha)
            .setUv(0.0f, 0.0f)
            .setOverlay(0)
            .setLight(light)
            .setNormal(0.0f, 0.0f, 1.0f);
    }

    @Override
    public ResourceLocation getTextureLocation(UltraGuillotineProjectile entity) {
        return TEXTURE;
    }
}
