/*
 * Draws a glowing GeckoLib effect model on a player, anchored to the player's left arm, with a
 * shared virtual capsule item as the animatable. renderVfxOnPlayer puts the player into a static
 * slot on the model class and keeps the HumanoidModel in this renderer, then calls GeckoLib's
 * render, which runs preRender and then actuallyRender. Those two methods and getInstanceId read
 * the player from that slot. preRender starts the effect animation when a one-shot trigger is
 * consumed, advances it, then copies the left arm's pose and bend onto named bones. The slot is
 * set before render and cleared after it, even on an exception.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.BetaCapsuleAnimationManager;
import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.MebiusTransformerVfxModel;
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

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * 梦比优斯变身器特效渲染器
 */
public class MebiusTransformerVfxRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {
    
    /**
     * Fetched from the item registry on first use and then reused; being static, it is shared by
     * every instance of this renderer.
     */
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE;
    /**
     * Set on each renderVfxOnPlayer call and read by that call's preRender; it is not cleared
     * afterwards, so it holds the last model passed in.
     */
    private HumanoidModel<?> currentPlayerModel;
    
    // VFX 模型Y轴偏移
    private static final float VFX_Y_OFFSET = -1.5F;
    
    public MebiusTransformerVfxRenderer() {
        super(new MebiusTransformerVfxModel());
    }
    
    /**
     * 渲染 VFX 到玩家身上
     */
    public void renderVfxOnPlayer(AbstractClientPlayer player, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, float partialTick,
            HumanoidModel<?> playerModel) {
        // The player must be stored before render, because getInstanceId, preRender and
        // actuallyRender look it up through the model class rather than receiving it as a
        // parameter.
        try {
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
            }

            MebiusTransformerVfxModel.setCurrentRenderingPlayer(player);
            this.currentPlayerModel = playerModel;

            ResourceLocation textureResource = ((MebiusTransformerVfxModel) this.model).getTextureResource(VIRTUAL_CAPSULE_INSTANCE);
            RenderType renderType = UltramanRenderTypes.ultraGlowAdditive(textureResource);
            // 0x00F000F0 packs block light and sky light at 15 each, so the effect is lit at full
            // brightness whatever the surrounding light.
            int maxLight = 0x00F000F0;

            this.render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, renderType,
                null, maxLight, partialTick);

