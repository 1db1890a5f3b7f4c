/*
 * Draws a flying projectile as a glowing energy beam built only from coloured vertex geometry.
 * render turns the pose stack to face the interpolated velocity and may shrink it for a
 * transformed owner. It then calls renderBeamCylinder once for a bright core and three times for
 * wider, longer, fainter glow layers. Each beam is made of a tip cone, a body cylinder and a base
 * cone, built from six-sided rings through addVertex. The pose is pushed and popped around this
 * work so the rotation and scale stay local.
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
 * SkyArrow projectile renderer — Spacium Beam cone style.
 * Long beam with multiple overlapping layers creating a glowy energy beam.
 * Supports scaling based on player transformation state.
 */
public class SkyArrowRenderer extends EntityRenderer<SkyArrowProjectile> {
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/beam/spacium_beam.png");
    /**
     * Core length in blocks along local -Z; each glow layer goes 15% of this further per layer
     * index.
     */
    private static final float BEAM_LENGTH = 4.0f;
    /**
     * Acts as a radius, because ring vertices sit at cos/sin times this value, so the core is 0.24
     * across.
     */
    private static final float BEAM_WIDTH = 0.12f;
    /**
     * Number of glow passes over the core; each pass emits 72 vertices (3 segments of 6 quads).
     */
    private static final int BLOOM_LAYERS = 3;

