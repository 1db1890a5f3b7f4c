/*
 * Draws a glowing, arrow-shaped beam for the glitter projectile as layered translucent geometry,
 * with no model or texture image. render() turns the pose to face the interpolated motion and, for
 * a transformed player who is not full scale, shrinks it. It then picks cycling colours and calls
 * renderArrow() once for the solid core and once per bloom shell. renderArrow() splits the length
 * into a head cone, a body and a tail cone, built by renderCone() and renderCylinder() from
 * 8-sided quad strips that addVertex() writes into the lightning buffer.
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

public class FlashColortimerGlitterRenderer extends EntityRenderer<FlashColortimerGlitterProjectile> {
    
    private static final ResourceLocation TEXTURE = UltramanMod.prefix(
            "textures/beam/spacium_beam.png");

    /**
     * The arrow runs along local +Z from 0 to this length: with 2.5 the head ends at 0.75, the
     * body at 1.75 and the tail at 2.5.
     */
    private static final float ARROW_LENGTH = 2.5F;
    private static final float ARROW_WIDTH = 0.4F;
    /**
     * Count of extra shells drawn around the core arrow, each longer, wider and fainter than the
     * one before.
     */
    private static final int BLOOM_LAYERS = 4;

    public FlashColortimerGlitterRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5f;
    }
    
    @Override
    public void render(FlashColortimerGlitterProjectile entity, float entityYaw, float partialTicks, 
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();

            // Blends last tick's motion with this tick's by partialTicks so the heading turns
            // smoothly between ticks instead of snapping once per tick.
            Vec3 motion = entity.deltaMovementOld.add(entity.getDeltaMovement().subtract(entity.deltaMovementOld).scale(partialTicks));
            // Below this squared speed the direction is unreliable, so the arrow keeps the
            // unrotated pose and points along +Z.
            if (motion.lengthSqr() > 0.001) {
                double horizontalDist = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
                // Yaw that turns local +Z onto the motion: motion (0,0,1) gives atan2(1,0) = 90
                // degrees and a yaw of 0, while motion (1,0,0) gives 0 and a yaw of 90.
                float yaw = -((float) (Mth.atan2(motion.z, motion.x) * 180.0 / Math.PI) - 90.0F);
                // Pitch from rise over horizontal distance, negated for the X-axis rotation:
                // straight upward motion gives atan2 = 90 and a pitch of -90.
                float pitch = -(float) (Mth.atan2(motion.y, horizontalDist) * 180.0 / Math.PI);
                poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
                poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
            }

            if (entity.getOwner() instanceof Player player) {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                // Only a transformed player who is not full scale gets the 0.3 scale; a missing
                // data object or any other owner leaves full size.
                if (data != null && data.isTransformed() && !data.isFullScale()) {
                    float smallScale = 0.3F;
                    poseStack.scale(smallScale, smallScale, smallScale);
                }
            }

            // 使用RenderType.lightning()渲染发光太阳光波
            VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());

            // 渲染箭头物体 - 太阳光波模拟效果
            float time = (entity.tickCount + partialTicks) * 0.1F;

            // 太阳光波颜色动画效果
            float r = (Mth.sin(time) + 1.0F) * 0.5F;
            // Green and blue follow the red wave shifted by 2 and 4 radians so the channels peak
            // at different times; each is 0..1 here. At tickCount 0 with no partial tick, red is
            // (0 + 1) * 0.5 = 0.5.
            float g = (Mth.sin(time + 2.0F) + 1.0F) * 0.5F;
            float b = (Mth.sin(time + 4.0F) + 1.0F) * 0.5F;

            // 确保基础颜色足够亮
            r = 0.5F + r * 0.5F;
            // Lifting each channel into 0.5..1 keeps the beam bright: red 0.5 becomes 0.75.
            g = 0.5F + g * 0.5F;
            b = 0.5F + b * 0.5F;

            // 主体箭头
            renderArrow(poseStack, consumer, ARROW_LENGTH, ARROW_WIDTH,
                       r, g, b, 1.0F, 0xF00000);

            // 添加多层太阳光波效果，模拟真实太阳光的发光
            for (int i = 1; i <= BLOOM_LAYERS; i++) {
                // Each shell grows with its index: for i = 2 the width is 0.4 + 0.32 = 0.72, the
                // length 2.5 + 1.0 = 3.5 and alpha 0.3, so the four shells fade as 0.6, 0.3, 0.2
                // and 0.15.
                float widthGrow = ARROW_WIDTH * i * 0.4F;
                float lengthGrow = ARROW_LENGTH * i * 0.2F;
                float alpha = 0.6F / i;

                // 动态颜色变化，模拟太阳光波的流动效果
                float timeOffset = time + i * 0.5F;
                // The extra 0.5 radian per layer puts each shell's colour ahead of the core's, so
                // the hues appear to flow outward.
                float bloomR = (Mth.sin(timeOffset) + 1.0F) * 0.5F;
                float bloomG = (Mth.sin(timeOffset + 2.0F) + 1.0F) * 0.5F;
                float bloomB = (Mth.sin(timeOffset + 4.0F) + 1.0F) * 0.5F;

                // 确保最小亮度
                bloomR = 0.5F + bloomR * 0.5F;
                bloomG = 0.5F + bloomG * 0.5F;
                bloomB = 0.5F + bloomB * 0.5F;

                renderArrow(poseStack, consumer, ARROW_LENGTH + lengthGrow, ARROW_WIDTH + widthGrow,
                           bloomR, bloomG, bloomB, alpha, 0xF00000);
            }

        // The pose is popped before super.render so the base renderer's drawing is not rotated or
        // scaled by the arrow.
        poseStack.popPose();

        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
    
    /**
     * 渲染箭头形状太阳光波 - 流线型设计
     */
    private void renderArrow(PoseStack poseStack, VertexConsumer consumer,
                           float length, float width, float r, float g, float b, float alpha, int light) {
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();

        // The head takes 30% and the body 40% of the length, leaving 30% for the tail cone.
        float headLength = length * 0.3f;
        float bodyLength = length * 0.4f;

        // The head starts as a point at z = 0 and widens to 1.2 times the width, matching the
        // body's starting radius so no gap appears at the joint.
        renderCone(pose, normal, consumer, 0, 0, headLength, width * 1.2f, r, g, b, alpha, light);
        renderCylinder(pose, normal, consumer, headLength, width * 1.2f, headLength + bodyLength, width,
                     r, g, b, alpha, light);
        // The tail narrows from the body's end radius to 0.3 times the width at the full length.
        renderCone(pose, normal, consumer, headLength + bodyLength, width, length, width * 0.3f,
                  r, g, b, alpha, light);
    }

    private void renderCone(Matrix4f pose, Matrix3f normal, VertexConsumer consumer,
                          float startZ, float startRadius, float endZ, float endRadius,
                          float r, float g, float b, float alpha, int light) {
        // Eight segments of 45 degrees each; every segment emits one quad of four vertices joining
        // the start ring to the end ring.
        int segments = 8;

        for (int i = 0; i < segments; i++) {
            float angle1 = (float) (2 * Math.PI * i / segments);
            float angle2 = (float) (2 * Math.PI * (i + 1) / segments);

            float x1Start = Mth.cos(angle1) * startRadius;
            float y1Start = Mth.sin(angle1) * startRadius;
            float x2Start = Mth.cos(angle2) * startRadius;
            float y2Start = Mth.sin(angle2) * startRadius;

            float x1End = Mth.cos(angle1) * endRadius;
            float y1End = Mth.sin(angle1) * endRadius;
            float x2End = Mth.cos(angle2) * endRadius;
            float y2End = Mth.sin(angle2) * endRadius;

            // Vertices go start, end, end, start around the segment, so each group of four forms
            // one side quad of the frustum.
            addVertex(consumer, pose, normal, x1Start, y1Start, startZ, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1End, y1End, endZ, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2End, y2End, endZ, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2Start, y2Start, startZ, r, g, b, alpha, light);
        }
    }

    private void renderCylinder(Matrix4f pose, Matrix3f normal, VertexConsumer consumer,
                              float startZ, float startRadius, float endZ, float endRadius,
                              float r, float g, float b, float alpha, int light) {
        // Same ring-to-ring quad strip as renderCone; a cylinder only differs by the radii the
        // caller passes.
        int segments = 8;

        for (int i = 0; i < segments; i++) {
            float angle1 = (float) (2 * Math.PI * i / segments);
            float angle2 = (float) (2 * Math.PI * (i + 1) / segments);

            float x1 = Mth.cos(angle1) * startRadius;
            float y1 = Mth.sin(angle1) * startRadius;
            float x2 = Mth.cos(angle2) * startRadius;
            float y2 = Mth.sin(angle2) * startRadius;

            float x1End = Mth.cos(angle1) * endRadius;
            float y1End = Mth.sin(angle1) * endRadius;
            float x2End = Mth.cos(angle2) * endRadius;
            float y2End = Mth.sin(angle2) * endRadius;

            addVertex(consumer, pose, normal, x1, y1, startZ, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1End, y1End, endZ, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2End, y2End, endZ, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2, y2, startZ, r, g, b, alpha, light);
        }
    }

    private void addVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
                         float x, float y, float z, float r, float g, float b, float alpha, int light) {
        // UV, overlay and normal are fixed, and the normal is (0,0,1) for every face, so shading
        // comes from the colour and alpha alone.
        consumer.addVertex(pose, x, y, z)
                .setColor(r, g, b, alpha)
                .setUv(0, 0)
                .setOverlay(0)
                .setLight(light)
                .setNormal(0, 0, 1);
    }
        
    @Override
    public ResourceLocation getTextureLocation(FlashColortimerGlitterProjectile pEntity) {
        return TEXTURE;
    }
}
