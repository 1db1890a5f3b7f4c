/*
 * Draws the Seven eye slugger with its "head" bone moved to match the player's head, then adds one
 * additive glow pass chosen by the wearer's energy. renderEyeSlugger fetches the baked model for
 * the current form, copies the head pose onto it, renders the base pass and then the glow pass,
 * all inside one push/pop of the pose stack. The glow pass depends on the player published by
 * VirtualUltramanArmorModel and on that player's UltramanEnergyData. Unlike the effect renderers,
 * preRender here runs no animation and only scales the model.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.model.VirtualUltramanArmorModel;
import com.melrovan.ultraman.item.VirtualUltramanArmor;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * 赛文头镖渲染器
 * 头部骨骼与玩家模型对齐，并可按能量渲染单层炫光
 */
class SevenEyeSluggerRenderer extends GeoObjectRenderer<VirtualUltramanArmor> {

    public SevenEyeSluggerRenderer() {
        super(new SevenEyeSluggerModel());
    }
    
    /**
     * 渲染头镖，并将头部骨骼与玩家模型对齐
     */
    public void renderEyeSlugger(PoseStack poseStack, VirtualUltramanArmor animatable, MultiBufferSource bufferSource, 
                                   RenderType renderType, int packedLight, float partialTick, HumanoidModel<?> playerModel) {
        poseStack.pushPose();
        try {
            // 获取烘焙模型并匹配骨骼
            BakedGeoModel model = this.model.getBakedModel(this.model.getModelResource(animatable));
            setupBoneMatching(model, playerModel);
            
            // 调用父类的render方法
            render(poseStack, animatable, bufferSource, renderType, null, packedLight, partialTick);
            // The glow passes reuse the same pose stack and the bone positions set above.
            renderEyeSluggerGlowLayers(poseStack, animatable, bufferSource, partialTick);
        } finally {
            // The pop happens in finally, so the caller's pose stack stays balanced even if
            // rendering throws.
            poseStack.popPose();
        }
    }
    
    /**
     * 渲染头镖炫光层
     * 只使用单层高亮光纹理
     */
    private void renderEyeSluggerGlowLayers(PoseStack poseStack, VirtualUltramanArmor animatable,
                                             MultiBufferSource bufferSource, float partialTick) {
        Player player = VirtualUltramanArmorModel.getCurrentRenderingPlayer();
        // Without a published player there is no energy data, so no glow is drawn.
        if (player == null) return;
        
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        // Glow is drawn only while the player is transformed.
        if (energyData == null || !energyData.isTransformed()) return;
        
        String ultramanType = energyData.getUltramanType();
        // The type only has to contain "seven", so every type name that includes it qualifies.
        if (ultramanType == null || !ultramanType.contains("seven")) return;
        
        float currentEnergy = energyData.getCurrentEnergy();
        // 炫光亮度值
        int fullBright = LightTexture.FULL_BRIGHT; // 最大亮度
        
        // 炫光参数
        final boolean enableColortimerGlow = true;  // 启用蓝色能量条高亮
        final boolean enableRedGlow = true;         // 启用能量低时的红色闪烁
        final float energyThreshold = 1200f;       // 红灯闪烁阈值
        
        // The blue pass covers 1201 to 3600 inclusive, the red pass covers 1 to 1200, and energy
        // above 3600 or below 1 draws nothing.
        if (currentEnergy >= 1201 && currentEnergy <= 3600 && enableColortimerGlow) {
            // 能量条高亮状态
            // 蓝色炫光层 - 使用自定义 RenderType 支持叠加混合
            ResourceLocation colortimerTexture = getGlowTextureForEyeSlugger("colortimer");
            if (colortimerTexture != null) {
                // The additive type is drawn at full brightness on top of the base pass.
                RenderType colortimerGlowType = UltramanRenderTypes.ultraGlowAdditive(colortimerTexture);
                render(poseStack, animatable, bufferSource, colortimerGlowType, null, fullBright, partialTick);
            }
        } else if (currentEnergy >= 1 && currentEnergy <= energyThreshold && enableRedGlow) {
            // 能量低：红色闪烁状态
            // 红色炫光层 - 使用自定义 RenderType 支持叠加混合
            ResourceLocation redTexture = getGlowTextureForEyeSlugger("red");
            if (redTexture != null) {
                // The blink is derived from the player's tick count, so every renderer shows the
                // same phase for a given player.
                int currentTick = player.tickCount;
                int blinkInterval = getBlinkInterval(currentEnergy);
                // For example, energy 500 gives an interval of 8, so ticks 0 to 7 are on, 8 to 15
                // are off, and so on.
                boolean redBlinkOn = (currentTick / blinkInterval) % 2 == 0;
                
                if (redBlinkOn) {
                    RenderType redGlowType = UltramanRenderTypes.ultraGlowAdditive(redTexture);
                    render(poseStack, animatable, bufferSource, redGlowType, null, fullBright, partialTick);
                }
            }
        }
        // 能量停止或其他状态不渲染炫光
    }
    