    public SkyArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0;
    }

    @Override
    public void render(SkyArrowProjectile entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();

        // Align beam with flight direction
        Vec3 velocity = entity.deltaMovementOld.add(entity.getDeltaMovement().subtract(entity.deltaMovementOld)
                .scale(partialTicks));
        // Between ticks, velocity is interpolated by partialTicks so the beam turns smoothly.
        // Below a squared speed of 0.001 (about 0.03 blocks per tick), no rotation is applied and
        // the beam keeps its unturned orientation.
        if (velocity.lengthSqr() > 0.001) {
            double horizontalDist = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
            // Turns local +Z onto the horizontal motion. Moving +Z gives atan2 = 90 and yaw 0;
            // moving +X gives atan2 = 0 and yaw 90, which maps +Z onto +X.
            float entityYaw2 = -((float) (Mth.atan2(velocity.z, velocity.x) * 180.0 / Math.PI) - 90.0f);
            // Negated so that upward motion tilts +Z upward: velocity (0,1,1) gives -45, which
            // lifts +Z by 45 degrees.
            float pitch = -(float) (Mth.atan2(velocity.y, horizontalDist) * 180.0 / Math.PI);
            // Yaw comes before pitch so that pitch turns about the already-yawed local X axis.
            poseStack.mulPose(Axis.YP.rotationDegrees(entityYaw2));
            poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        }

        // Scale for Ultraman transformation state
        if (entity.getOwner() instanceof Player player) {
            var attach = UltramanEnergyData.getData(player);
            // Shrinks every layer to 35% only when the owner's data exists, is transformed and is
            // not full scale; any other owner, or no owner, draws at full size.
            if (attach != null && attach.isTransformed() && !attach.isFullScale()) {
                float scaleFactor = 0.35f;
                poseStack.scale(scaleFactor, scaleFactor, scaleFactor);
            }
        }

        // All four passes share this buffer, and its render type takes no texture, so the look
        // comes from vertex colour and alpha alone.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());

        // Main beam core — white-blue hot core
        renderBeamCylinder(poseStack, consumer, BEAM_LENGTH, BEAM_WIDTH,
                0.5f, 0.7f, 1.0f, 1.0f, 15728640);

        // Overlapping glow layers — progressively larger and more transparent
        for (int i = 1; i <= BLOOM_LAYERS; i++) {
            // For i = 1..3, widths are 0.18, 0.24 and 0.30; lengths are 4.6, 5.2 and 5.8; alpha is
            // 0.5, 0.25 and about 0.17. Red and green fall with i, so outer layers are bluer.
            // Every layer starts at z = 0, so all the extra length lies behind the core.
            float widthGrow = BEAM_WIDTH * i * 0.5f;
            float lengthGrow = BEAM_LENGTH * i * 0.15f;
            float alpha = 0.5f / i;
            float blue = 1.0f;
            float red = 0.3f + (0.1f / i);
            float green = 0.5f + (0.15f / i);
            renderBeamCylinder(poseStack, consumer, BEAM_LENGTH + lengthGrow, BEAM_WIDTH + widthGrow,
                    red, green, blue, alpha, 15728640);
        }

        // Popped before super.render so the base class draws with the caller's pose, not the
        // turned and scaled one.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /** Renders a beam as tapered cylinder (tip narrow, body wide, base tapering). */
    private void renderBeamCylinder(PoseStack poseStack, VertexConsumer consumer,
                                    float length, float width, float r, float g, float b, float alpha, int light) {
        // Read after render has applied rotation and scale, so all three segments share that
        // transform.
        Matrix4f matrix = poseStack.last().pose();
        Matrix3f normalVec = poseStack.last().normal();

        // Tip 10%, body 80% and base 10% together span exactly the given length, trailing behind
        // along local -Z. For length 4 that is 0 to -0.4, -0.4 to -3.6 and -3.6 to -4.0, with the
        // base closing to width 0.024.
        float tipLength = length * 0.1f;
        float bodyLength = length * 0.8f;

        // Tip cone — narrow at front
        renderCone(matrix, normalVec, consumer, 0, 0, -tipLength, width, r, g, b, alpha, light);
        // Body cylinder — full width
        renderCylinder(matrix, normalVec, consumer, -tipLength, width, -(tipLength + bodyLength), width, r, g, b, alpha, light);
        // Base cone — narrows toward the end
        renderCone(matrix, normalVec, consumer, -(tipLength + bodyLength), width, -length, width * 0.2f, r, g, b, alpha, light);
    }

    /** Renders a simple cone shape. */
    private void renderCone(Matrix4f matrix, Matrix3f normalVec, VertexConsumer consumer,
                            float z1, float w1, float z2, float w2, float r, float g, float b, float alpha, int light) {
        // Each of the six sides is one four-vertex quad, so one call emits 24 vertices. When w1 =
        // 0 the front ring collapses to a point and each quad becomes a triangle, which gives the
        // tip its point.
        int sides = 6;
        for (int i = 0; i < sides; i++) {
            // Angles step by 60 degrees, and using i + 1 for the second edge closes the ring at
            // 2π.
            float angle1 = (float) (2 * Math.PI * i / sides);
            float angle2 = (float) (2 * Math.PI * (i + 1) / sides);
            float x1a = Mth.cos(angle1) * w1, y1a = Mth.sin(angle1) * w1;
            float x2a = Mth.cos(angle2) * w1, y2a = Mth.sin(angle2) * w1;
            float x1b = Mth.cos(angle1) * w2, y1b = Mth.sin(angle1) * w2;
            float x2b = Mth.cos(angle2) * w2, y2b = Mth.sin(angle2) * w2;

            // The order a1, b1, b2, a2 walks around the side's edge, so the four vertices form one
            // quad and not a crossed shape.
            addVertex(consumer, matrix, normalVec, x1a, y1a, z1, r, g, b, alpha, light);
            addVertex(consumer, matrix, normalVec, x1b, y1b, z2, r, g, b, alpha, light);
            addVertex(consumer, matrix, normalVec, x2b, y2b, z2, r, g, b, alpha, light);
            addVertex(consumer, matrix, normalVec, x2a, y2a, z1, r, g, b, alpha, light);
        }
    }

    private void renderCylinder(Matrix4f matrix, Matrix3f normalVec, VertexConsumer consumer,
                                float z1, float w1, float z2, float w2, float r, float g, float b, float alpha, int light) {
        int sides = 6;
        for (int i = 0; i < sides; i++) {
            float a1 = (float) (2 * Math.PI * i / sides);
            float a2 = (float) (2 * Math.PI * (i + 1) / sides);
            float x1a = Mth.cos(a1) * w1, y1a = Mth.sin(a1) * w1;
            float x2a = Mth.cos(a2) * w1, y2a = Mth.sin(a2) * w1;
            float x1b = Mth.cos(a1) * w2, y1b = Mth.sin(a1) * w2;
            float x2b = Mth.cos(a2) * w2, y2b = Mth.sin(a2) * w2;

            addVertex(consumer, matrix, normalVec, x1a, y1a, z1, r, g, b, alpha, light);
            addVertex(consumer, matrix, normalVec, x1b, y1b, z2, r, g, b, alpha, light);
            addVertex(consumer, matrix, normalVec, x2b, y2b, z2, r, g, b, alpha, light);
            addVertex(consumer, matrix, normalVec, x2a, y2a, z1, r, g, b, alpha, light);
        }
    }

    private void addVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normalVec,
                           float x, float y, float z, float r, float g, float b, float alpha, int light) {
        // Colour carries the visual; UV stays at 0,0 and every vertex gets the same +Z normal.
        consumer.addVertex(matrix, x, y, z)
                .setColor(r, g, b, alpha)
                .setUv(0, 0)
                .setOverlay(0)
                .setLight(light)
                .setNormal(0, 0, 1);
    }

    @Override
    public ResourceLocation getTextureLocation(SkyArrowProjectile entity) {
        // The beam's buffer was obtained without a texture, so this value does not colour the
        // beam.
        return TEXTURE;
    }
}
