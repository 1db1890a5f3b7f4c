/*
 * Draws a glowing blade effect that follows a player's left arm. renderVfxOnPlayer fetches the
 * capsule item once into a static field, publishes the player through MebiusBladeVfxModel's static
 * current-player slot, picks the texture and an additive glow RenderType, and calls GeckoLib's
 * render at full brightness. preRender runs inside render: it fires any queued animation for that
 * player, advances the animation, and copies the player's left arm pose and BendyLib bend onto the
 * model's bones. actuallyRender then flips the pose stack, adds a first-person offset for the
 * local player and draws. The current-player slot is set before render and cleared after it, on
 * failure as well, and getInstanceId reads it to keep one animation state per player.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.MebiusBladeVfxModel;
import com.melrovan.ultraman.client.render.MebiusBladeVfxState;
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
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * 梅比乌斯刃VFX渲染器。
 * 在玩家左手臂上显示刃状VFX，使用GeoObjectRenderer来处理模型渲染。
 */
public class MebiusBladeVfxRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {

    /** 实例 */
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE;

    /** 当前正在渲染的玩家模型(HumanoidModel) */
    private HumanoidModel<?> currentPlayerModel;

    /** VFX 整体 Y 轴偏移 */
    private static final float VFX_Y_OFFSET = -1.5F;

    /**
     * Each renderer owns its own MebiusBladeVfxModel; renderVfxOnPlayer casts this.model back to
     * that type to get the texture.
     */
    public MebiusBladeVfxRenderer() {
        super(new MebiusBladeVfxModel());
    }

    /**
     * 在玩家手臂上渲染VFX
     *
     * @param player      用户信息
     * @param poseStack   当前的平移、旋转、缩放
     * @param bufferSource 渲染缓冲区
     * @param packedLight  光照
     * @param partialTick  补间帧
     * @param playerModel  玩家模型(用于骨骼匹配)
     */
    public void renderVfxOnPlayer(AbstractClientPlayer player, PoseStack poseStack,
                                 MultiBufferSource bufferSource,
                                 int packedLight, float partialTick,
                                 HumanoidModel<?> playerModel) {
        try {
            // 确保实例被初始化
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                // Fetched on first use and cached in a static field, so later calls from any
                // instance of this class render the same item object as the animatable.
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
            }

            // 设置当前渲染的玩家，供模型获取贴图使用
            MebiusBladeVfxModel.setCurrentRenderingPlayer(player);

            // 设置玩家模型供骨骼匹配使用
            this.currentPlayerModel = playerModel;

            // 获取当前应该使用的贴图
            net.minecraft.resources.ResourceLocation textureResource =
                ((MebiusBladeVfxModel) this.model).getTextureResource(VIRTUAL_CAPSULE_INSTANCE);

            // 使用带textureResource的发光RenderType
            RenderType renderType = UltramanRenderTypes.ultraGlowAdditive(textureResource);

            // 强制使用全亮度的光照，让VFX完全发光
            int maxLight = LightTexture.FULL_BRIGHT;

            // 使用GeoObjectRenderer的标准render方法，自动处理模型渲染
            // 这会自动调用preRender和actuallyRender
            this.render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, renderType, null, maxLight, partialTick);

