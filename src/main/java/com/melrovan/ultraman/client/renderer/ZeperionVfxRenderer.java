/*
 * Draws a GeckoLib-animated effect model around a player, using one shared capsule item as the
 * animatable. renderVfxOnPlayer puts the player into ZeperionVfxModel's static current-player slot
 * and then calls render, which runs preRender and actuallyRender. Both of those methods read that
 * slot, and getInstanceId uses it to keep animation state separate for each player. preRender
 * drives the animations with the player as entity data, scales the model, and then copies the
 * player model's torso pose onto the body bone. actuallyRender flips and offsets the stack and
 * draws the top-level bones at full brightness; the slot is cleared afterwards, including when an
 * exception is caught.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.model.ZeperionVfxModel;
import com.melrovan.ultraman.client.render.BeamExtensionState;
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
 * Zeperion 特效渲染器（通过 GeckoLib 动画模型渲染）
 *
 * 注意事项：
 * - 渲染使用共享的 VIRTUAL_BETA_CAPSULE 物品实例
 * - 必须在 render() 之前设置 ZeperionVfxModel 的当前渲染玩家
 * - 为避免多个玩家共用同一动画状态，getInstanceId 为每个玩家返回 BeamExtensionState 分配的实例 ID
 * - body 骨骼通过 setupBoneMatching() 与玩家模型的躯干同步
 */
public class ZeperionVfxRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {

    /**
     * Shared animatable for every draw. It is filled on the first renderVfxOnPlayer call from the
     * registered item, and being static it is the same object across all renderer instances.
     */
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE;

    /** 当前正在渲染的玩家模型（用于骨骼绑定） */
    private HumanoidModel<?> currentPlayerModel;

    /**
     * 特效中心的 Y 轴偏移量
     */
    private static final float VFX_Y_OFFSET = -1.5f;

    public ZeperionVfxRenderer() {
        super(new ZeperionVfxModel());
    }

    /**
     * 在玩家位置渲染特效
     *
     * @param player       目标玩家
     * @param poseStack    矩阵栈
     * @param bufferSource 缓冲源
     * @param packedLight  光照值
     * @param partialTick  部分 tick
     * @param playerModel  玩家模型（用于骨骼绑定）
     */
    public void renderVfxOnPlayer(
            AbstractClientPlayer player,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            float partialTick,
            HumanoidModel<?> playerModel
    ) {
        try {
            // The item registry is only read once, when the first effect is drawn; after that the
            // cached instance is reused.
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
            }

            // 设置当前渲染的玩家
            ZeperionVfxModel.setCurrentRenderingPlayer(player);
            // 保存玩家模型用于骨骼绑定
            this.currentPlayerModel = playerModel;

            // The model chooses the texture from the shared capsule, and the cast is needed to
            // reach ZeperionVfxModel's method through the generically typed model field.
            ResourceLocation textureLocation = ((ZeperionVfxModel) this.model).getTextureResource(VIRTUAL_CAPSULE_INSTANCE);
            RenderType renderType = RenderType.entityTranslucentEmissive(textureLocation);
            // 全亮度，传入的光照值不使用
            int packedLightFixed = LightTexture.FULL_BRIGHT;

            // This is the same full-bright value actuallyRender uses, so the
            // packedLight argument never reaches the model. The buffer is passed as null.
            render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, renderType, null, packedLightFixed, partialTick);

