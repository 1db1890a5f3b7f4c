/*
 * Draws an entity as a spinning, pulsing glow cube: a bright core plus four larger, fainter
 * shells, all written to the lightning render type with a fixed light value. render derives pulse
 * size and rotation from the entity's age, applies three rotations once, then calls renderGlowBox
 * five times. Each box emits six quads (24 vertices) through addVertex, all in one flat colour.
 */
package com.melrovan.ultraman.client.renderer;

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
import net.minecraft.world.entity.Entity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class LightGlowRenderer<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/beam/spacium_beam.png");

    public LightGlowRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // No shadow is drawn under the glow.
        this.shadowRadius = 0;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (entity.isRemoved()) return;

        poseStack.pushPose();

        // Adding partialTicks smooths motion between ticks.
        float age = entity.tickCount + partialTicks;
        // sin ranges over −1..1, so pulse stays between 0.70 and 0.94, with a period of 2π/0.4,
        // about 15.7 ticks.
        float pulse = 0.12f * Mth.sin(age * 0.4f) + 0.82f;
        // 15 degrees per tick is 300 degrees per second at 20 ticks per second.
        float rotation = age * 15.0f;

        // Half the cube's edge: 0.084 to about 0.113 blocks as pulse varies.
        float baseSize = 0.12f * pulse;
        float r = 0.8f;
        float g = 0.95f;
        float b = 1.0f;
        float alpha = 0.9f;

        VertexConsumer consumer = buffer.getBuffer(RenderType.lightning());

        // 应用旋转，让立方体有动感
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        // The three axes turn at different rates (1, 0.7 and 0.5 times rotation), so the cube
        // tumbles instead of spinning on one axis.
        poseStack.mulPose(Axis.XP.rotationDegrees(rotation * 0.7f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotation * 0.5f));

        // 核心正方体（亮）
        renderGlowBox(poseStack, consumer, baseSize, r, g, b, alpha, 0x00F00000);

        // 多层发光外壳（由内向外，越来越大越来越淡）
        for (int i = 1; i <= 4; i++) {
            // Shell i has half-edge baseSize × (1 + 0.5i), that is 1.5, 2, 2.5 and 3 times
            // baseSize, with alpha 0.6, 0.3, 0.2 and 0.15.
            float expansion = i * baseSize * 0.5f;
            float bloomAlpha = 0.6f / i;
            renderGlowBox(poseStack, consumer, baseSize + expansion, r, g, b, bloomAlpha, 0x00F00000);
        }

        poseStack.popPose();
    }

    private void renderGlowBox(PoseStack poseStack, VertexConsumer consumer, float size,
                               float r, float g, float b, float alpha, int light) {
        // Read once per box after the rotations, so all 24 vertices share one transform.
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();
        float s = size;

        // 前面 (-Z)
        addVertex(consumer, pose, normal, -s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s, -s, r, g, b, alpha, light);

        // 后面 (+Z)
        addVertex(consumer, pose, normal, -s, -s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s, s, r, g, b, alpha, light);

        // 左面 (-X)
        addVertex(consumer, pose, normal, -s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, -s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s, -s, r, g, b, alpha, light);

        // 右面 (+X)
        addVertex(consumer, pose, normal, s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s, s, r, g, b, alpha, light);

        // 顶面 (+Y)
        addVertex(consumer, pose, normal, -s, s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, -s, r, g, b, alpha, light);

        // 底面 (-Y)
        addVertex(consumer, pose, normal, -s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, -s, s, r, g, b, alpha, light);
    }

    private static void addVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
                                  float x, float y, float z, float r, float g, float b, float alpha, int light) {
        // Each vertex is transformed by pose; UV and overlay are constant, and colour and light
        // come from the caller.
        consumer.addVertex(pose, x, y, z)
                .setColor(r, g, b, alpha)
                .setUv(0.0f, 0.0f)
                .setOverlay(0)
                .setLight(light)
                .setNormal(0.0f, 0.0f, 1.0f);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return TEXTURE;
    }
}
