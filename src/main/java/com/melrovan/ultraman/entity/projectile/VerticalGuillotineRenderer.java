/*
 * Draws the guillotine as a curved, glowing, two-sided crescent made of quad strips, followed by
 * three larger, fainter bloom copies. It turns the pose to face the projectile's interpolated
 * velocity, applies fixed rotations and a tilt, and shrinks the model for owners who are
 * transformed but not full scale. Each blade is built by renderBlade from twenty arc segments plus
 * two tapered tips, and every vertex passes through addVertex with flat colour.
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
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class VerticalGuillotineRenderer extends EntityRenderer<VerticalGuillotineProjectile> {
    
    private static final ResourceLocation TEXTURE =
        UltramanMod.prefix("textures/beam/spacium_beam.png");
    
    private static float BLADE_LENGTH = 5.0F;
    private static float BLADE_WIDTH = 1.5F;
    private static float BLADE_THICKNESS = 0.15F;
    private static int BLOOM_LAYERS = 3;
    
    public VerticalGuillotineRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.3F;
    }
    
    @Override
    public void render(VerticalGuillotineProjectile entity, float entityYaw, float partialTicks,
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {

        poseStack.pushPose();
        

        // Size is read from the owner's current transformation data, not from the projectile, so
        // it follows the owner's present state.
        boolean isFullScale = false;
        if (entity.getOwner() instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed()) {
                isFullScale = data.isFullScale();
            }
        }
        
        double renderOffset = isFullScale ? 3.0 : 0.5;
        poseStack.translate(0, renderOffset, 0);
        
        // Linear blend from last tick's velocity to the current one by partialTicks, matching what
        // the projectile recorded before travelling.
        Vec3 motion = entity.deltaMovementOld.add(entity.getDeltaMovement().subtract(entity.deltaMovementOld).scale(partialTicks));
        // Skips orientation for near-zero motion, below about 0.032 blocks per tick, where atan2
        // would give an unstable heading.
        if (motion.lengthSqr() > 0.001) {
            // Heading from horizontal motion: motion (0, 0, 1) gives atan2 = 90 and yaw 0, while
            // motion (1, 0, 0) gives yaw 90.
            float yaw = -((float) (Mth.atan2(motion.z, motion.x) * (180 / Math.PI)) - 90);
            float pitch = (float) (Mth.atan2(motion.y, Math.sqrt(motion.x * motion.x + motion.z * motion.z)) * (180 / Math.PI));
            
            poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
            poseStack.mulPose(Axis.XP.rotationDegrees(-pitch));
        }
        
        // Fixed turns that lay the blade's long z axis and curve in the model frame, followed by a
        // 30-degree tilt.
        poseStack.mulPose(Axis.ZP.rotationDegrees(90));
        poseStack.mulPose(Axis.YP.rotationDegrees(-90));
        
        poseStack.mulPose(Axis.XP.rotationDegrees(30));
        
        if (entity.getOwner() instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed() && !data.isFullScale()) {
                float smallScale = 0.15F;
                poseStack.scale(smallScale, smallScale, smallScale);
            }
        }
        
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());
        
        renderBlade(poseStack, consumer,
                   BLADE_LENGTH, BLADE_WIDTH, BLADE_THICKNESS,
                   1.0F, 1.0F, 1.0F, 1.0F,
                   0x00F00000);
        
        // Bloom layers grow and fade: for i = 1, 2, 3, length grows by 0.3, 0.6, 0.9, width by
        // 0.2, 0.4, 0.6, and alpha drops to 0.6, 0.3, 0.2.
        for (int i = 1; i <= BLOOM_LAYERS; i++) {
            float lengthGrow = 0.3F * i;
            float widthGrow = 0.2F * i;
            float alpha = 0.6F / i;
            
            float r = 1.0F;
            float g = 1.0F  ;
            float b = 1.0F ;
            
            renderBlade(poseStack, consumer,
                       BLADE_LENGTH + lengthGrow, BLADE_WIDTH + widthGrow, BLADE_THICKNESS,
                       r, g, b, alpha,
                       0x00F00000);
        }
        
        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
    
    private void renderBlade(PoseStack poseStack, VertexConsumer consumer,
                            float length, float width, float thickness,
                            float r, float g, float b, float alpha,
                            int light) {
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();
        
        // Blade spans z from -length/2 to length/2, and its arc bulges by 0.6 of the width.
        float halfLength = length / 2.0F;
        float curveDepth = width * 0.6F;
        
        int segments = 20;
        for (int i = 0; i < segments; i++) {
            float t1 = (float) i / segments;
            float t2 = (float) (i + 1) / segments;
            
            float z1 = Mth.lerp(t1, -halfLength, halfLength);
            float z2 = Mth.lerp(t2, -halfLength, halfLength);
            
            // Parabolic offset that is 0 at t = 0 or 1 and curveDepth at t = 0.5; with width 1.5
            // the centre bulges 0.9.
            float curve1 = -curveDepth * (4.0F * (t1 - 0.5F) * (t1 - 0.5F) - 1.0F);
            float curve2 = -curveDepth * (4.0F * (t2 - 0.5F) * (t2 - 0.5F) - 1.0F);
            
            // Band edges sit 0.3 of the width on each side of the arc, so width 1.5 gives a strip
            // 0.9 across.
            float x1Out = curve1 + width * 0.3F;
            float x2Out = curve2 + width * 0.3F;
            float x1In = curve1 - width * 0.3F;
            float x2In = curve2 - width * 0.3F;
            
            addVertex(consumer, pose, normal, x1In, 0, z1, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1Out, 0, z1, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2Out, 0, z2, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2In, 0, z2, r, g, b, alpha, light);
            
            // The same quad emitted again in reverse winding so the strip stays visible from both
            // sides.
            addVertex(consumer, pose, normal, x2In, 0, z2, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x2Out, 0, z2, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1Out, 0, z1, r, g, b, alpha, light);
            addVertex(consumer, pose, normal, x1In, 0, z1, r, g, b, alpha, light);
        }
        
        float tipExtend = length * 0.1F;
        float centerX = 0.0F;
        
        // Tip quads repeat their first vertex, collapsing each into a triangle that juts length *
        // 0.1 beyond the end and fades to 0.3 of the alpha.
        addVertex(consumer, pose, normal, centerX + width * 0.3F, 0, -halfLength, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, centerX - width * 0.3F, 0, -halfLength, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, centerX, 0, -halfLength - tipExtend, r, g, b, alpha * 0.3F, light);
        addVertex(consumer, pose, normal, centerX + width * 0.3F, 0, -halfLength, r, g, b, alpha, light);
        
        addVertex(consumer, pose, normal, centerX + width * 0.3F, 0, halfLength, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, centerX, 0, halfLength + tipExtend, r, g, b, alpha * 0.3F, light);
        addVertex(consumer, pose, normal, centerX - width * 0.3F, 0, halfLength, r, g, b, alpha, light);
        addVertex(consumer, pose, normal, centerX + width * 0.3F, 0, halfLength, r, g, b, alpha, light);
    }
    
    private void addVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
                          float x, float y, float z,
                          float r, float g, float b, float alpha,
                          int light) {
        // Alpha is capped at 1, and the UV and normal are fixed, so the shape's look comes only
        // from vertex colour.
        consumer.addVertex(pose, x, y, z)
                .setColor(r, g, b, Math.min(1.0F, alpha))
                .setUv(0.0F, 0.0F)
                .setOverlay(0)
                .setLight(light)
                .setNormal(0.0F, 0.0F, 1.0F);
    }
    
    @Override
    public ResourceLocation getTextureLocation(VerticalGuillotineProjectile entity) {
        return TEXTURE;
    }
}
