/*
 * Draws each orb as a small glowing cube with two larger, fainter shells around it, all in the
 * lightning render type with no texture and no shadow. render turns tickCount plus partialTicks
 * into a pulse and a spin angle and applies the spin on three axes to the pose. It then calls
 * renderGlowBox three times under that same pose. Each call reads the current matrix and emits six
 * four-vertex faces through addVertex, so the shells rotate together with the core.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.PlasmaSparkOrbEntity;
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

public class PlasmaSparkOrbRenderer extends EntityRenderer<PlasmaSparkOrbEntity> {
    
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/beam/spacium_beam.png");
    
    public PlasmaSparkOrbRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // A zero radius means no ground shadow is drawn under the orb.
        this.shadowRadius = 0;
    }
    
    @Override
    public void render(PlasmaSparkOrbEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {

        // The method returns before pushPose, so a removed entity leaves the pose stack untouched
        // and balanced.
        if (entity.isRemoved()) return;

        // Every rotation applied below is undone by the matching popPose, so the rotations never
        // leak into whatever renders next.
        poseStack.pushPose();

        // 动画效果参数
        float time = entity.tickCount + partialTicks;
        // The sine swings between -1 and 1, so pulse ranges from 0.8 to 1.0 with a period of
        // 2π/0.6, about 10.5 ticks, and coreSize ranges from 0.032 to 0.04.
        float pulse = 0.9f + 0.1f * Mth.sin(time * 0.6f);
        float rotationSpeed = 25f; // 射线球重力球更快的旋转
        // The angle grows by 25 degrees per tick. At time 4 it is 100 degrees about Y, 70 about X
        // and 50 about Z, because the X and Z rotations scale it by 0.7 and 0.5.
        float rotationAngle = time * rotationSpeed;
        
        // 射线球体尺寸和颜色
        float coreSize = 0.04f * pulse;
        // The colour components are floats in the 0 to 1 range, and the core and both shells share
        // them; only alpha differs between the layers.
        float coreR = 0.4f;
        float coreG = 0.8f;
        float coreB = 1.0f;
        float coreAlpha = 0.85f;
        
        // 光线效果：使用lightning()实现Bloom光晕
        VertexConsumer vertexConsumer = buffer.getBuffer(RenderType.lightning());
        
        // 旋转矩阵（多轴旋转，能量流动效果）
        poseStack.mulPose(Axis.YP.rotationDegrees(rotationAngle));
        // The rotations compose in the order Y, then X, then Z. Because the three axes turn at
        // different rates, the cube's orientation keeps changing instead of repeating a simple
        // spin.
        poseStack.mulPose(Axis.XP.rotationDegrees(rotationAngle * 0.7f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotationAngle * 0.5f));

        // 使用最大天空光照来产生发光效果
        int fullLight = 0xF00000;
        
        // 核心体（立方体 = 6个正方形面）
        renderGlowBox(poseStack, vertexConsumer, coreSize, 
                     coreR, coreG, coreB, coreAlpha, fullLight);
        
        // 发光外壳（多层发光效果）
        for (int i = 1; i <= 2; i++) {
            // Each shell grows by 0.6 of the core size per step. With coreSize 0.04, shell 1 is
            // 0.064 and shell 2 is 0.088.
            float glowSize = coreSize + i * coreSize * 0.6f;
            // Alpha halves with each step outward, giving 0.5 for shell 1 and 0.25 for shell 2,
            // against 0.85 for the core.
            float alpha = 0.5f / i;
            renderGlowBox(poseStack, vertexConsumer, glowSize, 
                         coreR, coreG, coreB, alpha, fullLight);
        }

        poseStack.popPose();
    }
    
    /**
     * 渲染发光立方体（6个面）
     */
    private void renderGlowBox(PoseStack poseStack, VertexConsumer consumer,
                               float size, float r, float g, float b, float a, int packedLight) {
        // The matrices are read once per box from the top of the stack, so the box takes on
        // whatever rotation was applied before the call.
        Matrix4f matrix4f = poseStack.last().pose();
        Matrix3f matrix3f = poseStack.last().normal();
        
        // s is the half-edge: the cube spans -s to s on each axis, so its full edge is 2s.
        float s = size;

        // Z- 面
        addVertex(consumer, matrix4f, matrix3f, -s, -s, -s, r, g, b, a, packedLight);
        // Each group of four consecutive vertices forms one face; the six groups give the cube's
        // six sides.
        addVertex(consumer, matrix4f, matrix3f, -s,  s, -s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f,  s,  s, -s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f,  s, -s, -s, r, g, b, a, packedLight);

        // Z+ 面
        addVertex(consumer, matrix4f, matrix3f, -s, -s,  s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f,  s, -s,  s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f,  s,  s,  s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f, -s,  s,  s, r, g, b, a, packedLight);

        // 左面 (X-)
        addVertex(consumer, matrix4f, matrix3f, -s, -s, -s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f, -s, -s,  s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f, -s,  s,  s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f, -s,  s, -s, r, g, b, a, packedLight);

        // 右面 (X+)
        addVertex(consumer, matrix4f, matrix3f,  s, -s, -s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f,  s,  s, -s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f,  s,  s,  s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f,  s, -s,  s, r, g, b, a, packedLight);

        // 顶面 (Y+)
        addVertex(consumer, matrix4f, matrix3f, -s,  s, -s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f, -s,  s,  s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f,  s,  s,  s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f,  s,  s, -s, r, g, b, a, packedLight);

        // 底面 (Y-)
        addVertex(consumer, matrix4f, matrix3f, -s, -s, -s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f,  s, -s, -s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f,  s, -s,  s, r, g, b, a, packedLight);
        addVertex(consumer, matrix4f, matrix3f, -s, -s,  s, r, g, b, a, packedLight);
    }
    
    /**
     * Every vertex gets the same constant UV, overlay and normal (0, 0, 1), whatever face it
     * belongs to. Only position, colour and light vary between vertices.
     */
    private static void addVertex(VertexConsumer consumer, Matrix4f matrix,
                                  Matrix3f normal, float x, float y, float z,
                                  float r, float g, float b, float a, int packedLight) {
        consumer.addVertex(matrix, x, y, z)
                .setColor(r, g, b, a)
                .setUv(0, 0)
                .setOverlay(0)
                .setLight(packedLight)
                .setNormal(0, 0, 1);
    }
    
    @Override
    public ResourceLocation getTextureLocation(PlasmaSparkOrbEntity entity) {
        // The vertices drawn in render take their colour from vertex colour and constant UVs;
        // render itself never references this texture.
        return TEXTURE;
    }
}
