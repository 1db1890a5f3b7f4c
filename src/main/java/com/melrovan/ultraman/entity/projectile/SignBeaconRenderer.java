/*
 * Draws the sign beacon in flight as a tiny light-blue cube that spins on three axes and pulses in
 * size, wrapped in four larger, fainter copies, all in vertex colour at full brightness into the
 * lightning buffer. render derives pulse and spin from tickCount plus partialTicks, rotates the
 * pose stack, then calls renderGlowBox five times; each call reads the current matrix and emits
 * six quads through addVertex. Nothing is drawn once the projectile reports its sign spawned, and
 * the base render is not called.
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

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class SignBeaconRenderer extends EntityRenderer<SignBeaconProjectile> {
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/beam/spacium_beam.png");

    public SignBeaconRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.0f;
    }

    @Override
    public void render(SignBeaconProjectile entity, float entityYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {

        // 如果已经生成特效，不渲染立方体
        if (entity.hasSpawnedSign() || entity.isRemoved()) {
            // The projectile sets spawnedSign on the client at tick 20, so the cube vanishes as
            // the sign particle appears.
            return;
        }

        poseStack.pushPose();

        float age = entity.tickCount + partialTicks;
        // Pulse ranges 0.70 to 0.94 with a period of 2π / 0.4 ≈ 15.7 ticks.
        float pulse = 0.82f + 0.12f * Mth.sin(age * 0.4f);
        // 15° per tick, which is 300° per second at 20 ticks per second.
        float rotation = age * 15.0f; // 旋转速度

        // 立方体大小
        float baseSize = 0.04f * pulse;

        // 浅蓝色发光
        final float r = 0.6f, g = 0.85f, b = 1.0f;
        final float a = 0.9f;
        // Packed light with sky level 15, used instead of the incoming packedLight.
        final int light = 0xF00000;

        var consumer = bufferSource.getBuffer(RenderType.lightning());

        // 应用旋转
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        // X and Z turn at 0.7 and 0.5 of the Y rate, so the cube tumbles instead of spinning about
        // one axis.
        poseStack.mulPose(Axis.XP.rotationDegrees(rotation * 0.7f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotation * 0.5f));

        // 渲染立方体
        renderGlowBox(poseStack, consumer, baseSize, r, g, b, a, light);

        // 外层光晕
        for (int i = 1; i <= 4; i++) {
            // Layer i has half-edge baseSize·(1 + 0.5·i); at peak pulse baseSize is 0.0376, so
            // layer 4 reaches three times that, 0.113, about 0.23 blocks across.
            float expansion = i * baseSize * 0.5f;
            // Alpha 0.6, 0.3, 0.2, 0.15 for layers 1 to 4.
            float alpha = 0.6f / i;
            renderGlowBox(poseStack, consumer, baseSize + expansion, r, g, b, alpha, light);
        }

        poseStack.popPose();
    }

    // 直接渲染发光立方体
    private void renderGlowBox(PoseStack poseStack, VertexConsumer consumer, float size,
                               float r, float g, float b, float alpha, int light) {
        var pose = poseStack.last().pose();
        var normal = poseStack.last().normal();
        // size is a half-edge: the cube spans -s to s on every axis.
        float s = size;

        // 6个面，每个面4个顶点
        // 前面
        addVertex(consumer, pose, normal, -s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s, -s, r, g, b, alpha, light);

        // 后面
        addVertex(consumer, pose, normal, -s, -s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s, s, r, g, b, alpha, light);

        // 左面
        addVertex(consumer, pose, normal, -s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, -s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s, -s, r, g, b, alpha, light);

        // 右面
        addVertex(consumer, pose, normal, s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s, s, r, g, b, alpha, light);

        // 顶面
        addVertex(consumer, pose, normal, -s, s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, s, -s, r, g, b, alpha, light);

        // 底面
        addVertex(consumer, pose, normal, -s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, -s, s, r, g, b, alpha, light);
    }

    private static void addVertex(
        VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
        float x, float y, float z, float r, float g, float b, float alpha, int light
    ) {
        // Same fixed (0, 0, 1) normal and zero UV and overlay for every face of the cube.
        consumer.addVertex(pose, x, y, z)
            .setColor(r, g, b, alpha)
            .setUv(0, 0)
            .setOverlay(0)
            .setLight(light)
            .setNormal(0, 0, 1);
    }

    @Override
    public ResourceLocation getTextureLocation(SignBeaconProjectile entity) {
        return TEXTURE;
    }
}
