/*
 * Draws a spinning, pulsing red orb from five nested cubes built from coloured vertices. render
 * works out a pulse and a spin angle from the entity's age and rotates the pose stack on three
 * axes. It then calls renderGlowBox for a solid core and four larger, fainter shells, which all
 * share one pose and one lightning buffer. Push and pop keep the rotation local to this draw.
 */
package com.melrovan.ultraman.entity.projectile;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.SummonRedOrbEntity;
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

/**
 * Renders the SummonRedOrbEntity as a pulsing, rotating red energy orb
 * built from a core box and multiple glow layers.
 */
public class SummonRedOrbRenderer extends EntityRenderer<SummonRedOrbEntity> {
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/beam/spacium_beam.png");

    public SummonRedOrbRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // The orb casts no ground shadow.
        this.shadowRadius = 0;
    }

    @Override
    public void render(SummonRedOrbEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();

        // Age plus partial tick keeps the pulse and the spin continuous between ticks, rather than
        // stepping once per tick.
        float time = entity.tickCount + partialTicks;
        // Pulsing effect — oscillates size between 0.70 and 0.94
        float pulse = 0.82f + Mth.sin(time * 0.4f) * 0.12f;
        // Rotation speed
        float rotation = time * 15.0f;

        // Colors — bright reddish glow
        float coreR = 1.0f;
        float coreG = 0.35f;
        float coreB = 0.30f;
        float coreA = 0.9f;

        VertexConsumer consumer = buffer.getBuffer(RenderType.lightning());

        // Apply rotation
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        // Rotations compound in Y, X, Z order at 15, 10.5 and 7.5 degrees per tick. Y completes a
        // turn every 24 ticks, and the combined pose repeats every 240 ticks.
        poseStack.mulPose(Axis.XP.rotationDegrees(rotation * 0.7f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotation * 0.5f));

        // Half-edge of the core, since vertices sit at ±size. The cube is 0.504 to about 0.677
        // blocks across, and the pulse repeats every 2π/0.4 ≈ 15.7 ticks.
        float baseSize = 0.36f * pulse;

        // Core cube
        renderGlowBox(poseStack, consumer, baseSize, coreR, coreG, coreB, coreA, 15728640);

        // Multiple glow layers — progressively larger and more transparent
        for (int i = 1; i <= 4; i++) {
            // Shell i has half-edge baseSize × (1 + i/2), which is 1.5, 2, 2.5 and 3 times the
            // core, with alpha 0.6, 0.3, 0.2 and 0.15. At pulse 0.82 the outer shell spans about
            // 1.77 blocks.
            float expansion = i * baseSize * 0.5f;
            float alpha = 0.6f / i;
            renderGlowBox(poseStack, consumer, baseSize + expansion, coreR, coreG, coreB, alpha, 15728640);
        }

        poseStack.popPose();
    }

    /** Renders a simple glowing box primitive */
    private void renderGlowBox(PoseStack poseStack, VertexConsumer consumer,
                               float size, float r, float g, float b, float a, int light) {
        // Read after render's three rotations, so every shell tumbles together with the core.
        Matrix4f matrix = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();

        // Front face
        float s = size;
        // Each face lists four corners of a ±s square in order around its edge. That gives six
        // quads, 24 vertices per box and 120 for the whole orb.
        addVertex(consumer, matrix, normal, -s, -s, -s, r, g, b, a, light);
        addVertex(consumer, matrix, normal, -s,  s, -s, r, g, b, a, light);
        addVertex(consumer, matrix, normal,  s,  s, -s, r, g, b, a, light);
        addVertex(consumer, matrix, normal,  s, -s, -s, r, g, b, a, light);

        // Back face
        addVertex(consumer, matrix, normal, -s, -s,  s, r, g, b, a, light);
        addVertex(consumer, matrix, normal,  s, -s,  s, r, g, b, a, light);
        addVertex(consumer, matrix, normal,  s,  s,  s, r, g, b, a, light);
        addVertex(consumer, matrix, normal, -s,  s,  s, r, g, b, a, light);

        // Left face
        addVertex(consumer, matrix, normal, -s, -s, -s, r, g, b, a, light);
        addVertex(consumer, matrix, normal, -s, -s,  s, r, g, b, a, light);
        addVertex(consumer, matrix, normal, -s,  s,  s, r, g, b, a, light);
        addVertex(consumer, matrix, normal, -s,  s, -s, r, g, b, a, light);

        // Right face
        addVertex(consumer, matrix, normal,  s, -s, -s, r, g, b, a, light);
        addVertex(consumer, matrix, normal,  s,  s, -s, r, g, b, a, light);
        addVertex(consumer, matrix, normal,  s,  s,  s, r, g, b, a, light);
        addVertex(consumer, matrix, normal,  s, -s,  s, r, g, b, a, light);

        // Top face
        addVertex(consumer, matrix, normal, -s,  s, -s, r, g, b, a, light);
        addVertex(consumer, matrix, normal, -s,  s,  s, r, g, b, a, light);
        addVertex(consumer, matrix, normal,  s,  s,  s, r, g, b, a, light);
        addVertex(consumer, matrix, normal,  s,  s, -s, r, g, b, a, light);

        // Bottom face
        addVertex(consumer, matrix, normal, -s, -s, -s, r, g, b, a, light);
        addVertex(consumer, matrix, normal,  s, -s, -s, r, g, b, a, light);
        addVertex(consumer, matrix, normal,  s, -s,  s, r, g, b, a, light);
        addVertex(consumer, matrix, normal, -s, -s,  s, r, g, b, a, light);
    }

    private static void addVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                                  float x, float y, float z, float r, float g, float b, float a, int light) {
        // Colour and alpha carry the look; UV stays at 0,0 and every vertex gets the same +Z
        // normal.
        consumer.addVertex(matrix, x, y, z)
                .setColor(r, g, b, a)
                .setUv(0, 0)
                .setOverlay(0)
                .setLight(light)
                .setNormal(0, 0, 1);
    }

    @Override
    public ResourceLocation getTextureLocation(SummonRedOrbEntity entity) {
        // The orb's buffer was obtained without a texture, so this value does not colour the
        // cubes.
        return TEXTURE;
    }
}
