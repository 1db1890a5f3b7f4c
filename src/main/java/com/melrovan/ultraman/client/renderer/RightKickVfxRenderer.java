/*
 * Draws a GeckoLib right-kick effect model on a player, posed to follow that player's right leg.
 * renderVfxOnPlayer stores the player in RightKickVfxModel's static slot and the player's
 * HumanoidModel in a field, then runs GeckoLib's render. preRender triggers and advances the kick
 * animation and copies the leg pose and bend onto bones. actuallyRender flips and offsets the
 * pose, then draws each top-level bone. getInstanceId reads the same static player, so the slot is
 * set before render and cleared after it, including on failure.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.RightKickVfxModel;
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
 * 右踢特效渲染器
 * 使用 GeckoLib GeoObjectRenderer 渲染右踢特效
 *
 * 核心设计：
 * 1. renderVfxOnPlayer() 作为入口，通过 GeoObjectRenderer.render() 一次性渲染全部骨骼
 * 2. preRender() 通过 animatable.triggerAnim() + handleAnimations() 播放动画
 * 3. setupBoneMatching() 从传入的玩家 HumanoidModel 中获取右腿姿态
 * 4. actuallyRender() 渲染完整 GeckoLib 模型（含所有骨骼: 右腿, 右腿扭动, 特效骨骼等）
 */
public class RightKickVfxRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {

    /** 共享 VirtualBetaCapsule 实例（animatable） */
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE = null;

    /** 当前渲染的玩家模型（用于骨骼矩阵同步） */
    private HumanoidModel<?> currentPlayerModel;

    public RightKickVfxRenderer() {
        super(new RightKickVfxModel());
    }

    /**
     * 右踢特效渲染入口
     *
     * @param player        渲染目标玩家
     * @param poseStack     渲染矩阵栈
     * @param bufferSource  顶点缓冲源
     * @param packedLight   光照
     * @param partialTick   部分 tick
     * @param playerModel   玩家的 HumanoidModel（用于同步右腿/右腿扭动姿态）
     */
    public void renderVfxOnPlayer(AbstractClientPlayer player, PoseStack poseStack,
                                  MultiBufferSource bufferSource, int packedLight,
                                  float partialTick, HumanoidModel<?> playerModel) {
        try {
            // One item instance is fetched from the registry on first use and shared by every
            // renderer through the static field.
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
            }

            // This is set before render because preRender, actuallyRender and getInstanceId all
            // read the player from this static slot.
            RightKickVfxModel.setCurrentRenderingPlayer(player);
            // currentPlayerModel is not cleared afterwards, so it holds the last model passed in.
            this.currentPlayerModel = playerModel;

            // The texture comes from the model's getTextureResource for the shared capsule and is
            // wrapped as a translucent entity render type.
            ResourceLocation textureResource = ((RightKickVfxModel) model).getTextureResource(VIRTUAL_CAPSULE_INSTANCE);
            RenderType renderType = RenderType.entityTranslucent(textureResource);

            render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, renderType, null,
                    packedLight, partialTick);

