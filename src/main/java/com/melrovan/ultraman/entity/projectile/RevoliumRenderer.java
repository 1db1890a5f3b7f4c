/*
 * Draws the Revolium bullet as a spinning blue-violet ball with a light ribbon behind it. render
 * first builds the ribbon from the entity's list of recorded world positions, shifted so the
 * current interpolated position is the origin. It draws the ribbon before any rotation, so the
 * ribbon does not spin with the ball. It then rotates the pose by elapsed time and emits a
 * white-blue core cube and three larger, fainter shells. renderTrail and renderGlowBox both write
 * into the one lightning buffer fetched at the top, and every vertex ends in the float addVertex
 * with a fixed light and a flat colour.
 */
package com.melrovan.ultraman.entity.projectile;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 雷吾姆波光弹渲染器
 * 旋转的蓝紫色能量球，身后拖着由近期位置连成、逐渐变细变淡的光带。
 */
public class RevoliumRenderer extends EntityRenderer<RevoliumProjectile> {
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/beam/spacium_beam.png");
    private static final int BLOOM_LAYERS = 3;

    public RevoliumRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0;
    }

    @Override
    public void render(RevoliumProjectile entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // 球半径跟随弹体尺寸：完全体 3.5，其他 0.6
        float radius = 0.3f;
        // Only a transformed, full-scale player owner gives radius 1.75. Any other owner, no
        // owner, or no energy data keeps 0.3.
        if (entity.getOwner() instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed() && data.isFullScale()) {
                radius = 1.75f;
            }
        }

        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());

        // 轨迹：记录的是世界坐标，换算到本帧插值位置为原点
        Vec3 origin = new Vec3(
                Mth.lerp(partialTicks, entity.xo, entity.getX()),
                Mth.lerp(partialTicks, entity.yo, entity.getY()),
                Mth.lerp(partialTicks, entity.zo, entity.getZ()));
        // The pose stack is already placed at the entity's interpolated position, so points minus
        // origin land in that local frame. The ribbon half-width is half the radius: 0.15, or
        // 0.875 at full scale.
        renderTrail(poseStack, consumer, entity.getTrailPositions(), origin, radius * 0.5f);

        // Pushed only now, so the spin below turns the ball but not the ribbon already emitted.
        poseStack.pushPose();
        float time = entity.tickCount + partialTicks;
        // 20 degrees per tick about Y, with X turning at 0.6 of that (12 degrees per tick).
        float rotation = time * 20.0f;
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.mulPose(Axis.XP.rotationDegrees(rotation * 0.6f));

        // size swings between 0.8 and 1.0 of radius × 0.6, with a period of about 10.5 ticks (2π /
        // 0.6): 0.144 to 0.18 at base radius.
        float size = radius * 0.6f * (0.9f + Mth.sin(time * 0.6f) * 0.1f);
        // 白蓝核心
        renderGlowBox(poseStack, consumer, size, 0.8f, 0.85f, 1.0f, 0.95f, 0xF00000);
        // 蓝紫光晕
        for (int i = 1; i <= BLOOM_LAYERS; i++) {
            // Shell i has half-edge size × (1 + 0.4i): 1.4, 1.8 and 2.2 times the core. Red rises
            // 0.55, 0.65, 0.75 while green and blue stay fixed, so outer shells lean purple. Alpha
            // goes 0.5, 0.25, about 0.17.
            float expansion = i * size * 0.4f;
            float alpha = 0.5f / i;
            renderGlowBox(poseStack, consumer, size + expansion, 0.45f + 0.1f * i, 0.4f, 1.0f, alpha, 0xF00000);
        }
        poseStack.popPose();

        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * 相邻两点之间画两片交叉的双面光带，越旧的段越细越淡
     */
    private void renderTrail(PoseStack poseStack, VertexConsumer consumer, List<Vec3> points, Vec3 origin, float width) {
        Matrix4f m = poseStack.last().pose();
        // An empty or one-point list draws nothing; each adjacent pair of points is one segment.
        int count = points.size();
        for (int i = 0; i + 1 < count; i++) {
            Vec3 a = points.get(i).subtract(origin);
            Vec3 b = points.get(i + 1).subtract(origin);
            Vec3 dir = b.subtract(a);
            // Segments shorter than 0.001 blocks are skipped, so normalize never gets a zero
            // vector.
            if (dir.lengthSqr() < 1.0e-6) continue;
            dir = dir.normalize();
            // For a near-vertical direction the cross product with up would be almost zero, so the
            // X axis is used as the side instead.
            Vec3 side = Math.abs(dir.y) < 0.99 ? dir.cross(new Vec3(0, 1, 0)).normalize() : new Vec3(1, 0, 0);
            // side2 is perpendicular to both the direction and side, so the two strips cross at
            // right angles and the ribbon shows from any angle.
            Vec3 side2 = dir.cross(side).normalize();

            // The fade depends only on list position: with 5 points, segment 0 runs 1.0 to 0.8 and
            // segment 3 runs 0.4 to 0.2, so the last point ends at 1/count, not zero. Alpha is 0.6
            // times the fade, and width scales with it.
            float fadeA = 1.0f - (float) i / count;
            float fadeB = 1.0f - (float) (i + 1) / count;
            strip(consumer, m, a, b, side, width * fadeA, width * fadeB, fadeA * 0.6f, fadeB * 0.6f);
            strip(consumer, m, a, b, side2, width * fadeA, width * fadeB, fadeA * 0.6f, fadeB * 0.6f);
        }
    }

    private void strip(VertexConsumer consumer, Matrix4f m, Vec3 a, Vec3 b, Vec3 side,
                       float wa, float wb, float alphaA, float alphaB) {
        // wa and wb are half-widths at a and b, so each strip tapers from one end to the other.
        Vec3 a0 = a.subtract(side.scale(wa)), a1 = a.add(side.scale(wa));
        Vec3 b0 = b.subtract(side.scale(wb)), b1 = b.add(side.scale(wb));
        // The ribbon colour is fixed; only its alpha varies along the trail.
        float r = 0.5f, g = 0.5f, bl = 1.0f;
        addVertex(consumer, m, a0, r, g, bl, alphaA, 0xF00000);
        addVertex(consumer, m, a1, r, g, bl, alphaA, 0xF00000);
        addVertex(consumer, m, b1, r, g, bl, alphaB, 0xF00000);
        addVertex(consumer, m, b0, r, g, bl, alphaB, 0xF00000);
        // The same corners in reverse order give the strip a back face.
        addVertex(consumer, m, b0, r, g, bl, alphaB, 0xF00000);
        addVertex(consumer, m, b1, r, g, bl, alphaB, 0xF00000);
        addVertex(consumer, m, a1, r, g, bl, alphaA, 0xF00000);
        addVertex(consumer, m, a0, r, g, bl, alphaA, 0xF00000);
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

    private static void addVertex(VertexConsumer consumer, Matrix4f matrix, Vec3 p,
                                  float r, float g, float b, float a, int light) {
        // Narrows the double coordinates to float for the vertex call.
        addVertex(consumer, matrix, (float) p.x, (float) p.y, (float) p.z, r, g, b, a, light);
    }

    private static void addVertex(VertexConsumer consumer, Matrix4f matrix,
                                  float x, float y, float z, float r, float g, float b, float a, int light) {
        // UV 0,0, no overlay, the fixed light passed in rather than the world's packedLight, and
        // one normal shared by every face.
        consumer.addVertex(matrix, x, y, z)
                .setColor(r, g, b, a)
                .setUv(0, 0)
                .setOverlay(0)
                .setLight(light)
                .setNormal(0, 0, 1);
    }

    @Override
    public ResourceLocation getTextureLocation(RevoliumProjectile entity) {
        return TEXTURE;
    }
}
