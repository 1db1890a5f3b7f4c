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

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renderer for Liquidator Projectile - blue energy slash
 * Renders an arrow shape with pulsing blue colors and bloom layers
 */
public class LiquidatorRenderer extends EntityRenderer<LiquidatorProjectile> {

    /**
     * Returned by getTextureLocation; drawing uses the lightning render type with vertex colours
     * only.
     */
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/beam/spacium_beam.png");

    // Arrow dimensions
    private static final float ARROW_LENGTH = 2.5f;  // Total length of the arrow
    private static final float ARROW_WIDTH = 0.4f;   // Base width

    // Bloom effect layers
    private static final int BLOOM_LAYERS = 4;

    public LiquidatorRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5f;
    }

    @Override
    public void render(LiquidatorProjectile entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();

        // Interpolate movement direction
        Vec3 motion = entity.deltaMovementOld.add(
                entity.getDeltaMovement().subtract(entity.deltaMovementOld).scale(partialTicks));

        // Below a speed of about 0.0316 no rotation is applied and the arrow stays along local +Z.
        if (motion.lengthSqr() > 0.001) {
            // Calculate yaw and pitch from movement direction
            double horizontalDist = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
            // Turns local +Z toward the motion: motion (0,0,1) gives yaw 0, and motion (1,0,0)
            // gives yaw 90, which maps +Z onto +X.
            float yaw = -((float) (Mth.atan2(motion.z, motion.x) * 180.0 / Math.PI) - 90.0F);
            // Straight up gives pitch -90, which tilts +Z onto +Y. Pitch is applied to the
            // vertices before yaw.
            float pitch = -((float) (Mth.atan2(motion.y, horizontalDist) * 180.0 / Math.PI));

            poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
            poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        }

        // Scale based on transformation state
        if (entity.getOwner() instanceof net.minecraft.world.entity.player.Player player) {
            com.melrovan.ultraman.registry.attachments.UltramanEnergyData data =
                    com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);

            if (data != null && data.isTransformed()) {
                if (data.isFullScale()) {
                    // Full scale renders at full size
                } else {
                    // Non-full-scale: reduced size
                    float smallScale = 0.3f;
                    poseStack.scale(smallScale, smallScale, smallScale);
                }
            }
        }

        // Lightning render type for a bright core effect
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());

        // The sine argument advances 0.3 rad per tick, about 21 ticks per pulse; pulse ranges from
        // 0 to 0.2.
        float time = (entity.tickCount + partialTicks) * 0.15f;
        float pulse = (Mth.sin(time * 2.0f) + 1.0f) * 0.1f;

        // Core bright layer (center)
        float coreR = 0.2f + pulse * 0.5f;
        float coreG = 0.6f + pulse;
        float coreB = 1.0f;
        float coreA = 1.0f;

        // Render core geometry
        renderArrow(poseStack, consumer, ARROW_LENGTH, ARROW_WIDTH, coreR, coreG, coreB, coreA, 0xF00000);

        // Bloom expansion layers
        for (int i = 1; i <= BLOOM_LAYERS; i++) {
            float bloomScale = ARROW_WIDTH * i * 0.4f; // 0.16, 0.32, 0.48, 0.64
            float lengthScale = ARROW_LENGTH * i * 0.2f; // Extend length also
            float bloomAlpha = 0.6f / i; // 0.6, 0.3, 0.2, 0.15

            // Each layer's pulse is shifted 0.3 rad from the previous one, so the glow ripples
            // outward.
            float bloomPulse = (Mth.sin(time * 2.0f + i * 0.3f) + 1.0f) * 0.05f;
            float bloomR = 0.15f + bloomPulse;
            float bloomG = 0.5f + bloomPulse * 2.0f;
            float bloomB = 1.0f;

            renderArrow(poseStack, consumer, ARROW_LENGTH + lengthScale, ARROW_WIDTH + bloomScale,
                    bloomR, bloomG, bloomB, bloomAlpha, 0xF00000);
        }

        // Popped before super.render so the base rendering is not rotated or scaled.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Render an elongated arrow shape - 3D volumetric version
     * Shape: pointed front, widest after the front section, narrowing toward the back
     */
    private void renderArrow(PoseStack poseStack, VertexConsumer consumer, float length, float width,
                             float r, float g, float b, float a, int light) {
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();

        // For length 2.5 the sections end at z 0.75, 1.75 and 2.5. With width 0.4 the radius goes
        // 0, 0.48, 0.4 and 0.12.
        float frontLength = length * 0.3f;   // 30% of length for front point
        float midLength = length * 0.4f;     // 40% of length for middle section

        // Front cone (pointing forward)
        renderCone(pose, normal, consumer,
                0.0f, 0.0f,                    // Start at center (tip)
                frontLength, width * 1.2f,     // Expand to width
                r, g, b, a, light);

        // Middle section
        renderCylinder(pose, normal, consumer,
                frontLength, width * 1.2f,     // Start at front wide end
                frontLength + midLength, width,// End at back wide end
                r, g, b, a, light);

        // Back cone (converging to tip)
        renderCone(pose, normal, consumer,
                frontLength + midLength, width, // Start at back wide end
                length, width * 0.3f,          // Converge to back tip
                r, g, b, a, light);
    }

    /** Render a cone section between two radii */
    private void renderCone(Matrix4f pose, Matrix3f normal, VertexConsumer consumer,
                            float startZ, float startRadius, float endZ, float endRadius,
                            float r, float g, float b, float a, int light) {
        // Eight 45-degree segments, one quad each. A start radius of 0 collapses each quad to a
        // triangle at the tip.
        int segments = 8;

        for (int i = 0; i < segments; i++) {
            float angle1 = (float) (i * 2 * Math.PI / segments);
            float angle2 = (float) ((i + 1) * 2 * Math.PI / segments);

            // Start circle (at startZ)
            float x1Start = Mth.cos(angle1) * startRadius;
            float y1Start = Mth.sin(angle1) * startRadius;
            float x2Start = Mth.cos(angle2) * startRadius;
            float y2Start = Mth.sin(angle2) * startRadius;

            // End circle (at endZ)
            float x1End = Mth.cos(angle1) * endRadius;
            float y1End = Mth.sin(angle1) * endRadius;
            float x2End = Mth.cos(angle2) * endRadius;
            float y2End = Mth.sin(angle2) * endRadius;

            // One quad per segment
            addVertex(consumer, pose, normal, x1Start, y1Start, startZ, r, g, b, a, light);
            addVertex(consumer, pose, normal, x1End, y1End, endZ, r, g, b, a, light);
            addVertex(consumer, pose, normal, x2End, y2End, endZ, r, g, b, a, light);
            addVertex(consumer, pose, normal, x2Start, y2Start, startZ, r, g, b, a, light);
        }
    }

    /** Render a tube section whose radius may change from start to end */
    private void renderCylinder(Matrix4f pose, Matrix3f normal, VertexConsumer consumer,
                                float startZ, float startRadius, float endZ, float endRadius,
                                float r, float g, float b, float a, int light) {
        // Same quad layout as renderCone: start, end, next end, next start.
        int segments = 8;

        for (int i = 0; i < segments; i++) {
            float angle1 = (float) (i * 2 * Math.PI / segments);
            float angle2 = (float) ((i + 1) * 2 * Math.PI / segments);

            // Start circle (at startZ)
            float x1 = Mth.cos(angle1) * startRadius;
            float y1 = Mth.sin(angle1) * startRadius;
            float x2 = Mth.cos(angle2) * startRadius;
            float y2 = Mth.sin(angle2) * startRadius;

            // End circle (at endZ)
            float x1End = Mth.cos(angle1) * endRadius;
            float y1End = Mth.sin(angle1) * endRadius;
            float x2End = Mth.cos(angle2) * endRadius;
            float y2End = Mth.sin(angle2) * endRadius;

            // One quad per segment
            addVertex(consumer, pose, normal, x1, y1, startZ, r, g, b, a, light);
            addVertex(consumer, pose, normal, x1End, y1End, endZ, r, g, b, a, light);
            addVertex(consumer, pose, normal, x2End, y2End, endZ, r, g, b, a, light);
            addVertex(consumer, pose, normal, x2, y2, startZ, r, g, b, a, light);
        }
    }

    /** Helper to add a vertex to the buffer */
    private void addVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
                           float x, float y, float z,
                           float r, float g, float b, float a, int light) {
        // UV, overlay and normal are fixed for every vertex; only position and colour vary.
        consumer.addVertex(pose, x, y, z)
                .setColor(r, g, b, a)
                .setUv(0.0f, 0.0f)
                .setOverlay(0)
                .setLight(light)
                .setNormal(0.0f, 0.0f, 1.0f);
    }

    @Override
    public ResourceLocation getTextureLocation(LiquidatorProjectile entity) {
        return TEXTURE;
    }
}
