/*
 * Draws a vertical white rift as flat, camera-facing strips centred six blocks above the entity.
 * The strips are a narrow opaque core, a wider translucent halo and three thin streaks that jump
 * to new random heights every few ticks. All strips go through renderStrip into one lightning
 * buffer while the whole rift sways slightly sideways.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.special.WhiteRiftEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class WhiteRiftRenderer extends EntityRenderer<WhiteRiftEntity> {
    
    private static final ResourceLocation TEXTURE = UltramanMod.prefix("textures/beam/spacium_beam.png");
    /**
     * Reseeded every frame from the time, so its output depends only on the current time bucket,
     * not on earlier calls.
     */
    private final Random random = new Random();

    public WhiteRiftRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(WhiteRiftEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        
        float height = 12.0f; // 裂缝的高度
        float width = 0.9f;
        float time = entity.tickCount + partialTick;
        
        // 轻微摇摆
        float jitterX = (float) Math.sin(time * 0.5) * 0.05f;
        // Sway is ±0.05 blocks with a period of about 12.6 ticks (2π / 0.5); height / 2 lifts the
        // centre of the 12-block strips six blocks up.
        poseStack.translate(jitterX, height / 2, 0);
        
        // 将其朝向整体对齐到面向摄像机的平面
        poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
        poseStack.mulPose(Axis.YP.rotationDegrees(180));
        
        VertexConsumer vertexConsumer = buffer.getBuffer(RenderType.lightning());
        Matrix4f matrix4f = poseStack.last().pose();
        
        // 1. 纯白核心 (垂直方向占满高度)
        renderStrip(vertexConsumer, matrix4f, width * 0.5f, height, 1.0f, 1.0f, 1.0f, 1.0f);
        
        // 2. 外层半透明光带
        renderStrip(vertexConsumer, matrix4f, width * 2.0f, height * 0.9f, 0.8f, 0.9f, 1.0f, 0.4f);
        
        // 3. 闪烁的流动线条
        random.setSeed((long)(time * 0.2)); // 变化频率较低
        int numStreaks = 3;
        for(int i=0; i<numStreaks; i++) {
             // The offset lies in [-6, 6), spanning the core's full height.
             float yOffset = (random.nextFloat() - 0.5f) * height;
             
             // 渲染一个短的发光线段
             float w = width * 4.0f;
             float h = 0.1f;
             
             // Push and pop keep each streak's offset measured from the rift's centre instead of
             // adding up across streaks.
             poseStack.pushPose();
             poseStack.translate(0, yOffset, 0);
             renderStrip(vertexConsumer, poseStack.last().pose(), w, h, 0.9f, 0.9f, 1.0f, 0.6f);
             poseStack.popPose();
        }

        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
    
    /**
     * 渲染一个中心在原点的矩形条带
     */
    private void renderStrip(VertexConsumer consumer, Matrix4f matrix, float width, float height, float r, float g, float b, float a) {
        // One quad of four vertices, matching the lightning type's quad mode. The core is 0.45 ×
        // 12, the halo 1.8 × 10.8 and each streak 3.6 × 0.1.
        float halfW = width / 2;
        float halfH = height / 2;
        
        // 左下 -> 左上 -> 右上 -> 右下
        consumer.addVertex(matrix, -halfW, -halfH, 0).setColor(r, g, b, a).setLight(LightTexture.FULL_BRIGHT);
        consumer.addVertex(matrix, -halfW, halfH, 0).setColor(r, g, b, a).setLight(LightTexture.FULL_BRIGHT);
        consumer.addVertex(matrix, halfW, halfH, 0).setColor(r, g, b, a).setLight(LightTexture.FULL_BRIGHT);
        consumer.addVertex(matrix, halfW, -halfH, 0).setColor(r, g, b, a).setLight(LightTexture.FULL_BRIGHT);
    }

    @Override
    public ResourceLocation getTextureLocation(WhiteRiftEntity entity) {
        return TEXTURE;
    }
}
