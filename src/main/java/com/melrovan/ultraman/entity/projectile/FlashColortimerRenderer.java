/*
 * Draws the projectile as a glowing, colour-cycling arrow built from tapered rings. render turns
 * the pose to face the interpolated velocity and shrinks it when the player owner is transformed
 * but not full scale. It then draws one full-alpha core arrow and four larger, fading halo copies,
 * all into a single lightning buffer. renderArrow splits each arrow into head, body and tail, and
 * renderCone and renderCylinder each emit eight quads through addVertex.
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

public class FlashColortimerRenderer extends EntityRenderer<FlashColortimerProjectile> {

    private static final ResourceLocation TEXTURE =
            UltramanMod.prefix("textures/beam/spacium_beam.png");

    /**
     * Base arrow size before the optional 0.3 scale; renderArrow splits the length 30/40/30 and
     * widens the head to 1.2 times this width.
     */
    private static final float ARROW_LENGTH = 2.5F;
    private static final float ARROW_WIDTH = 0.4F;

    /**
     * Halo copies drawn around the core; each adds 24 quads (three parts of eight slices).
     */
    private static final int BLOOM_LAYERS = 4;

    public FlashColortimerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5f;
    }

    @Override
    public void render(FlashColortimerProjectile entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Rotation and scale must not reach later rendering, so the pose is popped again before
        // super.render runs.
        poseStack.pushPose();

        // Blends last tick's velocity toward this tick's by partialTicks, so the heading turns
        // smoothly between ticks instead of snapping once per tick.
        Vec3 motion = entity.deltaMovementOld.add(entity.getDeltaMovement().subtract(entity.deltaMovementOld).scale(partialTicks));
        // A near-zero velocity has no usable direction, so the arrow keeps the unrotated pose
        // along +Z.
        if (motion.lengthSqr() > 0.001) {
            double horizontalDist = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
            // Motion along +Z gives atan2(1,0)=90°, so yaw is -(90-90)=0; motion along +X gives
            // atan2(0,1)=0, so yaw is 90°.
            float yaw = -((float)(Mth.atan2(motion.z, motion.x) * (180.0 / Math.PI)) - 90.0F);
            // Straight up (horizontal distance 0) gives atan2(1,0)=90°, so pitch is -90°.
            float pitch = -(float)(Mth.atan2(motion.y, horizontalDist) * (180.0 / Math.PI));
            poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
            poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        }

        if (entity.getOwner() instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed() && !data.isFullScale()) {
                float smallScale = 0.3f;
                poseStack.scale(smallScale, smallScale, smallScale);
            }
        }

        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());

        // Each channel is a sine offset by 2 radians, mapped from [-1,1] to [0,1] and then into
        // [0.5,1] so it never goes dark; at time 0 that gives r=0.75, g≈0.98, b≈0.56.
        float time = (entity.tickCount + partialTicks) * 0.1f;
        float r = (Mth.sin(time) + 1.0f) * 0.5f;
        float g = (Mth.sin(time + 2.0f) + 1.0f) * 0.5f;
        float b = (Mth.sin(time + 4.0f) + 1.0f) * 0.5f;
        r = 0.5f + r * 0.5f;
        g = 0.5f + g * 0.5f;
        b = 0.5f + b * 0.5f;

        renderArrow(poseStack, consumer, ARROW_LENGTH, ARROW_WIDTH, r, g, b, 1.0f, 15728640);

        // Layer i grows width by 0.16·i and length by 0.5·i and fades as 0.6/i, so at i=4 it has
        // length 4.5, width 1.04 and alpha 0.15. Its colour phase leads the core by 0.5·i, so each
        // halo has a shifted hue.
        for (int i = 1; i <= BLOOM_LAYERS; i++) {
            float widthGrow = ARROW_WIDTH * i * 0.4f;
            float lengthGrow = ARROW_LENGTH * i * 0.2f;
            float alpha = 0.6f / i;

            float timeOffset = time + i * 0.5f;
            float bloomR = (Mth.sin(timeOffset) + 1.0f) * 0.5f;
            float bloomG = (Mth.sin(timeOffset + 2.0f) + 1.0f) * 0.5f;
            float bloomB = (Mth.sin(timeOffset + 4.0f) + 1.0f) * 0.5f;
            bloomR = 0.5f + bloomR * 0.5f;
            bloomG = 0.5f + bloomG * 0.5f;
            bloomB = 0.5f + bloomB * 0.5f;

            renderArrow(poseStack, consumer,
                    ARROW_LENGTH + lengthGrow,
                    ARROW_WIDTH + widthGrow,
                    bloomR, bloomG, bloomB,
                    alpha,
                    15728640);
        }

        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * The arrow runs along +Z from z=0 to length: a cone from a point to 1.2×width, a body
     * narrowing to width, and a cone narrowing to 0.3×width. For the core (2.5, 0.4) that is
     * 0–0.75 at radius 0→0.48, 0.75–1.75 at 0.48→0.4, and 1.75–2.5 at 0.4→0.12. The matrices are
     * read once, so all three parts share the current pose.
     */
    private void renderArrow(PoseStack poseStack, VertexConsumer consumer, float length, float width,
                             float r, float g, float b, float alpha, int light) {
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();

        float headLength = length * 0.3f;
        float bodyLength = length * 0.4f;

        renderCone(pose, normal, consumer,
                0, 0, headLength, width * 1.2f,
                r, g, b, alpha, light);

        renderCylinder(pose, normal, consumer,
                headLength, width * 1.2f, headLength + bodyLength, width,
                r, g, b, alpha, light);

        renderCone(pose, normal, consumer,
                headLength + bodyLength, width, length, width * 0.3f,
                r, g, b, alpha, light);
    }

    /**
     * Emits a frustum side as eight 45° slices; a zero start radius collapses that edge to a
     * point. Each quad goes start, end, next end, next start, tracing the slice outline in order.
     */
    private void renderCone(Matrix4f pose, Matrix3f normal, VertexConsumer consumer,
                            float startZ, float startRadius, float endZ, float endRadius,
                            float r, float g, float b, float alpha, int light) {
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

            addVertex(consumer, pose, normal, x1Start, y1Start, startZ, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1End, y1End, endZ, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2End, y2End, endZ, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2Start, y2Start, startZ, r, g, b, alpha, light);
        }
    }

    /**
     * This is the same eight-slice frustum as renderCone, so it tapers whenever the two radii
     * differ, as the arrow body does from 1.2×width to width.
     */
    private void renderCylinder(Matrix4f pose, Matrix3f normal, VertexConsumer consumer,
                                float startZ, float startRadius, float endZ, float endRadius,
                                float r, float g, float b, float alpha, int light) {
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

    /**
     * Every vertex gets the passed colour and light, zero UV and overlay, and a fixed +Z normal
     * whatever the face's direction.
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
    public ResourceLocation getTextureLocation(FlashColortimerProjectile entity) {
        return TEXTURE;
    }

}
