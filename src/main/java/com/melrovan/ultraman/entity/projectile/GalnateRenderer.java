/*
 * Draws the Galnate fireball as a tumbling, pulsing set of nested glowing cubes. render picks a
 * base radius from the owner's state, spins the pose on three axes by elapsed time, then has
 * renderGlowBox emit a near-opaque yellow-white core and four larger, fainter, redder shells, all
 * into one lightning buffer. renderGlowBox reads the current pose matrix once, so the rotation
 * applied before it is built into every vertex. addVertex fills each vertex with a flat colour, a
 * fixed light and a constant normal.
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

import org.joml.Matrix4f;

/**
 * 加尔奈特火球渲染器
 * 翻滚、脉动的橙红色火球：核心方块加多层光晕，完全体时按弹体尺寸放大。
 */
public class GalnateRenderer extends EntityRenderer<GalnateProjectile> {
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/beam/spacium_beam.png");
    private static final int BLOOM_LAYERS = 4;

    public GalnateRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A small shadow, fixed regardless of the fireball's size.
        this.shadowRadius = 0.3f;
    }

    @Override
    public void render(GalnateProjectile entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();

        // 火球半径跟随弹体尺寸：完全体 3.5，其他 0.6
        float radius = 0.3f;
        // Only a player owner who is transformed and at full scale raises the base radius from 0.3
        // to 1.75. Any other owner, no owner, or no energy data keeps 0.3.
        if (entity.getOwner() instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed() && data.isFullScale()) {
                radius = 1.75f;
            }
        }

        float time = entity.tickCount + partialTicks;
        // pulse swings between 0.8 and 1.0, with a period of about 12.6 ticks (2π / 0.5).
        float pulse = 0.9f + Mth.sin(time * 0.5f) * 0.1f;
        // 12 degrees per tick about Y, with X and Z turning at 0.7 and 0.5 of that, so the cube
        // tumbles instead of spinning on one axis.
        float rotation = time * 12.0f;
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.mulPose(Axis.XP.rotationDegrees(rotation * 0.7f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotation * 0.5f));

        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());
        // size is the core's half-edge: at base radius and full pulse, 0.3 × 0.6 × 1.0 = 0.18.
        float size = radius * 0.6f * pulse;

        // 黄白核心
        renderGlowBox(poseStack, consumer, size, 1.0f, 0.85f, 0.4f, 0.95f, 0xF00000);
        // 外层光晕由橙转红，逐层变大变淡
        for (int i = 1; i <= BLOOM_LAYERS; i++) {
            // Shell i has half-edge size × (1 + 0.35i), so 1.35, 1.7, 2.05 and 2.4 times the core
            // for i = 1 to 4.
            float expansion = i * size * 0.35f;
            // Alpha falls 0.6, 0.3, 0.2, 0.15 while green falls 0.6, 0.4, about 0.33, 0.3; with
            // red fixed at 1, outer shells are both fainter and redder.
            float alpha = 0.6f / i;
            float g = 0.2f + 0.4f / i;
            renderGlowBox(poseStack, consumer, size + expansion, 1.0f, g, 0.1f, alpha, 0xF00000);
        }

        // Popped before super.render, so the base renderer draws in the unrotated pose.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * 以原点为中心、半边长 s 的立方体，六个面各四个顶点
     */
    private void renderGlowBox(PoseStack poseStack, VertexConsumer consumer,
                               float s, float r, float g, float b, float a, int light) {
        // Faces go -z, +z, -x, +x, +y, -y, each as four corners in one quad.
        Matrix4f m = poseStack.last().pose();
        addVertex(consumer, m, -s, -s, -s, r, g, b, a, light);
        addVertex(consumer, m, -s,  s, -s, r, g, b, a, light);
        addVertex(consumer, m,  s,  s, -s, r, g, b, a, light);
        addVertex(consumer, m,  s, -s, -s, r, g, b, a, light);

        addVertex(consumer, m, -s, -s,  s, r, g, b, a, light);
        addVertex(consumer, m,  s, -s,  s, r, g, b, a, light);
        addVertex(consumer, m,  s,  s,  s, r, g, b, a, light);
        addVertex(consumer, m, -s,  s,  s, r, g, b, a, light);

        addVertex(consumer, m, -s, -s, -s, r, g, b, a, light);
        addVertex(consumer, m, -s, -s,  s, r, g, b, a, light);
        addVertex(consumer, m, -s,  s,  s, r, g, b, a, light);
        addVertex(consumer, m, -s,  s, -s, r, g, b, a, light);

        addVertex(consumer, m,  s, -s, -s, r, g, b, a, light);
        addVertex(consumer, m,  s,  s, -s, r, g, b, a, light);
        addVertex(consumer, m,  s,  s,  s, r, g, b, a, light);
        addVertex(consumer, m,  s, -s,  s, r, g, b, a, light);

        addVertex(consumer, m, -s,  s, -s, r, g, b, a, light);
        addVertex(consumer, m, -s,  s,  s, r, g, b, a, light);
        addVertex(consumer, m,  s,  s,  s, r, g, b, a, light);
        addVertex(consumer, m,  s,  s, -s, r, g, b, a, light);

        addVertex(consumer, m, -s, -s, -s, r, g, b, a, light);
        addVertex(consumer, m,  s, -s, -s, r, g, b, a, light);
        addVertex(consumer, m,  s, -s,  s, r, g, b, a, light);
        addVertex(consumer, m, -s, -s,  s, r, g, b, a, light);
    }

    private static void addVertex(VertexConsumer consumer, Matrix4f matrix,
                                  float x, float y, float z, float r, float g, float b, float a, int light) {
        // Each vertex gets UV 0,0, no overlay, the light passed in rather than the world's
        // packedLight, and the same normal for every face.
        consumer.addVertex(matrix, x, y, z)
                .setColor(r, g, b, a)
                .setUv(0, 0)
                .setOverlay(0)
                .setLight(light)
                .setNormal(0, 0, 1);
    }

    @Override
    public ResourceLocation getTextureLocation(GalnateProjectile entity) {
        return TEXTURE;
    }
}
