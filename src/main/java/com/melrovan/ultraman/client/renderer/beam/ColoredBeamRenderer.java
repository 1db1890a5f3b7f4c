/*
 * Draws a straight beam from start to end as two crossed, double-sided quads in the core colour.
 * It then adds bloomLayers more pairs in the glow colour, each wider and fainter than the last.
 * renderBeam builds the two perpendicular axes, blends the core colour toward the glow colour, and
 * calls drawStrip for each layer. drawStrip emits eight vertices through vertex. Subclasses only
 * choose the BeamColorConfig.
 */
package com.melrovan.ultraman.client.renderer.beam;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 光束渲染器基类
 * <p>
 * 在 RenderType.lightning() 中绘制：一条核心色的光带，外加 bloomLayers 层更宽、更淡的辉光。
 * 子类只提供颜色配置。
 * </p>
 */
public abstract class ColoredBeamRenderer implements IBeamRenderer {

    /**
     * Packed light with sky light 15 (15 << 20) and block light 0.
     */
    private static final int FULL_SKY_LIGHT = 0xF00000;

    /**
     * ClientBreathRenderer passes the beam's colour variation, width and small form in the
     * radius, time and comboMode slots. Points are world coordinates; the pose stack already
     * holds the camera offset. The caller ends the lightning batch.
     */
    @Override
    public void renderBeam(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource,
                           Vec3 start, Vec3 end, float colorVariation, float width,
                           boolean smallForm, Player player) {
        Vec3 dir = end.subtract(start);
        // A lengthSqr under 1.0e-6 means a beam shorter than 0.001 blocks, which is skipped rather
        // than normalized.
        if (dir.lengthSqr() < 1.0e-6) return; // 零长度光束不绘制
        dir = dir.normalize();

        // 两个与光束垂直的方向，光带沿这两个方向各画一片（十字形，任意角度可见）
        Vec3 side = Math.abs(dir.y) < 0.99 ? dir.cross(new Vec3(0, 1, 0)).normalize() : new Vec3(1, 0, 0);
        // For a near-vertical beam the cross with up would be close to zero, so side falls back to
        // the X axis instead. That fallback is not exactly perpendicular to dir, which is why this
        // cross product is normalized.
        Vec3 side2 = dir.cross(side).normalize();

        BeamColorConfig c = getColorConfig();
        // 颜色变化：核心色按比例偏向辉光色
        float r = c.coreR() + (c.glowR() - c.coreR()) * colorVariation;
        // Example: colorVariation 0 keeps the core colour, 1 gives the glow colour, and 0.5 lands
        // halfway between them.
        float g = c.coreG() + (c.glowG() - c.coreG()) * colorVariation;
        float b = c.coreB() + (c.glowB() - c.coreB()) * colorVariation;

        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());
        Matrix4f pose = poseStack.last().pose();

        // 核心光带
        float half = width * 0.5f;
        drawStrip(consumer, pose, start, end, side, half, r, g, b, c.coreAlpha());
        drawStrip(consumer, pose, start, end, side2, half, r, g, b, c.coreAlpha());

        // 外层辉光：逐层变宽变淡，小体型扩散更少
        float spread = smallForm ? 0.25f : 0.5f;
        // Example with width 1, normal form and coreAlpha 1: half is 0.5, so layer 1 has
        // half-width 0.75 and alpha 0.4, layer 2 has 1.0 and 0.2, and layer 3 has 1.25 and about
        // 0.13. A bloomLayers of 0 draws no glow.
        for (int i = 1; i <= c.bloomLayers(); i++) {
            float bloomHalf = half * (1.0f + i * spread);
            float bloomAlpha = (0.4f / i) * c.coreAlpha();
            drawStrip(consumer, pose, start, end, side, bloomHalf, c.glowR(), c.glowG(), c.glowB(), bloomAlpha);
            drawStrip(consumer, pose, start, end, side2, bloomHalf, c.glowR(), c.glowG(), c.glowB(), bloomAlpha);
        }
    }

    /**
     * 从 start 到 end、半宽 half 的双面四边形
     */
    private static void drawStrip(VertexConsumer consumer, Matrix4f pose, Vec3 start, Vec3 end, Vec3 side,
                                  float half, float r, float g, float b, float alpha) {
        Vec3 o = side.scale(half);
        Vec3 s0 = start.subtract(o), s1 = start.add(o);
        Vec3 e0 = end.subtract(o), e1 = end.add(o);
        // 正面
        vertex(consumer, pose, s0, r, g, b, alpha);
        vertex(consumer, pose, s1, r, g, b, alpha);
        vertex(consumer, pose, e1, r, g, b, alpha);
        vertex(consumer, pose, e0, r, g, b, alpha);
        // 背面
        vertex(consumer, pose, e0, r, g, b, alpha);
        // The back face repeats the four corners in reverse order, so the strip faces the viewer
        // from either side.
        vertex(consumer, pose, e1, r, g, b, alpha);
        vertex(consumer, pose, s1, r, g, b, alpha);
        vertex(consumer, pose, s0, r, g, b, alpha);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, Vec3 p,
                               float r, float g, float b, float alpha) {
        // UV stays at zero and the normal points up for every vertex; only position and colour
        // vary.
        consumer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(r, g, b, alpha)
                .setUv(0.0f, 0.0f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_SKY_LIGHT)
                .setNormal(0.0f, 1.0f, 0.0f);
    }
}