            // 渲染完成后清除当前玩家引用
            ZeperionVfxModel.setCurrentRenderingPlayer(null);
        } catch (Exception e) {
            // The exception is logged and not rethrown, so it never reaches the caller, and the
            // player slot is still cleared below.
            UltramanMod.LOGGER.error("Zeperion VFX Render Error: ", e);
            // 确保清除
            ZeperionVfxModel.setCurrentRenderingPlayer(null);
        }
    }

    /**
     * 重写 preRender：记录 objectRenderTranslations、以当前渲染玩家驱动动画，并进行骨骼绑定
     */
    @Override
    public void preRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model, @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // The pose is copied before scaling, so objectRenderTranslations holds the transform the
        // effect was asked to draw at.
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());

        // 以当前渲染的玩家作为动画数据
        Player player = ZeperionVfxModel.getCurrentRenderingPlayer();
        // With no current player, no animations are processed for this draw, though scaling and
        // bone matching still run.
        if (player != null) {
            // 构建 AnimationState
            AnimationState<VirtualBetaCapsule> animationState = new AnimationState<>(
                    animatable, 0, 0, partialTick, false
            );
            // Limb swing values are fixed at 0 and isMoving at false. The player is attached as
            // ENTITY data so animation code can read it, and the per-player instanceId stops
            // players from sharing one timeline on the single capsule.
            long instanceId = this.getInstanceId(animatable);
            animationState.setData(DataTickets.ENTITY, player);

            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }

        // 缩放模型
        this.scaleModelForRender(scaleWidth, scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);

        // 然后设置骨骼绑定
        setupBoneMatching(model);
    }

    /**
     * 重写 actuallyRender：应用偏移后手动渲染所有顶层骨骼
     */
    @Override
    public void actuallyRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model, @Nullable RenderType renderType, MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // The push here and the pop at the end bracket every transform below, so the caller's
        // stack is unchanged afterwards.
        poseStack.pushPose();

        // 1. 翻转坐标系
        poseStack.scale(-1, -1, 1);

        // 2. 特效中心偏移
        boolean isFirstPerson = false;
        // The Z shift applies only when the camera is first-person and the drawn player has the
        // same entity id as the local player; other players are not shifted.
        Player currentPlayer = ZeperionVfxModel.getCurrentRenderingPlayer();
        if (currentPlayer != null) {
            Minecraft minecraft = Minecraft.getInstance();
            isFirstPerson = minecraft.options.getCameraType().isFirstPerson();
            boolean playerMatch = minecraft.player != null && minecraft.player.getId() == currentPlayer.getId();
            if (isFirstPerson && playerMatch) {
                // 第一人称下渲染本地玩家：额外沿 Z 轴平移 -0.5
                poseStack.translate(0, 0, -0.5f);
            }
        }
        // Translations after the flip happen in flipped space. This -1.5 plus the 0.01 below gives
        // -1.49 along the flipped Y, which is +1.49 along the caller's Y, while Z is not flipped.
        poseStack.translate(0, VFX_Y_OFFSET, 0);

        // 3. 额外的 Y 轴微调
        float rawYOffset = 0.01f;
        poseStack.translate(0, rawYOffset, 0);

        // 4. 记录 modelRenderTranslations
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());

        // 5. 以全亮度手动渲染所有顶层骨骼
        int packedLightFixed = LightTexture.FULL_BRIGHT;
        // renderRecursively draws each top-level bone and its children using the fixed full-bright
        // light instead of the packedLight argument.
        for (GeoBone group : model.topLevelBones()) {
            this.renderRecursively(poseStack, animatable, group,
                    renderType, bufferSource, buffer,
                    isReRender, partialTick,
                    packedLightFixed, packedOverlay, colour);
        }

        poseStack.popPose();
    }

    /**
     * 设置骨骼绑定：将 body 骨骼与玩家模型躯干同步
     */
    private void setupBoneMatching(BakedGeoModel model) {
        // With no player model, the bones are left as the animation set them. Otherwise this runs
        // after handleAnimations, so the body bone ends up holding the torso values.
        if (this.currentPlayerModel == null) {
            return;
        }
        matchPlayerModelPart(model, this.currentPlayerModel.body, "body");
    }

    /**
     * 将模型骨骼与玩家模型部件同步，实现身体跟随
     */
    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName) {
        // If the model has no bone named boneName, nothing changes.
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();

            // 应用位置
            // 特效系数 = 原系数 * 0.75
            final float SCALE_FACTOR = 0.75f;
            final float POS_Y_OFFSET = 0.0f;
            final float POS_Z_OFFSET = 0.75f;
            // Example: a torso at x=4, y=2, z=0 gives the bone a position of 3.0, -2.0, 0.75. The
            // X and Y rotations are negated and the Z rotation is copied.
            bone.setPosX(part.x * SCALE_FACTOR);
            bone.setPosY(-part.y + POS_Y_OFFSET);
            bone.setPosZ(part.z + POS_Z_OFFSET);

            // 应用旋转
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }

    /**
     * 重写 getInstanceId 为不同玩家返回不同 ID
     *
     * 避免多个玩家的 Zeperion 特效之间的动画状态冲突
     */
    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        // Without a current player, the shared capsule's hashCode is used, so all such draws share
        // one animation state.
        Player player = ZeperionVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            // 返回 BeamExtensionState 分配的实例 ID
            return BeamExtensionState.getZeperionVfxInstanceId(player);
        }
        return animatable.hashCode();
    }
}
