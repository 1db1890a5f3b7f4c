/*
 * Draws Guillotine lightning effects as a layer over the player model, with every vertex going to
 * the lightning render type. Each frame, render reads the player's animation data. One flag draws
 * spinning glow boxes at both hands plus two beams from a point near the head to each hand. A
 * second flag draws a larger spinning cluster at that head point. Every effect is placed by
 * replaying the parent model's head or arm transform on the pose stack, and each helper that
 * changes the pose pops what it pushed, leaving the caller's stack as it was.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.animation.GuillotineAnimationTracker;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Guillotine 闪电效果渲染层 — 使用 RenderType.lightning()
 * <p>
 * 在双手渲染电光球并绘制头部到双手的连接光束（其他效果），
 * 在头部渲染电光球（闪电效果）。
 */
public class GuillotineLightningRenderer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * The parent renderer supplies the player model whose head and arm parts getParentModel
     * returns for anchoring the effects.
     */
    public GuillotineLightningRenderer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    /**
     * Both flags and the intensity come from GuillotineAnimationTracker. When both flags are
     * false, nothing is drawn and no buffer is requested.
     */
    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // 获取动画数据
        GuillotineAnimationTracker.AnimationData animData = 
            GuillotineAnimationTracker.getAnimationData(player);
        
        // 获取主渲染状态
        boolean hasLightning = animData.shouldRenderLightning();
        boolean hasOtherEffects = animData.shouldRenderOtherEffects();
        
        // 如果没有需要渲染的效果，直接返回
        if (!hasLightning && !hasOtherEffects) {
            return;
        }

        // Intensity scales colour, alpha and box size. At 0 the boxes collapse to zero size, and
        // the beams keep their width but get zero colour and alpha.
        float intensity = animData.getEffectIntensity();
        PlayerModel<AbstractClientPlayer> model = this.getParentModel();
        
        // 渲染其他效果（双手的蓝色电光球和连接线）
        if (hasOtherEffects) {
            renderHandGlow(poseStack, bufferSource, model.leftArm, intensity, ageInTicks, partialTicks);
            renderHandGlow(poseStack, bufferSource, model.rightArm, intensity, ageInTicks, partialTicks);
            renderLightningLines(poseStack, bufferSource, model.head, model.leftArm, model.rightArm, intensity);
        }
        
        // 渲染头部的闪电材质发光效果（独立控制）
        if (hasLightning) {
            // The head glow depends only on the lightning flag, so it can show without the hand
            // glows and beams, and they can show without it.
            renderHeadGlow(poseStack, bufferSource, model.head, intensity, ageInTicks, partialTicks);
        }
    }

    /**
     * 渲染手部的电光球体效果（带光晕和旋转）
     */
    private void renderHandGlow(PoseStack poseStack, MultiBufferSource bufferSource,
                                ModelPart armPart, float intensity, float ageInTicks, float partialTicks) {
        // The matching pop at the end keeps the arm transform, palm offset and spin from leaking
        // into the next effect.
        poseStack.pushPose();
        
        // 移动到手部位置，并偏移到手掌处
        armPart.translateAndRotate(poseStack);
        // Moves 0.6 units along the arm's local Y axis after its pivot transform.
        // drawLightningBeam uses the same offset, so each beam ends at the centre of this glow.
        poseStack.translate(0.0, 0.6, 0.0); // 手掌位置偏移
        
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());
        
        // 蓝白色
        float r = 0.6f * intensity;
        float g = 0.85f * intensity;
        float b = 1.0f * intensity;
        // This alpha is used only for the core; the bloom layers take their alpha from intensity
        // alone.
        float alpha = 0.9f * intensity;
        
        // 电光球体尺寸
        float size = 0.03f * intensity;
        
        // 添加旋转效果
        float rotation = ageInTicks * 10.0f;
        // ageInTicks rises by one per tick, so the box turns 10 degrees per tick about Y and 7
        // about X. Rotating after the offset spins it in place around the palm point.
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.mulPose(Axis.XP.rotationDegrees(rotation * 0.7f));
        
        // 渲染核心
        renderGlowBox(poseStack, consumer, size, r, g, b, alpha, 0xF00000);
        
        // 渲染外围光晕（多层扩散）
        for (int i = 1; i <= 3; i++) {
            // Each layer adds 40% of the core size, so at intensity 1 the half-extents are 0.042,
            // 0.054 and 0.066.
            float expansion = i * size * 0.4f;
            // Layer alpha is 0.5, 0.25 and about 0.167 times intensity, so the outer layers fade.
            float bloomAlpha = (0.5f / i) * intensity;
            renderGlowBox(poseStack, consumer, size + expansion, r, g, b, bloomAlpha, 0xF00000);
        }
        
        poseStack.popPose();
    }
    
    /**
     * 渲染立方体发光效果（用于光晕）
     */
    private void renderGlowBox(PoseStack poseStack, VertexConsumer consumer,
                               float size, float r, float g, float b, float alpha, int light) {
        // Emits a cube of half-extent size, centred on the current pose origin, as six quads of
        // four vertices. The lightning buffer reads every four vertices as one face, so each block
        // below must stay together and in order.
        var pose = poseStack.last().pose();
        var normal = poseStack.last().normal();
        
        float s = size;
        
        // 前面
        addVertex(consumer, pose, normal, -s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s,  s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal,  s,  s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal,  s, -s, -s, r, g, b, alpha, light);
        
        // 后面
        addVertex(consumer, pose, normal, -s, -s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal,  s, -s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal,  s,  s, s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s,  s, s, r, g, b, alpha, light);
        
        // 侧面
        addVertex(consumer, pose, normal, -s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, -s,  s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s,  s,  s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s,  s, -s, r, g, b, alpha, light);
        
        addVertex(consumer, pose, normal, s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s,  s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s,  s,  s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, s, -s,  s, r, g, b, alpha, light);
        
        // 上下面
        addVertex(consumer, pose, normal, -s, s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, s,  s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal,  s, s,  s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal,  s, s, -s, r, g, b, alpha, light);
        
        addVertex(consumer, pose, normal, -s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal,  s, -s, -s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal,  s, -s,  s, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, -s, -s,  s, r, g, b, alpha, light);
    }

    /**
     * 从头部渲染到双手的闪电线条 — 带三层光晕
     */
    private void renderLightningLines(PoseStack poseStack, MultiBufferSource bufferSource,
                                      ModelPart head, ModelPart leftArm, ModelPart rightArm,
                                      float intensity) {
        // Uses the same blue-white colour and alpha as the glows, so the beams match the boxes
        // they connect.
        float r = 0.6f * intensity;
        float g = 0.85f * intensity;
        float b = 1.0f * intensity;
        float alpha = 0.9f * intensity;
        
        // 渲染左手连接线
        drawLightningBeam(poseStack, bufferSource, head, leftArm, r, g, b, alpha);
        
        // 渲染右手连接线
        drawLightningBeam(poseStack, bufferSource, head, rightArm, r, g, b, alpha);
    }
    
    /**
     * 绘制从头部指向手部的闪电光束 — 带三层扩散光晕
     */
    private void drawLightningBeam(PoseStack poseStack, MultiBufferSource bufferSource,
                                      ModelPart headPart, ModelPart armPart,
                                      float r, float g, float b, float alpha) {
        // 先获取头部的变换矩阵并求逆
        poseStack.pushPose();
        // The head transform plus the (0,-0.7,-0.1) offset is the same point renderHeadGlow uses,
        // so both beams start at the head glow's centre.
        headPart.translateAndRotate(poseStack);
        poseStack.translate(0.0, -0.7, -0.1);
        Matrix4f headMatrix = new Matrix4f(poseStack.last().pose());
        // invert works in place, so it runs on a second copy and headMatrix is left unchanged.
        Matrix4f headInverse = new Matrix4f(headMatrix).invert();
        poseStack.popPose();
        
        // 获取手臂的变换矩阵
        poseStack.pushPose();
        armPart.translateAndRotate(poseStack);
        // Uses the same 0.6 palm offset as renderHandGlow.
        poseStack.translate(0.0, 0.6, 0.0);
        Matrix4f armMatrix = new Matrix4f(poseStack.last().pose());
        poseStack.popPose();
        
        // 计算从头到手的相对变换：headInverse * armMatrix
        Matrix4f relativeMatrix = new Matrix4f(headInverse).mul(armMatrix);
        
        // 提取相对位置（变换手部中心点）
        Vector3f armRelativePos = new Vector3f();
        // Applying headInverse times armMatrix to the origin gives the palm point in head-local
        // coordinates. The beam's frame is built from this point.
        relativeMatrix.transformPosition(armRelativePos);
        
        // 计算方向和长度
        float dx = armRelativePos.x;
        float dy = armRelativePos.y;
        float dz = armRelativePos.z;
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        
        // 归一化方向向量（避免除零）
        if (length < 0.001f) {
            // This return comes before the drawing push, so the stack stays balanced. Without it,
            // normalising would divide by a length near zero.
            return; // 距离太近，不渲染
        }
        dx /= length;
        dy /= length;
        dz /= length;
        
        // 在头部坐标系中渲染线条
        poseStack.pushPose();
        // Reapplies the head frame so the rotations below act in the space where the direction was
        // measured.
        headPart.translateAndRotate(poseStack);
        poseStack.translate(0.0, -0.7, -0.1);
        
        // 使线条指向手臂的相对方向：仅使用 Y 和 X 旋转
        
        // 计算偏航角：绕 Y 轴的水平旋转
        float yaw = -(float) Math.toDegrees(Math.atan2(dx, dz));
        
        // 计算俯仰角：绕 X 轴的垂直旋转
        float pitch = -(float) Math.toDegrees(Math.asin(dy));
        
        // 应用旋转：首先偏航（Y 轴），然后俯仰（X 轴）
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        // Together these turn local +Y, along which drawLineQuad extends, onto the head-to-hand
        // direction. For the direction (0, sin a, cos a), yaw is 0 and the X turn is 90-a degrees,
        // which maps +Y exactly onto that vector. A nonzero dx then adds a Y turn of atan2(dx,dz)
        // to swing the beam sideways.
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch + 90));
        
        // 绘制线条（局部空间中的 Y 轴）
        float lineWidth = 0.03f;
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());
        
        // 中心核心
        int lightmap = 0xF00000;
        // The core spans x from -0.03 to 0.03. Its width is not scaled by intensity; only its
        // colour and alpha fade.
        drawLineQuad(poseStack, consumer, lineWidth, length, r, g, b, alpha, lightmap);
        
        // 三层扩散光晕（外圈逐渐变淡变大）
        for (int i = 1; i <= 3; i++) {
            // Half-widths are 0.04, 0.05 and 0.06, with alpha at 0.4/i of the core alpha: 0.36,
            // 0.18 and 0.12 at intensity 1.
            float bloomWidth = lineWidth + i * 0.01f;
            float bloomAlpha = (0.4f / i) * alpha;
            drawLineQuad(poseStack, consumer, bloomWidth, length, r, g, b, bloomAlpha, lightmap);
        }
        
        poseStack.popPose();
    }
    
    /**
     * 绘制线条的四边形面
     */
    private void drawLineQuad(PoseStack poseStack, VertexConsumer consumer,
                              float width, float length, float r, float g, float b, float alpha, int lightmap) {
        // Draws a strip in the local XY plane, from y 0 to length and from x -width to width. UVs
        // run 0 to 1 across and along it, and setNormal with the pose carries each normal into the
        // current frame.
        PoseStack.Pose pose = poseStack.last();
        
        // 绘制沿 Y 轴延伸的四边形（位于 XY 平面）
        // 正面
        consumer.addVertex(pose.pose(), -width, 0.0f, 0.0f)
            .setColor(r, g, b, alpha)
            .setUv(0.0f, 0.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(lightmap)
            .setNormal(pose, 0.0f, 0.0f, 1.0f);
        
        consumer.addVertex(pose.pose(), width, 0.0f, 0.0f)
            .setColor(r, g, b, alpha)
            .setUv(1.0f, 0.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(lightmap)
            .setNormal(pose, 0.0f, 0.0f, 1.0f);
        
        consumer.addVertex(pose.pose(), width, length, 0.0f)
            .setColor(r, g, b, alpha)
            .setUv(1.0f, 1.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(lightmap)
            .setNormal(pose, 0.0f, 0.0f, 1.0f);
        
        // This vertex closes the front quad. The next four repeat its corners in reverse order
        // with normal -Z, giving a back face so the strip shows from either side.
        consumer.addVertex(pose.pose(), -width, length, 0.0f)
            .setColor(r, g, b, alpha)
            .setUv(0.0f, 1.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(lightmap)
            .setNormal(pose, 0.0f, 0.0f, 1.0f);
        
        // 背面（为了双面可见性）
        consumer.addVertex(pose.pose(), -width, length, 0.0f)
            .setColor(r, g, b, alpha)
            .setUv(0.0f, 1.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(lightmap)
            .setNormal(pose, 0.0f, 0.0f, -1.0f);
        
        consumer.addVertex(pose.pose(), width, length, 0.0f)
            .setColor(r, g, b, alpha)
            .setUv(1.0f, 1.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(lightmap)
            .setNormal(pose, 0.0f, 0.0f, -1.0f);
        
        consumer.addVertex(pose.pose(), width, 0.0f, 0.0f)
            .setColor(r, g, b, alpha)
            .setUv(1.0f, 0.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(lightmap)
            .setNormal(pose, 0.0f, 0.0f, -1.0f);
        
        consumer.addVertex(pose.pose(), -width, 0.0f, 0.0f)
            .setColor(r, g, b, alpha)
            .setUv(0.0f, 0.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(lightmap)
            .setNormal(pose, 0.0f, 0.0f, -1.0f);
    }

    /**
     * 渲染头部的闪电材质发光效果
     */
    private void renderHeadGlow(PoseStack poseStack, MultiBufferSource bufferSource,
                                 ModelPart headPart, float intensity, float ageInTicks, float partialTicks) {
        // The matching pop at the end keeps the head transform and spin local to this glow.
        poseStack.pushPose();
        
        // 移动到头部并偏移
        headPart.translateAndRotate(poseStack);
        // Uses the same head offset as drawLightningBeam, so this cluster sits where both beams
        // start.
        poseStack.translate(0.0, -0.7, -0.1);
        
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());
        
        // 头部闪电效果颜色
        float r = 0.6f * intensity;
        float g = 0.85f * intensity;
        float b = 1.0f * intensity;
        float alpha = 0.9f * intensity;
        
        // 头部电光球体尺寸
        float size = 0.05f * intensity;
        
        // 旋转效果
        float rotation = ageInTicks * 15.0f;
        // Spins 15 degrees per tick about Y, 10.5 about X and 7.5 about Z, faster than the hand
        // glows.
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.mulPose(Axis.XP.rotationDegrees(rotation * 0.7f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotation * 0.5f));
        
        // 中心核心
        renderGlowBox(poseStack, consumer, size, r, g, b, alpha, 0xF00000);
        
        // 多层外围扩散光晕
        for (int i = 1; i <= 6; i++) {
            // Six layers each add 60% of the core size, giving half-extents from 1.6 to 4.6 times
            // size, which is 0.08 up to 0.23 at intensity 1.
            float expansion = i * size * 0.6f;
            // Alpha is 0.7/i times intensity: 0.7, 0.35, and down to about 0.117 for the sixth
            // layer.
            float bloomAlpha = (0.7f / i) * intensity;
            renderGlowBox(poseStack, consumer, size + expansion, r, g, b, bloomAlpha, 0xF00000);
        }
        
        poseStack.popPose();
    }

    /**
     * Emits one box vertex, with its position transformed by the pose matrix and the given colour
     * and light. UV and overlay are fixed at zero, so every face samples one texture coordinate.
     */
    private static void addVertex(VertexConsumer consumer,
                                   Matrix4f pose,
                                   Matrix3f normal,
                                   float x, float y, float z,
                                   float r, float g, float b, float alpha,
                                   int light) {
        consumer.addVertex(pose, x, y, z)
            .setColor(r, g, b, alpha)
            .setUv(0.0f, 0.0f)
            .setOverlay(0)
            .setLight(light)
            .setNormal(0.0f, 0.0f, 1.0f);
    }
}
