/*
 * Draws a crystal-strike effect model over a player's body by passing one shared
 * VirtualBetaCapsule through GeckoLib's object renderer at full brightness. renderVfxOnPlayer puts
 * the player into RunboldtVfxModel's static slot and keeps the player's HumanoidModel, then calls
 * render. preRender advances the animation controllers under the instance id from KeyInputHandler
 * and copies the body pose onto the "body" bone. actuallyRender then flips and offsets the pose
 * and draws the bones. The static player slot is cleared after render in both the normal and the
 * exception path, because preRender, actuallyRender and getInstanceId read it.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.input.KeyInputHandler;
import com.melrovan.ultraman.client.model.RunboldtVfxModel;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.item.VirtualBetaCapsule;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * 贝塔冰托水晶劈特效渲染器
 * 使用假实体渲染特效模型，并以玩家身体为基准对齐
 */
public class RunboldtVfxRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {
    
    // 单例假实体
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE;
    
    // 当前玩家模型引用（用于部位匹配）
    private HumanoidModel<?> currentPlayerModel;
    
    // Y轴修正偏移量：GeckoLib模型原点在脚底，Minecraft玩家实体原点在跨中
    // 玩家模型高度约3.2个单位，所以需要向下偏移1.5（取中值使其头部处于合理位置）
    private static final float VFX_Y_OFFSET = -1.5f;
    
    public RunboldtVfxRenderer() {
        super(new RunboldtVfxModel());
    }
    
    public void renderVfxOnPlayer(AbstractClientPlayer player, PoseStack poseStack, 
                                   MultiBufferSource bufferSource, int packedLight, 
                                   float partialTick, HumanoidModel<?> playerModel) {
        try {
            // 获取或创建假实体
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                // The capsule is fetched from the item registry once and then shared across
                // players and renderer instances; the registered item must be a VirtualBetaCapsule
                // for the cast to succeed.
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
            }
            
            // 设置当前渲染玩家（供模型获取动画驱动数据）
            RunboldtVfxModel.setCurrentRenderingPlayer(player);
            
            // 保存玩家模型引用
            this.currentPlayerModel = playerModel;
            
            // 获取正确的纹理资源和RenderType
            ResourceLocation textureResource = ((RunboldtVfxModel) this.model).getTextureResource(VIRTUAL_CAPSULE_INSTANCE);
            // An emissive translucent type is used, so the effect glows regardless of world light.
            RenderType renderType = RenderType.entityTranslucentEmissive(textureResource);
            
            // 调用父类render方法
            // VFX使用最大亮度光照
            int maxLight = LightTexture.FULL_BRIGHT;
            // The caller's packedLight is ignored in favour of maximum block and sky
            // light.
            render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, renderType, null, maxLight, partialTick);
            
            // 恢复
            RunboldtVfxModel.setCurrentRenderingPlayer(null);
            
        } catch (Exception e) {
            // The exception is logged instead of propagated, and the slot is reset so no stale
            // player leaks into the next frame.
            UltramanMod.LOGGER.error("Runboldt VFX Render Error: ", e);
            RunboldtVfxModel.setCurrentRenderingPlayer(null);
        }
    }
    
    @Override
    public void preRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
                          @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // Captures the incoming pose before scaling is applied.
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());
        
        // 使用AnimationState运行动画
        Player player = RunboldtVfxModel.getCurrentRenderingPlayer();
        // No animation is triggered here; handleAnimations only advances controllers, so whatever
        // starts the animation has to use the same instance id returned by getInstanceId.
        if (player != null) {
            // 创建动画状态
            AnimationState<VirtualBetaCapsule> animationState = new AnimationState<>(
                animatable, 0, 0, partialTick, false);
            
            // 获取实例ID并设置实体数据
            long instanceId = getInstanceId(animatable);
            // Lets the animation controllers read the player through the ENTITY data ticket.
            animationState.setData(DataTickets.ENTITY, player);
            
            // 通过model调用handleAnimations来运行动画
            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }
        
        // Scaling comes before bone matching, and the body pose written afterwards replaces the
        // animated values on that bone.
        this.scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model,
                isReRender, partialTick, packedLight, packedOverlay);
        
        // 设置骨骼匹配（在动画后覆盖位置）
        setupBoneMatching(model);
    }
    
    @Override
    public void actuallyRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
                               @Nullable RenderType renderType, MultiBufferSource bufferSource,
                               @Nullable VertexConsumer buffer, boolean isReRender, float partialTick,
                               int packedLight, int packedOverlay, int colour) {
        // 推栈
        poseStack.pushPose();
        
        // 翻转修正 - 在翻转后设置位置
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        
        // 在翻转后设置合适的位置和缩放
        // 由于GeckoLib模型原点在脚底，需要向下偏移以匹配玩家中心位置
        poseStack.translate(0.0F, VFX_Y_OFFSET, 0.0F);
        
        // 第一人称视角下，仅对当前渲染的玩家自己应用额外后移，避免看到自己的模型
        Player player = RunboldtVfxModel.getCurrentRenderingPlayer();
        // The shift is only considered while a player is published by renderVfxOnPlayer.
        if (player != null) {
            Minecraft mc = Minecraft.getInstance();
            boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();
            // The camera's own player is detected by matching entity ids.
            boolean isThisPlayer = mc.player != null && mc.player.getId() == player.getId();
            if (isFirstPerson && isThisPlayer) {
                // This happens after the flip and the Y offset, so the -0.5 Z is measured in
                // flipped space.
                poseStack.translate(0.0F, 0.0F, -0.5F);
            }
        }
        
        // The same 0.01 nudge is used in the right-punch renderer.
        poseStack.translate(0.0F, 0.01F, 0.0F); // 微小偏移防Z-fighting
        
        // 更新渲染矩阵
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());
        
        // 从顶级骨骼开始递归渲染
        // VFX使用最大亮度光照
        int maxLight = LightTexture.FULL_BRIGHT;
        // FULL_BRIGHT is passed again here, so the bones are drawn at full light whatever light
        // render forwarded.
        for (GeoBone group : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, buffer,
                    isReRender, partialTick, maxLight, packedOverlay, colour);
        }
        
        // 弹栈
        poseStack.popPose();
    }
    
    /**
     * 设置骨骼匹配
     * 将贝塔冰托水晶劈特效模型的骨骼位置与玩家模型对齐
     */
    private void setupBoneMatching(BakedGeoModel model) {
        // Before renderVfxOnPlayer has stored a model this is null, and the bones keep their
        // animated pose.
        if (currentPlayerModel == null) {
            return;
        }
        
        // 将vfx的body模型匹配玩家的身体模型
        matchPlayerModelPart(model, currentPlayerModel.body, "body");
    }
    
    /**
     * 将玩家模型的某个部位位置同步到假实体的对应骨骼
     */
    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName) {
        // A model without a "body" bone is left unchanged.
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();
            
            // 同步位置和旋转
            bone.setPosX(part.x * 0.75f);
            // For example, a body at (x 0, y 0, z 0) gives a bone at (0, 0, 0.75).
            bone.setPosY(-part.y + 0.0f);
            bone.setPosZ(part.z + 0.75f);
            // X and Y rotations are negated and Z is copied unchanged.
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }
    
    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        // 使用玩家ID确保唯一性，与KeyInputHandler中的实例ID一致
        Player player = RunboldtVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            // The id comes from KeyInputHandler, so the state advanced here is the same state that
            // is addressed under that id there.
            return KeyInputHandler.getRunboldtVfxInstanceId(player);
        }
        // Without a published player, the capsule's hash is used instead.
        return animatable.hashCode();
    }
}