            // Clearing the slot sends later getInstanceId calls to the item-hash fallback and
            // stops actuallyRender from applying a player's first-person offset.
            MebiusTransformerVfxModel.setCurrentRenderingPlayer(null);

        } catch (Exception e) {
            UltramanMod.LOGGER.error("Mebius Transformer VFX Render Error: ", e);
            MebiusTransformerVfxModel.setCurrentRenderingPlayer(null);
        }
    }
    
    @Override
    public void preRender(PoseStack poseStack, VirtualBetaCapsule animatable,
            BakedGeoModel model, @Nullable MultiBufferSource bufferSource,
            @Nullable VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, int colour) {

        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());

        Player player = MebiusTransformerVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            long instanceId = getInstanceId(animatable);
            AnimatableManager<GeoAnimatable> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);

            // The effect starts only when this call returns true. Resetting the controller first
            // lets the triggered animation restart from its first frame even if an earlier run is
            // still playing.
            if (BetaCapsuleAnimationManager.consumeMebiusTransformerVfxTrigger(player)) {
                AnimationController<GeoAnimatable> ctrl = manager.getAnimationControllers().get("main_controller");
                if (ctrl != null) {
                    ctrl.forceAnimationReset();
                }
                manager.tryTriggerAnimation("main_controller", "mebius_transformer_vfx");
            }

            // Limb swing values are zero and isMoving is false; the player is attached as ENTITY
            // data so model code can read it while animating.
            AnimationState<VirtualBetaCapsule> animationState = new AnimationState<>(animatable, 0, 0, partialTick, false);
            animationState.setData(DataTickets.ENTITY, player);
            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }

        scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable,
            model, isReRender, partialTick, packedLight, packedOverlay);

        // Runs after handleAnimations, so the player-derived positions and rotations overwrite
        // what the animation set on the matched bones; in the reverse order the animation would
        // win.
        setupBoneMatching(model);
    }
    
    @Override
    public void actuallyRender(PoseStack poseStack, VirtualBetaCapsule animatable,
            BakedGeoModel model, @Nullable RenderType renderType,
            MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
            boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        
        poseStack.pushPose();
        
        // Scaling X and Y by -1 turns the model 180 degrees about Z. Every later translation is in
        // this flipped frame, so the -1.5 Y offset raises the model 1.5 units in the parent frame
        // and the 0.01 lift below lowers it by 0.01.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        
        poseStack.translate(0.0F, VFX_Y_OFFSET, 0.0F);
        
        Player player = MebiusTransformerVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            Minecraft mc = Minecraft.getInstance();
            // The extra -0.5 Z shift is applied only in first person and only when the drawn
            // player is the local player, matched by entity id.
            boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();
            boolean isThisPlayer = mc.player != null && mc.player.getId() == player.getId();
            
            if (isFirstPerson && isThisPlayer) {
                poseStack.translate(0.0F, 0.0F, -0.5F);
            }
        }
        
        poseStack.translate(0.0F, 0.01F, 0.0F);
        
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());

        int maxLight = 0x00F000F0;

        for (GeoBone group : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, group, renderType, bufferSource,
                buffer, isReRender, partialTick, maxLight, packedOverlay, colour);
        }

        poseStack.popPose();
    }
    
    /**
     * 设置骨骼层级匹配
     * 左手骨骼及其弯曲骨骼
     */
    private void setupBoneMatching(BakedGeoModel model) {
        if (this.currentPlayerModel == null) return;
        
        // 匹配左手
        matchPlayerModelPart(model, this.currentPlayerModel.leftArm, "left_arm");
        matchBendBone(model, this.currentPlayerModel.leftArm, "left_arm_bend");
    }
    
    /**
     * 匹配玩家模型部件到GeoBone
     */
    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName) {
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();
            
            // 位置同步
            float armXCalc = part.x * 1.0F;
            armXCalc += -5.0F; // 左侧偏移5像素
            bone.setPosX(armXCalc);
            // With the -5 X shift and +2 Y shift, an arm at x 5, y 2, z 0 gives the bone position
            // (0, 0, 0).
            bone.setPosY(-part.y + 2.0F);
            bone.setPosZ(part.z + 0.0F);
            
            // 旋转同步
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }
    
    /**
     * 匹配玩家层 bend 骨骼 (BendyLib 的弯曲效果)
     */
    private void matchBendBone(BakedGeoModel model, ModelPart part, String bendBoneName) {
        Optional<GeoBone> optionalBendBone = model.getBone(bendBoneName);
        if (optionalBendBone.isEmpty()) return;
        
        GeoBone bendBone = optionalBendBone.get();
        
        // 尝试获取 bend 参数
        Object bendParamsObj = BendyLibAccessor.getBendParams(part);
        // A null result means no bend for this part; zeroing all three rotations clears any bend
        // left on the bone by an earlier call.
        if (bendParamsObj == null) {
            // 玩家身上没有弯曲，重置参数
            bendBone.setRotX(0.0F);
            bendBone.setRotY(0.0F);
            bendBone.setRotZ(0.0F);
            return;
        }
        
        // 提取bend 参数
        BendyLibAccessor.BendParams bendParams = 
            (BendyLibAccessor.BendParams) bendParamsObj;
        
        float bendValue = bendParams.bendValue;
        float bendAxis = bendParams.bendAxis;
        
        // 将 bend 转换为欧拉角
        float bendX = bendValue * (float) Math.cos(bendAxis);
        float bendZ = bendValue * (float) Math.sin(bendAxis);
        
        // 应用到 bendBone
        bendBone.setRotX(-bendX);
        bendBone.setRotY(0.0F);
        bendBone.setRotZ(bendZ);
    }
    
    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        Player player = MebiusTransformerVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            // The cast to long comes before the multiply, so the product cannot overflow int. A
            // UUID hash of 5 gives 5,000,000 + 888,888 = 5,888,888, and a negative hash gives a
            // negative id.
            return ((long) player.getUUID().hashCode() * 1000000L) + 888888L;
        }
        return animatable.hashCode();
    }
}
