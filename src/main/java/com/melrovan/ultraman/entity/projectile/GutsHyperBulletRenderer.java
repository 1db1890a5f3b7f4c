/*
 * Draws the GUTS Hyper bullet as a short glowing tracer aligned with its flight. render blends the
 * velocity saved before the last move with the current velocity by partialTicks, turns local +Z
 * onto that heading, then has renderTracer emit a thin pale core and two wider, fainter
 * yellow-orange layers into one lightning buffer. Each layer is a cross of two quads, and each
 * quad is written once per side. Every vertex carries a fixed light, UV 0,0 and a constant normal.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * GUTS Hyper bullet renderer: a short yellow tracer along the flight direction, a core plus
 * fainter, wider glow layers.
 */
public class GutsHyperBulletRenderer extends EntityRenderer<GutsHyperBulletProjectile> {
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/beam/spacium_beam.png");
    private static final float TRACER_LENGTH = 0.8f;
    private static final float TRACER_WIDTH = 0.04f;
    private static final int BLOOM_LAYERS = 2;

    public GutsHyperBulletRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Zero radius: the bullet casts no shadow.
        this.shadowRadius = 0;
    }

    @Override
    public void render(GutsHyperBulletProjectile entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();

        // Same heading as the other projectiles: local +Z turned onto the interpolated velocity.
        Vec3 motion = entity.deltaMovementOld.add(entity.getDeltaMovement().subtract(entity.deltaMovementOld)
                .scale(partialTicks));
        // Below a squared length of 0.001 (speed about 0.03 blocks per tick) no heading is
        // applied, and the tracer keeps the unrotated pose along -Z.
        if (motion.lengthSqr() > 0.001) {
            double horizontalDist = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
            // yaw = 90 − atan2(z, x) in degrees: velocity (0,0,1) gives 0, leaving +Z as it is;
            // velocity (1,0,0) gives 90, turning +Z onto +X.
            float yaw = -((float) (Mth.atan2(motion.z, motion.x) * 180.0 / Math.PI) - 90.0f);
            // pitch = −atan2(y, horizontal) in degrees: straight up gives −90, and the X rotation
            // then turns +Z onto +Y.
            float pitch = -(float) (Mth.atan2(motion.y, horizontalDist) * 180.0 / Math.PI);
            poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
            poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        }

        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());

        // Core: pale yellow, trailing behind the bullet (negative Z).
        renderTracer(poseStack, consumer, TRACER_LENGTH, TRACER_WIDTH, 1.0f, 1.0f, 0.7f, 1.0f, 0xF00000);
        for (int i = 1; i <= BLOOM_LAYERS; i++) {
            // Layer i has half-width 0.04 × (1 + i), so 0.08 and then 0.12 against the core's
            // 0.04, with alpha 0.5 and then 0.25.
            float width = TRACER_WIDTH * (1.0f + i);
            float alpha = 0.5f / i;
            renderTracer(poseStack, consumer, TRACER_LENGTH, width, 1.0f, 0.8f, 0.2f, alpha, 0xF00000);
        }

        // Popped before super.render, so the base renderer draws in the unrotated pose.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Two crossed double-sided quads from z = 0 back to z = -length, so the tracer shows from
     * every side.
     */
    private void renderTracer(PoseStack poseStack, VertexConsumer consumer, float length, float w,
                              float r, float g, float b, float a, int light) {
        // w is a half-width: each quad spans 2w across, so the core is 0.08 wide and 0.8 long.
        Matrix4f m = poseStack.last().pose();
        // Horizontal quad
        addVertex(consumer, m, -w, 0, 0, r, g, b, a, light);
        addVertex(consumer, m,  w, 0, 0, r, g, b, a, light);
        addVertex(consumer, m,  w, 0, -length, r, g, b, a, light);
        addVertex(consumer, m, -w, 0, -length, r, g, b, a, light);
        // The same four corners in reverse order form the back face, so this quad has a face on
        // each side.
        addVertex(consumer, m, -w, 0, -length, r, g, b, a, light);
        addVertex(consumer, m,  w, 0, -length, r, g, b, a, light);
        addVertex(consumer, m,  w, 0, 0, r, g, b, a, light);
        addVertex(consumer, m, -w, 0, 0, r, g, b, a, light);
        // Vertical quad
        addVertex(consumer, m, 0, -w, 0, r, g, b, a, light);
        addVertex(consumer, m, 0,  w, 0, r, g, b, a, light);
        addVertex(consumer, m, 0,  w, -length, r, g, b, a, light);
        addVertex(consumer, m, 0, -w, -length, r, g, b, a, light);
        // The reversed corners again give the vertical quad its back face.
        addVertex(consumer, m, 0, -w, -length, r, g, b, a, light);
        addVertex(consumer, m, 0,  w, -length, r, g, b, a, light);
        addVertex(consumer, m, 0,  w, 0, r, g, b, a, light);
        addVertex(consumer, m, 0, -w, 0, r, g, b, a, light);
    }

    private static void addVertex(VertexConsumer consumer, Matrix4f matrix,
                                  float x, float y, float z, float r, float g, float b, float a, int light) {
        // UV 0,0, no overlay, the fixed light passed in rather than the world's packedLight, and
        // one normal for every face.
        consumer.addVertex(matrix, x, y, z)
                .setColor(r, g, b, a)
                .setUv(0, 0)
                .setOverlay(0)
                .setLight(light)
                .setNormal(0, 0, 1);
    }

    @Override
    public ResourceLocation getTextureLocation(GutsHyperBulletProjectile entity) {
        return TEXTURE;
    }
}
