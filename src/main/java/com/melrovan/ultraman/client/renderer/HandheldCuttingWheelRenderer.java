/*
 * Player render layer that holds the size settings for a cutting wheel and static helpers that
 * build its geometry. renderWheel walks the ring one segment at a time, works out the inner corner
 * points and the outer corner points with teeth, and passes each quad to addVertex. addVertex
 * applies the current pose matrix and fills in colour, light and a fixed normal.
 */
package com.melrovan.ultraman.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * プレイヤーに回転ホイールを描画するレイヤー
 */
public class HandheldCuttingWheelRenderer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static float WHEEL_RADIUS = 1.5f;  // ホイールの半径
    private static float WHEEL_THICKNESS = 0.15f;  // ホイールの薄さ
    private static int WHEEL_SEGMENTS = 32;
    private static int BLOOM_LAYERS = 3;

    public HandheldCuttingWheelRenderer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                      AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                      float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    /**
     * 回転ホイールを描画
     * 内側が空いたリング状
     * 歯車の歯のような突起を追加
     */
    private static void renderWheel(PoseStack poseStack, VertexConsumer consumer,
                                    float radius, float thickness,
                                    float r, float g, float b, float alpha, int light) {
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();

        // With 32 segments, each one spans 11.25 degrees. With 12 teeth, the tooth pattern repeats
        // every 30 degrees.
        float angleStep = 360f / WHEEL_SEGMENTS;
        int teethCount = 12;  // 歯の数
        float toothHeight = thickness * 1.2f;  // 歯の高さ

        // 各セグメントを描画
        for (int i = 0; i < WHEEL_SEGMENTS; i++) {
            float angle1 = (float) Math.toRadians(i * angleStep);
            float angle2 = (float) Math.toRadians((i + 1) * angleStep);

            // 歯車の歯を作る
            float toothAngleStep = 360f / teethCount;
            // A corner counts as a tooth when its angle falls within the first 11.25 degrees of a
            // 30-degree period. For example, i=0 (0°) and i=3 (33.75°, remainder 3.75) are teeth,
            // while i=1 (11.25°) and i=2 (22.5°) are not. The two corners of one segment can
            // therefore have different radii, which gives the teeth slanted sides.
            boolean isTooth1 = (i * angleStep) % toothAngleStep < angleStep;
            boolean isTooth2 = ((i + 1) * angleStep) % toothAngleStep < angleStep;

            // 外側 - 歯を含む
            float outerRadius1 = radius + thickness * 1.8f + (isTooth1 ? toothHeight : 0);
            float outerRadius2 = radius + thickness * 1.8f + (isTooth2 ? toothHeight : 0);

            float x1Out = Mth.cos(angle1) * outerRadius1;
            float y1Out = Mth.sin(angle1) * outerRadius1;
            float x2Out = Mth.cos(angle2) * outerRadius2;
            float y2Out = Mth.sin(angle2) * outerRadius2;

            // 内側
            float innerRadius = radius * 0.5f;
            float x1In = Mth.cos(angle1) * innerRadius;
            float y1In = Mth.sin(angle1) * innerRadius;
            float x2In = Mth.cos(angle2) * innerRadius;
            float y2In = Mth.sin(angle2) * innerRadius;

            // 表面
            addVertex(consumer, pose, normal, x1In, y1In, 0, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1Out, y1Out, 0, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2Out, y2Out, 0, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2In, y2In, 0, r, g, b, alpha, light);

            // 裏面
            addVertex(consumer, pose, normal, x2In, y2In, 0, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2Out, y2Out, 0, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1Out, y1Out, 0, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1In, y1In, 0, r, g, b, alpha, light);
        }
    }

    /**
     * Every vertex gets UV (0,0), overlay 0 and the same normal (0,0,1), so both faces of the ring
     * receive the same lighting.
     */
    private static void addVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
                                float x, float y, float z,
                                float r, float g, float b, float alpha, int light) {
        consumer.addVertex(pose, x, y, z)
            .setColor(r, g, b, alpha)
            .setUv(0, 0)
            .setOverlay(0)
            .setLight(light)
            .setNormal(0, 0, 1);
    }
}
