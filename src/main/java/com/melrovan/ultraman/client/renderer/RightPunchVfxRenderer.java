/*
 * Draws a right-punch effect model over a player by passing one shared VirtualBetaCapsule through
 * GeckoLib's object renderer. renderVfxOnPlayer puts the player into RightPunchVfxModel's static
 * slot and keeps the player's HumanoidModel, then calls render. render runs preRender, which
 * triggers and advances the animation under a per-player instance id and then copies the right-arm
 * pose onto the "right_arm" bone. It then runs actuallyRender, which flips and offsets the pose
 * and draws the bones. preRender, actuallyRender and getInstanceId all read the static player
 * slot, so it is set before render and cleared afterwards, in both the normal and the exception
 * path.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.model.RightPunchVfxModel;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.item.VirtualBetaCapsule;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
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
 * 右勾拳特效渲染器
 * 使用假实体渲染特效模型，并匹配玩家模型部位
 */
public class RightPunchVfxRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {
    
    // 单例假实体
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE;
    
    // 当前玩家模型引用（用于部位匹配）
    private HumanoidModel<?> currentPlayerModel;
    
    // Y轴修正偏移量：GeckoLib模型原点在脚底，Minecraft玩家实体原点在跨中
    // 玩家模型高度约3.2个单位，所以需要向下偏移1.5（取中值使其头部处于合理位置）
    private static final float VFX_Y_OFFSET = -1.5f;
    
    public RightPunchVfxRenderer() {
        super(new RightPunchVfxModel());
    }
    
    public void renderVfxOnPlayer(AbstractClientPlayer player, PoseStack poseStack, 
                                   MultiBufferSource bufferSource, int packedLight, 
                                   float partialTick, HumanoidModel<?> playerModel) {
        try {
            // 获取或创建假实体
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                // The capsule is looked up from the item registry once and then reused for every
                // player and by every instance of this renderer; the cast requires the registered
                // item to be a VirtualBetaCapsule.
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
            }
            
            // 设置当前渲染玩家（供模型获取动画驱动数据）
            RightPunchVfxModel.setCurrentRenderingPlayer(player);
            
            // 保存玩家模型引用
            this.currentPlayerModel = playerModel;
            
            // 获取正确的纹理资源和RenderType
            ResourceLocation textureResource = ((RightPunchVfxModel) this.model).getTextureResource(VIRTUAL_CAPSULE_INSTANCE);
            // A translucent, non-emissive type is used, so the effect is shaded by the packedLight
            // the caller passes in.
            RenderType renderType = RenderType.entityTranslucent(textureResource);
            
            // 调用父类render方法
            // VFX使用玩家的光照
            render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, renderType, null, packedLight, partialTick);
            
            // 恢复
            RightPunchVfxModel.setCurrentRenderingPlayer(null);
            
        } catch (Exception e) {
            // The exception is logged rather than rethrown, and the player slot is cleared so a
            // later render does not read a stale player.
            UltramanMod.LOGGER.error("Right Punch VFX Render Error: ", e);
            RightPunchVfxModel.setCurrentRenderingPlayer(null);
        }
    }
    
    @Override
    public void preRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
                          @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // Snapshots the pose before any scaling is applied to it.
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());
        
        // 在preRender阶段触发并处理动画
        Player player = RightPunchVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            // Keying the animation by player gives each player its own animation state on the
            // single shared capsule.
            long instanceId = getInstanceId(animatable);
            
            // 创建动画状态
            AnimationState<VirtualBetaCapsule> animationState = new AnimationState<>(
                animatable, 0, 0, partialTick, false);
            // Exposes the player to the animation controllers through the ENTITY data ticket.
            animationState.setData(DataTickets.ENTITY, player);
            
            // 触发动画
            animatable.triggerAnim(player, instanceId, "main_controller", "right_punch_vfx");
            
            // 运行动画
            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }
        
        // Bone matching runs after scaling, so the copied arm pose replaces whatever the animation
        // just set on that bone.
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
        Player player = RightPunchVfxModel.getCurrentRenderingPlayer();
        // The first-person shift is only considered while a player is published, that is, inside
        // renderVfxOnPlayer.
        if (player != null) {
            Minecraft mc = Minecraft.getInstance();
            boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();
            // The local player is identified by comparing entity ids.
            boolean isThisPlayer = mc.player != null && mc.player.getId() == player.getId();
            if (isFirstPerson && isThisPlayer) {
                // This is applied after the flip and the Y offset, so the -0.5 is measured in the
                // flipped space.
                poseStack.translate(0.0F, 0.0F, -0.5F);
            }
        }
        
        poseStack.translate(0.0F, 0.01F, 0.0F); // 微小偏移防Z-fighting
        
        // 更新渲染矩阵
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());
        
        // 从顶级骨骼开始递归渲染
        for (GeoBone group : model.topLevelBones()) {
            // Each top-level bone is drawn with the caller's packedLight.
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, buffer,
                    isReRender, partialTick, packedLight, packedOverlay, colour);
        }
        
        // 弹栈
        poseStack.popPose();
    }
    
    /**
     * 设置骨骼匹配
     * 将右勾拳特效模型的骨骼位置与玩家模型对齐
     */
    private void setupBoneMatching(BakedGeoModel model) {
        // The model is null until renderVfxOnPlayer has run once, and then no bones are changed.
        if (currentPlayerModel == null) {
            return;
        }
        
        // 匹配右臂位置
        matchPlayerModelPart(model, currentPlayerModel.rightArm, "right_arm");
    }
    
    /**
     * 将玩家模型的某个部位位置同步到假实体的对应骨骼
     */
    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName) {
        // If the model has no bone with this name, nothing is changed.
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();
            
            // 同步位置和旋转
            float armXCalc = part.x * 1;
            
            // For example, a part at x = -5 gives a bone X of 0.
            armXCalc += 5.0f;
            
            bone.setPosX(armXCalc);
            // Y is negated and raised by 2, so a part at y = 2 gives a bone Y of 0.
            bone.setPosY(-part.y + 2.0f);
            bone.setPosZ(part.z + 0.0f);
            // X and Y rotations are negated while Z is copied unchanged.
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }
    
    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        // 使用玩家ID确保唯一性
        Player player = RightPunchVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            // For example, player id 42 gives 42101. Different players get different ids as long
            // as the added offset stays below 1000.
            return player.getId() * 1000L + 101L;
        }
        // Falls back to the capsule's hash when no player is published.
        return animatable.hashCode();
    }
}