            RightKickVfxModel.setCurrentRenderingPlayer(null);
        } catch (Exception e) {
            UltramanMod.LOGGER.error("Right Kick VFX Render Error: ", e);
            // The slot is cleared on the exception path as well, so a later render does not pick
            // up this player.
            RightKickVfxModel.setCurrentRenderingPlayer(null);
        }
    }

    @Override
    public void preRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
            @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, int colour) {

        // Snapshot of the incoming pose, taken before scaling and bone work. It is copied so later
        // stack changes do not alter it.
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());

        // 触发动画
        Player player = RightKickVfxModel.getCurrentRenderingPlayer();

        // Without a player, no animation is triggered or advanced, but scaling and bone matching
        // still run.
        if (player != null) {
            long instanceId = getInstanceId(animatable);
            AnimationState<VirtualBetaCapsule> modelAnimationState =
                    new AnimationState<>(animatable, 0, 0, partialTick, false);
            modelAnimationState.setData(DataTickets.ENTITY, player);

            // The trigger is issued on every call; handleAnimations then advances this instance's
            // animation at the current partial tick.
            animatable.triggerAnim(player, instanceId, "main_controller", "right_kick_vfx");
            this.model.handleAnimations(animatable, instanceId, modelAnimationState, partialTick);
        }

        scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model,
                isReRender, partialTick, packedLight, packedOverlay);

        // 骨骼矩阵同步（将玩家右腿姿态应用到 GeckoLib 骨骼）
        setupBoneMatching(model);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
            @Nullable RenderType renderType, MultiBufferSource bufferSource,
            @Nullable VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, int colour) {

        // The push and pop keep the flip and every offset out of the caller's pose.
        poseStack.pushPose();

        // 修正 GeoModel 坐标系：翻转 X、Y 轴
        poseStack.scale(-1.0f, -1.0f, 1.0f);
        // Coming after the flip, the -1.5 is applied in flipped space, so it moves the origin 1.5
        // units along the parent's positive Y.
        poseStack.translate(0.0F, VFX_Y_OFFSET, 0.0F);

        Player player = RightKickVfxModel.getCurrentRenderingPlayer();

        if (player != null) {
            Minecraft mc = Minecraft.getInstance();
            boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();
            boolean isThisPlayer = mc.player != null && mc.player.getId() == player.getId();

            // Only when the camera is in first person and the drawn player is the local one does
            // the model shift 0.5 along negative Z.
            if (isFirstPerson && isThisPlayer) {
                poseStack.translate(0.0f, 0.0f, -0.5f);
            }
        }

        // A further 0.01 shift along the flipped Y axis, applied before the final pose is
        // recorded.
        poseStack.translate(0.0F, 0.01F, 0.0F);
        // The recorded pose is a copy taken after every offset above.
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());

        // 只渲染顶层骨骼，renderRecursively 自动递归到子骨骼
        for (GeoBone group : model.topLevelBones()) {
            // renderRecursively descends from each top-level bone into its children, so child
            // bones are not iterated here.
            renderRecursively(poseStack, animatable, group, renderType, bufferSource,
                    buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        }

        poseStack.popPose();
    }

    /** 视觉向下偏移量（负值=向下偏移） */
    private static final float VFX_Y_OFFSET = -1.5f;

    /**
     * 骨骼矩阵匹配
     * 将玩家模型当前姿态的右腿骨骼同步到 GeckoLib 的右腿骨骼中
     */
    private void setupBoneMatching(BakedGeoModel model) {
        // With no player model stored, both leg bones keep their previous transforms.
        if (currentPlayerModel == null) {
            return;
        }
        matchPlayerModelPart(model, currentPlayerModel.rightLeg, "right_leg");
        matchRightLegBend(model, currentPlayerModel.rightLeg);
    }

    /**
     * 将 ModelPart 的当前姿态参数同步到 GeoBone 的位置和旋转
     */
    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName) {
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();

            // Position copies the part with fixed offsets: x gains 2, and y is negated around 12.
            // A part at x -1.9, y 12, z 0 gives bone position (0.1, 0, 0).
            float legXCalc = part.x * 1.0F;
            legXCalc += 2;
            bone.setPosX(legXCalc);
            bone.setPosY(-part.y + 12.0F);
            bone.setPosZ(part.z + 0.0F);

            // The X and Y rotations are negated and the Z rotation is copied unchanged.
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }

    /**
     * 将 BendyLib 的瞬时弯曲量同步到 GeoBone
     */
    private void matchRightLegBend(BakedGeoModel model, ModelPart rightLeg) {
        Optional<GeoBone> optionalBone =
                model.getBone("right_leg_bend");

        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();

            BendyLibAccessor.BendParams bendParams =
                    BendyLibAccessor.getBendParams(rightLeg);

            // A missing bend, or one with magnitude 0.01 or less, zeroes the bone. Otherwise value
            // 0.3 at axis 0 gives rotX -0.3 and rotZ 0.
            if (bendParams != null && Math.abs(bendParams.bendValue) > 0.01F) {
                float bendX = bendParams.bendValue * (float) Math.cos(bendParams.bendAxis);
                float bendZ = bendParams.bendValue * (float) Math.sin(bendParams.bendAxis);

                bone.setRotX(-bendX);
                bone.setRotY(0);
                bone.setRotZ(bendZ);
            } else {
                bone.setRotX(0);
                bone.setRotY(0);
                bone.setRotZ(0);
            }
        }
    }

    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        Player player =
                RightKickVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            // Each player gets its own id: player 7 gives 7 × 1000 + 102 = 7102. The multiply is
            // done in long.
            return player.getId() * 1000L + 102L;
        }
        // With no player set, the capsule's hash code serves as the instance id.
        return animatable.hashCode();
    }
}
