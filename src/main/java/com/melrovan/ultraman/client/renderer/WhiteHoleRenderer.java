/*
 * Draws a glowing white hole as four stacked camera-facing discs centred 1.5 blocks above the
 * entity. render lifts the pose once and calls renderSphere for each layer with its own radius,
 * colour, alpha and spin rate. renderSphere turns a private copy of the pose toward the camera and
 * hands its matrix to renderCircle. renderCircle emits a fan of wedges whose colour fades from the
 * centre to a transparent rim, with vertices carrying only position, colour and light in one
 * shared lightning buffer.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.special.WhiteHoleEntity;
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

public class WhiteHoleRenderer extends EntityRenderer<WhiteHoleEntity> {
    
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/beam/spacium_beam.png");

    public WhiteHoleRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(WhiteHoleEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        
        // 将渲染中心上移 1.5 格
        poseStack.translate(0, 1.5, 0);
        
        // Ticks plus the partial tick, used as degrees of spin: at tick 100 the core has turned
        // 100° and the outermost layer 30°.
        float time = entity.tickCount + partialTick;
        
        VertexConsumer vertexConsumer = buffer.getBuffer(RenderType.lightning());
        
        // 渲染多层旋转环来构建球体视觉效果
        // 颜色设定为白色/淡蓝色
        
        // 1. 核心白球 (较小，高亮)
        renderSphere(poseStack, vertexConsumer, time, 1.5f, 1.0f, 1.0f, 1.0f, 0.9f);
        
        // 2. 外层光环 (较大，半透明)
        renderSphere(poseStack, vertexConsumer, time * 0.7f, 2.5f, 0.95f, 0.95f, 1.0f, 0.5f);
        
        // 3. 更大的光环 (更大，更透明)
        renderSphere(poseStack, vertexConsumer, time * 0.5f, 3.5f, 0.9f, 0.9f, 1.0f, 0.3f);

        // 4. 最外层光环 (最大，最透明)
        renderSphere(poseStack, vertexConsumer, time * 0.3f, 5.0f, 0.85f, 0.85f, 1.0f, 0.15f);


        poseStack.popPose();
        // Called after popPose so the base renderer gets the stack as it was passed in, without
        // the 1.5 lift.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
    
    /**
     * The push and pop keep each layer's camera rotation and spin from compounding onto the next
     * layer drawn on the shared stack.
     */
    private void renderSphere(PoseStack poseStack, VertexConsumer consumer, float rotation, float radius, float r, float g, float b, float a) {
        poseStack.pushPose();
        // 面向相机
        poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
        // The extra half turn about Y reverses which side of the camera-aligned disc faces the
        // viewer.
        poseStack.mulPose(Axis.YP.rotationDegrees(180));
        
        // 应用额外的旋转令其动态化
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotation));
        
        Matrix4f matrix = poseStack.last().pose();
        renderCircle(consumer, matrix, radius, r, g, b, a);
        
        poseStack.popPose();
    }

    private void renderCircle(VertexConsumer consumer, Matrix4f matrix, float radius, float r, float g, float b, float a) {
        // Each of the 32 wedges spans 2π/32 ≈ 0.196 radians, or 11.25°.
        int segments = 32; // 圆的分段数
        float step = (float) (Math.PI * 2) / segments;
        
        for (int i = 0; i < segments; i++) {
            float angle1 = i * step;
            float angle2 = (i + 1) * step;
            
            float x1 = (float) Math.cos(angle1) * radius;
            float y1 = (float) Math.sin(angle1) * radius;
            
            float x2 = (float) Math.cos(angle2) * radius;
            float y2 = (float) Math.sin(angle2) * radius;
            
            // 中心点更亮，边缘透明（模拟球体效果）
            consumer.addVertex(matrix, 0, 0, 0).setColor(r, g, b, a).setLight(LightTexture.FULL_BRIGHT);
            // Rim vertices carry alpha 0 while the centre carries a, so each wedge fades outward.
            consumer.addVertex(matrix, x1, y1, 0).setColor(r, g, b, 0f).setLight(LightTexture.FULL_BRIGHT);
            consumer.addVertex(matrix, x2, y2, 0).setColor(r, g, b, 0f).setLight(LightTexture.FULL_BRIGHT);
            consumer.addVertex(matrix, x2, y2, 0).setColor(r, g, b, 0f).setLight(LightTexture.FULL_BRIGHT);
            
            // 反面
            consumer.addVertex(matrix, 0, 0, 0).setColor(r, g, b, a).setLight(LightTexture.FULL_BRIGHT);
            consumer.addVertex(matrix, x2, y2, 0).setColor(r, g, b, 0f).setLight(LightTexture.FULL_BRIGHT);
            consumer.addVertex(matrix, x1, y1, 0).setColor(r, g, b, 0f).setLight(LightTexture.FULL_BRIGHT);
            consumer.addVertex(matrix, x1, y1, 0).setColor(r, g, b, 0f).setLight(LightTexture.FULL_BRIGHT);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(WhiteHoleEntity entity) {
        return TEXTURE;
    }
}
