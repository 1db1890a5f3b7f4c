/*
 * Draws a black-hole effect as four camera-facing, spinning discs, each fading from a coloured
 * centre to a fully transparent rim. render lifts the origin 1.5 blocks and takes one translucent
 * buffer. It then calls renderSphere for each layer, smallest radius first, with that layer's own
 * spin factor, radius and colour. renderSphere turns the pose toward the camera and spins it about
 * Z, and renderCircle writes the disc wedges into the shared buffer.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.entity.special.RevoliumBlackHoleEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Revolium 黑洞技能实体渲染器
 * 渲染多层面向摄像机、中心不透明边缘透明的旋转圆盘
 */
public class RevoliumBlackHoleRenderer extends EntityRenderer<RevoliumBlackHoleEntity> {
    
    /**
     * A white block texture tinted by the vertex colours; the same location builds the render type
     * and is returned by getTextureLocation.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");
    
    public RevoliumBlackHoleRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
    
    @Override
    public void render(RevoliumBlackHoleEntity entity, float entityYaw, float partialTick, 
                      PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // time is the tick count plus the partial tick, and each layer spins by time times its
        // factor in degrees. At tick 90 the core has turned 180° and the outer glow 27°. The
        // matching pop keeps the lift out of the pose handed to super.render.
        poseStack.pushPose();
        
        // 将中心上移 1.5 格
        poseStack.translate(0.0F, 1.5F, 0.0F);
        
        // 获取动画时间（使特效动起来）
        float time = entity.tickCount + partialTick;
        
        // 渲染多层圆盘
        VertexConsumer vertexConsumer = buffer.getBuffer(RenderType.entityTranslucent(TEXTURE));
        
        // 内层核心（黑色）
        renderSphere(poseStack, vertexConsumer, time * 2.0F, 1.5F, 0.0F, 0.0F, 0.0F, 1.0F);
        
        // 中间过渡层
        renderSphere(poseStack, vertexConsumer, time * 0.7F, 2.5F, 0.2F, 0.0F, 0.3F, 0.8F);
        
        // 外层边缘
        renderSphere(poseStack, vertexConsumer, time * 0.5F, 3.5F, 0.1F, 0.0F, 0.4F, 0.5F);
        
        // 最外层光晕
        renderSphere(poseStack, vertexConsumer, time * 0.3F, 5.0F, 0.3F, 0.0F, 0.5F, 0.2F);
        
        poseStack.popPose();
        // The parent render runs after the pop, so it sees the pose without the 1.5 lift.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
    
    /**
     * 渲染一个面向摄像机的带颜色圆盘
     */
    private void renderSphere(PoseStack poseStack, VertexConsumer consumer, float rotation,
                             float radius, float r, float g, float b, float a) {
        // Each layer pushes its own pose, so its camera and spin rotations never carry over into
        // the next layer.
        poseStack.pushPose();
        
        // 始终面向摄像机
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        // The half turn about Y follows the camera orientation; together they keep the disc plane
        // facing the viewer.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        
        // 应用旋转动画
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotation));
        
        // The matrix is read after all three rotations, so every vertex of this layer lands in the
        // rotated, camera-facing frame.
        Matrix4f matrix = poseStack.last().pose();
        
        // 绘制圆形面片
        renderCircle(consumer, matrix, radius, r, g, b, a);
        
        poseStack.popPose();
    }
    
    /**
     * 绘制圆形面片
     */
    private void renderCircle(VertexConsumer consumer, Matrix4f matrix, float radius, 
                             float r, float g, float b, float a) {
        // 32 wedges give an angle step of 2π/32, about 0.196 rad (11.25°). Each wedge emits 8
        // vertices, so one disc is 256 vertices and the four layers total 1024.
        int segments = 32;
        float angleStep = (float) (2.0f * Math.PI / segments);
        
        // With i running from 0 to 31, the last wedge's angle2 is 32 × step = 2π, which closes the
        // ring back on the first point.
        for (int i = 0; i < segments; i++) {
            float angle1 = i * angleStep;
            float angle2 = (i + 1) * angleStep;
            
            // 计算圆上的两个点
            float x1 = (float) Math.cos(angle1) * radius;
            // Points lie on a circle in the local XY plane at z 0; radius 2.5 at angle 0 gives
            // (2.5, 0).
            float y1 = (float) Math.sin(angle1) * radius;
            float x2 = (float) Math.cos(angle2) * radius;
            float y2 = (float) Math.sin(angle2) * radius;
            
            // 绘制三角形（从中心到边缘，边缘透明）
            // 中心点
            consumer.addVertex(matrix, 0.0F, 0.0F, 0.0F)
                .setColor(r, g, b, a)
                .setUv(0.5F, 0.5F)
                .setOverlay(0)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
            
            // 边缘第一个点
            consumer.addVertex(matrix, x1, y1, 0.0F)
                .setColor(r, g, b, 0.0F)
                .setUv(0.0F, 0.0F)
                .setOverlay(0)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
            
            // 边缘第二个点
            consumer.addVertex(matrix, x2, y2, 0.0F)
                .setColor(r, g, b, 0.0F)
                .setUv(1.0F, 1.0F)
                .setOverlay(0)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
            
            // The second edge point is repeated so the wedge forms one whole quad for the buffer.
            consumer.addVertex(matrix, x2, y2, 0.0F)
                .setColor(r, g, b, 0.0F)
                .setUv(1.0F, 1.0F)
                .setOverlay(0)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
            
            // 反方向的三角形（保证从两面都可见）
            consumer.addVertex(matrix, 0.0F, 0.0F, 0.0F)
                .setColor(r, g, b, a)
                .setUv(0.5F, 0.5F)
                .setOverlay(0)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
            
            // This second wedge runs centre, second point, first point, the reverse order of the
            // wedge above.
            consumer.addVertex(matrix, x2, y2, 0.0F)
                .setColor(r, g, b, 0.0F)
                .setUv(1.0F, 1.0F)
                .setOverlay(0)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
            
            consumer.addVertex(matrix, x1, y1, 0.0F)
                .setColor(r, g, b, 0.0F)
                .setUv(0.0F, 0.0F)
                .setOverlay(0)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
            
            // The last edge point is repeated so the reversed wedge also forms one whole quad.
            consumer.addVertex(matrix, x1, y1, 0.0F)
                .setColor(r, g, b, 0.0F)
                .setUv(0.0F, 0.0F)
                .setOverlay(0)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
        }
    }
    
    /**
     * Returns the same white texture used to build the disc render type.
     */
    @Override
    public ResourceLocation getTextureLocation(RevoliumBlackHoleEntity entity) {
        return TEXTURE;
    }
}