    /**
     * 获取炫光纹理
     */
    private ResourceLocation getGlowTextureForEyeSlugger(String type) {
        // For example, type "red" resolves to
        // textures/glow/ultraman_seven/normal/ultraman_seven_red.png, under the normal folder even
        // in the X form.
        return UltramanMod.prefix("textures/glow/ultraman_seven/normal/ultraman_seven_" + type + ".png");
    }
    
    /**
     * 获取红灯闪烁间隔
     */
    private int getBlinkInterval(float energy) {
        // Lower energy gives a shorter interval and a faster blink; boundaries are exclusive, so
        // energy exactly 600 gets 8 and 150 or less gets 2.
        if (energy > 600) return 10;
        if (energy > 450) return 8;
        if (energy > 300) return 6;
        if (energy > 150) return 4;
        return 2;
    }
    
    /**
     * 设置骨骼匹配
     */
    private void setupBoneMatching(BakedGeoModel model, HumanoidModel<?> playerModel) {
        // With no player model, the head bone keeps whatever pose it already has.
        if (playerModel == null) {
            return;
        }
        
        // 将头部骨骼的位置和旋转与玩家头部同步
        Optional<GeoBone> optionalBone = model.getBone("head");
        if (optionalBone.isPresent()) {
            GeoBone bone =optionalBone.get();
            ModelPart part = playerModel.head;

            // Position is copied with Y negated, and X and Y rotations are negated while Z is
            // kept.
            bone.setPosX(part.x * 1);
            bone.setPosY(-part.y + 0.0f);
            bone.setPosZ(part.z + 0.0f);
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);

        }
        
    }
    
    @Override
    public void preRender(PoseStack poseStack, VirtualUltramanArmor animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {
        // No animation is run here, so bone poses come only from setupBoneMatching and the baked
        // defaults.
        this.objectRenderTranslations = new org.joml.Matrix4f(poseStack.last().pose());
        
        // 应用GeoModel的scaleModelForRender
        this.scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model,
                isReRender, partialTick, packedLight, packedOverlay);
    }
    
    @Override
    public void actuallyRender(PoseStack poseStack, VirtualUltramanArmor animatable, BakedGeoModel model,
                               RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                               boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();

        // Uses the same flip, -1.5 Y offset and 0.01 nudge as the effect renderers, but without
        // their first-person shift.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.5f, 0.0F);
        poseStack.translate(0.0F, 0.01F, 0.0F);


        // Records the final pose after flipping and offsetting.
        this.modelRenderTranslations = new org.joml.Matrix4f(poseStack.last().pose());


        // 递归渲染所有骨骼
        for (GeoBone group : model.topLevelBones()) {
            // Bones are drawn with the light passed to render, which is FULL_BRIGHT for the glow
            // passes.
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, buffer,
                    isReRender, partialTick, packedLight, packedOverlay, colour);
        }

        poseStack.popPose();
    }
    
    @Override
    public long getInstanceId(VirtualUltramanArmor animatable) {
        // 使用hashCode加1作为实例ID
        return animatable.hashCode() + 1;
    }
}