            // 清除当前渲染的玩家
            MebiusBladeVfxModel.setCurrentRenderingPlayer(null);
        } catch (Exception e) {
            // The error is logged and the player slot is cleared here too, so a failed frame does
            // not leave this player published in the model.
            UltramanMod.LOGGER.error("Mebius Blade VFX Render Error: ", e);
            MebiusBladeVfxModel.setCurrentRenderingPlayer(null);
        }
    }

    /**
     * Animation is applied before setupBoneMatching, so for left_arm and left_arm_bend the
     * positions and rotations written by matching replace animated values.
     */
    @Override
    public void preRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
                         @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
                         boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // 保存原始Matrix4f
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());

        // 处理动画
        Player player = MebiusBladeVfxModel.getCurrentRenderingPlayer();
        // Animation advances only while a player is published; without one, scaling and bone
        // matching still run.
        if (player != null) {
            // getInstanceId returns the player's id from MebiusBladeVfxState here, so each player
            // has its own animation manager and controller state.
            long instanceId = getInstanceId(animatable);
            var manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
            // A trigger is consumed once. A non-null name restarts main_controller from the
            // beginning and plays that animation, and null leaves the current animation running.
            String animName = MebiusBladeVfxState.consumeAnimTrigger(player);
            if (animName != null) {
                // 强制重置控制器并重新触发动画
                var ctrl = manager.getAnimationControllers().get("main_controller");
                // If main_controller is missing, the reset is skipped but the trigger is still
                // attempted.
                if (ctrl != null) ctrl.forceAnimationReset();
                manager.tryTriggerAnimation("main_controller", animName);
            }

            // The state is built with limb swing values of 0 and moving set to false, and the
            // player is attached as the ENTITY data ticket.
            var animationState = new AnimationState<VirtualBetaCapsule>(animatable, 0, 0, partialTick, false);
            animationState.setData(DataTickets.ENTITY, player);
            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }

        // 缩放模型
        this.scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model,
            isReRender, partialTick, packedLight, packedOverlay);

        // 匹配玩家模型骨骼角度
        setupBoneMatching(model);
    }

    /**
     * The push and pop at either end keep the flip, the Y offset, the first-person shift and the
     * 0.01 nudge out of the caller's pose stack.
     */
    @Override
    public void actuallyRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
                              @Nullable RenderType renderType, MultiBufferSource bufferSource,
                              @Nullable VertexConsumer buffer, boolean isReRender, float partialTick,
                              int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();

        // 坐标变换
        poseStack.scale(-1f, -1f, 1f);
        // Because this translation comes after the scale, VFX_Y_OFFSET acts along the flipped Y
        // axis.
        poseStack.translate(0, VFX_Y_OFFSET, 0);

        // 获取当前渲染玩家，判断是否第一人称
        Player player = MebiusBladeVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            Minecraft mc = Minecraft.getInstance();
            boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();
            // The local player is matched by entity id, so the shift applies only to the viewer's
            // own blade in first person and never to other players.
            boolean isThisPlayer = mc.player != null && mc.player.getId() == player.getId();

            if (isFirstPerson && isThisPlayer) {
                // 第一人称自己的刃：向前平移0.5
                poseStack.translate(0, 0, -0.5f);
            }
        }

        // 避免Z-Fighting
        poseStack.translate(0, 0.01, 0);

        // 保存变换矩阵
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());

        // 强制全亮度，让VFX完全发光
        int maxLight = LightTexture.FULL_BRIGHT;

        // 渲染所有顶层骨骼
        for (GeoBone group : model.topLevelBones()) {
            // renderRecursively gets FULL_BRIGHT in place of packedLight, so every bone ignores
            // the light value passed in.
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, buffer,
                isReRender, partialTick, maxLight, packedOverlay, colour);
        }

        poseStack.popPose();
    }

    /**
     * 匹配左手臂骨骼，并从玩家模型的 BendyLib 数据读取弯曲值，映射到 left_arm_bend。
     */
    private void setupBoneMatching(BakedGeoModel model) {
        // Nothing is matched until renderVfxOnPlayer has stored a player model; the field keeps
        // the last model it was given.
        if (currentPlayerModel == null) return;

        // 匹配左手臂骨骼（VFX 模型中左手臂是主要渲染部分）
        matchPlayerModelPart(model, currentPlayerModel.leftArm, "left_arm");

        // 弯曲骨骼：读取玩家左手臂的 BendyLib 弯曲参数
        matchBendBone(model, currentPlayerModel.leftArm);
    }

    /**
     * 将玩家左手臂的 BendyLib bendValue + bendAxis 转换为 XYZ 后赋给 left_arm_bend。
     */
    private void matchBendBone(BakedGeoModel model, ModelPart part) {
        // Only left_arm_bend is read; a model without it is left as it is.
        Optional<GeoBone> optionalBendBone = model.getBone("left_arm_bend");
        if (optionalBendBone.isEmpty()) return;
        GeoBone bendBone = optionalBendBone.get();

        BendyLibAccessor.BendParams bendParams = BendyLibAccessor.getBendParams(part);
        // Missing bend data zeroes the bone, so a bend from an earlier frame does not remain.
        if (bendParams == null) {
            bendBone.setRotX(0);
            bendBone.setRotY(0);
            bendBone.setRotZ(0);
            return;
        }

        // bendValue + bendAxis → 投影到 X（俯仰）和 Z（侧倾）
        float bendValue = bendParams.bendValue;
        float bendAxis = bendParams.bendAxis;
        float bendX = bendValue * (float) Math.cos(bendAxis);
        // Example: bendValue 0.5 at bendAxis π/2 gives bendX about 0 and bendZ 0.5, so the bone
        // gets rotX about 0 and rotZ 0.5.
        float bendZ = bendValue * (float) Math.sin(bendAxis);

        bendBone.setRotX(-bendX); // 肢体取负值（与 MaxSparkRenderer 保持一致）
        bendBone.setRotY(0F);
        bendBone.setRotZ(bendZ);
    }

    /**
     * 将玩家手臂的位置和角度赋给 VFX 模型中的对应骨骼。
     */
    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName) {
        // setupBoneMatching passes only left_arm, so the -5 branch below is taken: a left arm at x
        // 5, y 2 puts the bone at X 0, Y 0.
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();

            // 手臂需要添加偏移，确保刃在正确位置（与 MaxSparkRenderer 手臂同等处理）
            float armXCalc = part.x * 1.0f;
            armXCalc += "right_arm".equals(boneName) ? 5.0f : -5.0f;

            bone.setPosX(armXCalc);
            bone.setPosY(-part.y + 2f);
            bone.setPosZ(part.z + 0f);

            // X and Y rotations are negated and Z is kept, matching the (-1, -1, 1) flip in
            // actuallyRender.
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }

    // 有正在渲染的玩家时，使用该玩家对应的实例ID
    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        // preRender calls this while the player is published, so the id it gets is per player;
        // with no player it falls back to the item's hashCode.
        Player player = MebiusBladeVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            return MebiusBladeVfxState.getInstanceId(player);
        }
        return animatable.hashCode();
    }
}
