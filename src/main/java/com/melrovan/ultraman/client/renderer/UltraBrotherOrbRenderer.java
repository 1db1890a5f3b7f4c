/*
 * Draws the orb entity as a small, tumbling golden cube wrapped in three larger, fainter and
 * slightly redder shells, all built from raw quads in the lightning render type. render derives a
 * pulse and a rotation from the interpolated age and spins the pose about three axes. It then
 * calls renderGlowBox once for the core and once per shell, and renderGlowBox emits six faces
 * through addVertex.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.UltraBrotherOrbEntity;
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

public class UltraBrotherOrbRenderer extends EntityRenderer<UltraBrotherOrbEntity> {

    /**
     * Returned only by getTextureLocation; the cube faces use UV 0,0 in the lightning render type,
     * so this image does not colour them.
     */
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/beam/spacium_beam.png");

    public UltraBrotherOrbRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0f;
    }

    @Override
    public void render(UltraBrotherOrbEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {

        // A removed orb draws nothing in this frame.
        if (entity.isRemoved()) return;

        poseStack.pushPose();

        // Age counts ticks plus the partial tick, so pulse and spin advance smoothly between
        // ticks.
        float age = entity.tickCount + partialTick;
        // Pulse runs between 0.70 and 1.0 with a period of about 12.6 ticks, so the core half-size
        // varies from 0.056 to 0.08.
        float pulse = 0.15f * Mth.sin(age * 0.5f) + 0.85f;

        // The spin is 20 degrees per tick about Y, with 0.6 and 0.4 of that about X and Z, so the
        // cube tumbles instead of spinning about a single axis.
        float rotation = age * 20f;
        float baseSize = 0.08f * pulse;

        float r = 1.0f;
        float g = 0.85f;
        float b = 0.2f;
        float alpha = 0.9f;

        VertexConsumer consumer = buffer.getBuffer(RenderType.lightning());

        // The rotations must be applied before renderGlowBox reads poseStack.last(), since the
        // pose is baked into each vertex there.
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.mulPose(Axis.XP.rotationDegrees(rotation * 0.6f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotation * 0.4f));

        renderGlowBox(poseStack, consumer, baseSize, r, g, b, alpha, 0xF00000);

        // Shell i has half-size baseSize * (1 + 0.7i) and alpha 0.6 / i. i=1 gives 1.7x, alpha
        // 0.6, green 0.77, blue 0.15; i=3 gives 3.1x, alpha 0.2, green 0.61, blue 0.05.
        for (int i = 1; i <= 3; i++) {
            float expansion = baseSize * i * 0.7f;
            float bloomAlpha = 0.6f / (float) i;

            float outerR = r;
            float outerG = g - (float)(i) * 0.08f;
            float outerB = b - (float)(i) * 0.05f;

            renderGlowBox(poseStack, consumer, baseSize + expansion, outerR, outerG, outerB, bloomAlpha, 0xF00000);
        }

        // super.render is not called, so base-class extras such as the name tag are not drawn for
        // the orb.
        poseStack.popPose();
    }

    /**
     * Emits an axis-aligned cube of half-extent size as six quads, in the order -Z, +Z, -X, +X,
     * +Y, -Y, each drawn once.
     */
    private void renderGlowBox(PoseStack poseStack, VertexConsumer consumer, float size,
                               float r, float g, float b, float alpha, int light) {
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();

        float s = size;

        addVertex(consumer, pose, normal, -s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s, -s, r, g, b, alpha, light);

        addVertex(consumer, pose, normal, -s, -s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s, s, r, g, b, alpha, light);

        addVertex(consumer, pose, normal, -s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, -s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s, -s, r, g, b, alpha, light);

        addVertex(consumer, pose, normal, s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s, s, r, g, b, alpha, light);

        addVertex(consumer, pose, normal, -s, s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, -s, r, g, b, alpha, light);

        addVertex(consumer, pose, normal, -s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, -s, s, r, g, b, alpha, light);
    }

    /**
     * Every vertex gets UV 0,0, overlay 0 and the fixed normal 0,0,1, whichever face it belongs
     * to.
     */
    private static void addVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
                                  float x, float y, float z, float r, float g, float b, float alpha, int light) {
        consumer.addVertex(pose, x, y, z)
            .setColor(r, g, b, alpha)
            .setUv(0, 0)
            .setOverlay(0)
            .setLight(light)
            .setNormal(0, 0, 1);
    }

    @Override
    public ResourceLocation getTextureLocation(UltraBrotherOrbEntity entity) {
        return TEXTURE;
    }
}
