/*
 * Draws the ultraman GeckoLib model in first person, posed from the vanilla PlayerModel: either
 * one arm bone and its children (renderArm) or the whole baked model (renderFull). renderArm
 * copies head and body angles into a cached PlayerModel only when the source arm looks idle.
 * Otherwise the involved GeoBones are restored to their initial snapshots. Bone lookups rely on
 * getBakedModel having been called for the resolved location first. Bend bones and BendyLib parts
 * are reset only while no UltramanAnimationHelper animation is playing, which leaves animated arms
 * as the animation set them.
 */
package com.melrovan.ultraman.client.fp;

import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;

import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

public class ArmGeoRenderer extends GeoObjectRenderer<ArmState> {

    /**
     * Every resource this renderer loads comes from ArmGeoModel, so the geometry and texture
     * follow the local player's current type.
     */
    public ArmGeoRenderer() {
        super(new ArmGeoModel());
    }

    /** 缓存的干净 PlayerModel，避免每帧重建 */
    private static PlayerModel<AbstractClientPlayer> cleanPlayerModel = null;
    
    /**
     * 获取或创建一个干净的 PlayerModel（用于复制 idle 姿态）
     * 每次渲染前重新设置为默认值，避免被上一帧污染
     */
    private static PlayerModel<AbstractClientPlayer> getCleanPlayerModel() {
        // Built lazily on first use from the baked PLAYER layer with non-slim arms, then shared by
        // every renderer instance through the static field. Poses persist between frames, so
        // callers must reset it before each use.
        if (cleanPlayerModel == null) {
            Minecraft mc = Minecraft.getInstance();
            cleanPlayerModel = new PlayerModel<>(
                    mc.getEntityModels().bakeLayer(ModelLayers.PLAYER),
                    false);
        }
        return cleanPlayerModel;
    }
    
    /**
     * 将 PlayerModel 重置为默认值（重置所有 ModelPart 的旋转和位置）
     * 这样在每次从干净的default开始copy
     */
    private static void resetPlayerModelToDefault(PlayerModel<AbstractClientPlayer> model) {
        // 重置 head
        model.head.setPos(0, 0, 0);
        // All three rotation axes are zeroed in one chained assignment; part scales are left as
        // they were.
        model.head.zRot = model.head.yRot = model.head.xRot = 0;
        
        // 重置 body
        model.body.setPos(0, 0, 0);
        model.body.zRot = model.body.yRot = model.body.xRot = 0;
        
        // 重置手臂 - 使用标准值
        model.rightArm.setPos(-5, 2, 0);
        model.rightArm.zRot = model.rightArm.yRot = model.rightArm.xRot = 0;
        // The left arm mirrors the right arm's pivot across X, and the legs below do the same at
        // ±1.9.
        model.leftArm.setPos(5, 2, 0);
        model.leftArm.zRot = model.leftArm.yRot = model.leftArm.xRot = 0;
        
        // 重置腿 - 使用标准值
        model.rightLeg.setPos(-1.9f, 12, 0);
        model.rightLeg.zRot = model.rightLeg.yRot = model.rightLeg.xRot = 0;
        model.leftLeg.setPos(1.9f, 12, 0);
        model.leftLeg.zRot = model.leftLeg.yRot = model.leftLeg.xRot = 0;
    }
    
    /**
     * 检查ModelPart的旋转值是否异常
     * 正常的idle姿态：手臂关节角度应在 ±π/2 以内（±1.5708 = 90°）
     * 超过该范围或为NaN、Infinity时视为异常
     */
    private static boolean isPoseAbnormal(ModelPart armPart) {
        // 正常范围（最大±π/2）
        final float NORMAL_MAX = (float)Math.PI / 2;
        
        // 检查每个轴的绝对值
        float xRot = Math.abs(armPart.xRot);
        // Any comparison with NaN is false, so the explicit NaN checks below are what catch NaN
        // angles. Example: an xRot of -2.0 has absolute value 2.0, which exceeds 1.5708 and marks
        // the pose abnormal.
        float yRot = Math.abs(armPart.yRot);
        float zRot = Math.abs(armPart.zRot);
        
        // 如果任何轴超过正常范围，认为姿态异常
        return xRot > NORMAL_MAX || yRot > NORMAL_MAX || zRot > NORMAL_MAX
                || Float.isNaN(xRot) || Float.isNaN(yRot) || Float.isNaN(zRot)
                || Float.isInfinite(xRot) || Float.isInfinite(yRot) || Float.isInfinite(zRot);
    }
    
    /**
     * 检查是否是走路动画（手臂有摇摆角度）
     * 走路时手臂会有X轴的摇摆（xRot不为0），而idle姿态下应该接近0或很小的值
     */
    private static boolean isWalkingAnimation(ModelPart armPart) {
        // 走路动画时，手臂通常有0.26到1.0弧度的X轴摇摆（15到57度）
        // 而idle姿态下 xRot 通常为 0 或接近 0
        final float WALKING_THRESHOLD = 0.26f; // 整个触发阈值（约15度）
        
        // 检查X轴旋转是否超过正常idle范围
        float xRotAbs = Math.abs(armPart.xRot);
        // Combined with isPoseAbnormal, a pose counts as normal only when |xRot| ≤ 0.26 and
        // |yRot|, |zRot| ≤ π/2. Example: an xRot of 0.3 counts as walking, while 0.2 does not.
        return xRotAbs > WALKING_THRESHOLD;
    }
    
    /**
     * 安全地复制PlayerModel的姿态角度
     * 如果源模型处于异常状态（走路、跑步、mod动画等），保留默认值
     * 只在姿态正常时才copy，避免被其他mod的动画污染
     */
    private static boolean safelyCopyPose(
            PlayerModel<AbstractClientPlayer> source,
            PlayerModel<AbstractClientPlayer> target,
            HumanoidArm renderingArm) {
        
        // 选择要检查的手臂（当前渲染的手臂）
        ModelPart sourceArm = (renderingArm == HumanoidArm.RIGHT) 
                ? source.rightArm 
                : source.leftArm;
        
        // 1. 检查姿态是否异常（角度过大、NaN、Infinity等）
        boolean armIsAbnormal = isPoseAbnormal(sourceArm);
        // Only the arm being rendered is tested; the other arm may be in any pose.
        if (armIsAbnormal) {
            // 姿态异常，返回true标记需要重置bone
            return true;
        }
        
        // 2. 检查是否是walking animation（手臂有摇摆）
        boolean isWalking = isWalkingAnimation(sourceArm);
        if (isWalking) {
            // 正在走路，不copy该手臂，返回true标记需要重置bone
            return true;
        }
        
        // 3. 姿态正常，进行copy
        target.head.xRot = clampRotation(source.head.xRot, (float)Math.PI);
        target.head.yRot = clampRotation(source.head.yRot, (float)Math.PI);
        target.head.zRot = clampRotation(source.head.zRot, (float)Math.PI);
        
        target.body.xRot = clampRotation(source.body.xRot, (float)Math.PI);
        target.body.yRot = clampRotation(source.body.yRot, (float)Math.PI);
        target.body.zRot = clampRotation(source.body.zRot, (float)Math.PI);
        
        return false; // 没有异常，不需要重置bone
    }
    
    /**
     * 限制旋转角度在合理范围内
     * 防止复制过大的旋转角度导致模型渲染问题
     */
    private static float clampRotation(float rotation, float maxRotation) {
        // Example: 4.0 with a limit of π clamps to about 3.14159, and -4.0 to about -3.14159. NaN
        // and infinities become 0; the min/max step alone would pass NaN through.
        if (Float.isNaN(rotation) || Float.isInfinite(rotation)) {
            return 0.0f; // NaN或Infinity返回0
        }
        return Math.max(-maxRotation, Math.min(maxRotation, rotation));
    }

    /**
     * Draws only for the local player and only in first person. It returns without drawing when
     * the type has no geometry or the baked model lacks a bone for the requested arm. The pose
     * pushed near the end is popped before returning.
     */
    public void renderArm(PoseStack poseStack,
                          MultiBufferSource buffer,
                          int packedLight,
                          float partialTick,
                          net.minecraft.client.player.AbstractClientPlayer player,
                          net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer> model,
                          HumanoidArm arm) {
        Minecraft mc = Minecraft.getInstance();
        
        // 安全检查
        if (mc.player == null || !mc.player.getUUID().equals(player.getUUID())) {
            return;
        }
        
        // 只在第一人称显示
        if (!mc.options.getCameraType().isFirstPerson()) {
            return;
        }
        
        // 解析模型路径
        var modelRL = ArmGeoModel.resolveModelOrNull();
        if (modelRL == null) {
            return;
        }
        
        // 创建 renderer 状态
        var state = new ArmState();
        
        // BendyLib 集成：复制骨骼姿态数据
        // 原理：创建一个干净的 PlayerModel，只复制 idle 姿态，不包括其他 mod 的动画！
        PlayerModel<AbstractClientPlayer> cleanModel = getCleanPlayerModel();
        
        // 先重置 cleanModel 为默认值，防止之前渲染的姿态污染
        resetPlayerModelToDefault(cleanModel);
        
        // 检查手臂是否有 UltramanAnimationHelper 的动画在播放
        // 如果有动画，不重置弯曲（因为手臂由动画编辑器控制）
        boolean hasActiveAnimation = UltramanAnimationHelper.isPlayingAnimation(player);

        // This branch also changes the live model passed in by the caller, not only the cached
        // clean model.
        if (!hasActiveAnimation) {
            // 重置 BendyLib Bone，防止前一帧的累积变形
            com.melrovan.ultraman.client.bendylib.UltramanBendingBridge.resetBend(cleanModel.rightArm);
            com.melrovan.ultraman.client.bendylib.UltramanBendingBridge.resetBend(cleanModel.leftArm);
            com.melrovan.ultraman.client.bendylib.UltramanBendingBridge.resetBend(cleanModel.body);

            // 同样重置原始 model
            com.melrovan.ultraman.client.bendylib.UltramanBendingBridge.resetBend(model.rightArm);
            com.melrovan.ultraman.client.bendylib.UltramanBendingBridge.resetBend(model.leftArm);
            com.melrovan.ultraman.client.bendylib.UltramanBendingBridge.resetBend(model.body);
        }
            
        // 复制 body 前检查姿态是否是walking animation或其他异常
        boolean poseIsAbnormal = safelyCopyPose(model, cleanModel, arm);
        
        // 如果姿态异常，确保bone已初始化
        if (poseIsAbnormal) {
            // The result of this call is discarded, and any exception is swallowed so that an
            // abnormal pose cannot end the frame here.
            try {
                var currentModel = this.getGeoModel();
                if (currentModel instanceof GeoModel) {
                    currentModel.getBakedModel(modelRL);
                }
            } catch (Exception e) {
                // 忽略
            }
        }
        
        // 强制获取 BakedGeoModel，确保 body, head, arm 等骨骼可通过 getBone 获取
        getGeoModel().getBakedModel(modelRL);

        // 恢复弯曲bone的默认旋转值
        // 只有在没有播放动画时才重置！
        if (!hasActiveAnimation) {
            resetBendBonesIfExist(arm);
        }
        
        // 获取需要的 bone
        GeoBone bodyBone = this.getGeoModel().getBone("body").orElse(null);
        GeoBone headBone = this.getGeoModel().getBone("head").orElse(null);
        GeoBone rLegBone = this.getGeoModel().getBone("right_leg").orElse(null);
        GeoBone lLegBone = this.getGeoModel().getBone("left_leg").orElse(null);
        GeoBone target = (arm == HumanoidArm.RIGHT)
                ? this.getGeoModel().getBone("right_arm").orElse(null)
                : this.getGeoModel().getBone("left_arm").orElse(null);
        
        // 只需要渲染目标手臂
        if (target == null) {
            // Returning here skips all bone syncing, but the model resets done above have already
            // happened.
            return;
        }
        
        // 复制主要部件
        if (bodyBone != null) {
            // 传递异常标记，如果姿态异常，则force reset bone
            copyModelPartToBone(cleanModel.body, bodyBone, true, poseIsAbnormal);
        }
        // When poseIsAbnormal is true, each of these bones is restored to its snapshot instead of
        // receiving the clean model's angles.
        if (headBone != null) {
            // 传递异常标记
            copyModelPartToBone(cleanModel.head, headBone, true, poseIsAbnormal);
        }
        if (rLegBone != null) {
            // 传递异常标记
            copyModelPartToBone(cleanModel.rightLeg, rLegBone, true, poseIsAbnormal);
        }
        if (lLegBone != null) {
            // 传递异常标记
            copyModelPartToBone(cleanModel.leftLeg, lLegBone, false, poseIsAbnormal);
        }
        
        // 复制目标手臂及其父链
        // 如果姿态异常，也要重置手臂bone（不仅仅是重置body）
        syncModelPartToChain(cleanModel, target, arm, poseIsAbnormal);
        
        // 如果姿态异常，强制reset该手臂及其子bone
        if (poseIsAbnormal) {
            // This also restores every child bone of the arm, recursively, which the chain sync
            // does not reach.
            forceResetBone(target);
        }

        // 开始渲染 - 只渲染目标手臂
        poseStack.pushPose();
        // The translation happens before the mirror, so it is measured in the caller's frame; the
        // scale then negates X and Y for everything drawn from target.
        poseStack.translate(0.0, 1.5, 0.0);
        poseStack.scale(-1.0f, -1.0f, 1.0f);

        // A fresh ArmState is used each frame, and the texture comes from ArmGeoModel through
        // getTextureLocation.
        RenderType rt = getRenderType(state, getTextureLocation(state), buffer, partialTick);
        VertexConsumer vc = buffer.getBuffer(rt);
        // Only the target bone and its child bones are drawn. The final colour 0xFFFFFFFF is
        // opaque white, so the texture is not tinted.
        renderRecursively(
                poseStack,
                state,
                target,
                rt,
                buffer,
                vc,
                false,
                partialTick,
                packedLight,
                OverlayTexture.NO_OVERLAY,
                0xFFFFFFFF
        );
        poseStack.popPose();
    }
    
    /**
     * 强制重置bone到其默认姿态（用于处理走路动画污染等异常情况）
     */
    private void forceResetBone(GeoBone bone) {
        // Rotation and scale come from the bone's initial snapshot, while the position offset is
        // set to zero and the bone is unhidden. Children are handled the same way, depth first.
        if (bone == null) return;
        
        var snapshot = bone.getInitialSnapshot();
        bone.setRotX(snapshot.getRotX());
        bone.setRotY(snapshot.getRotY());
        bone.setRotZ(snapshot.getRotZ());
        bone.setPosX(0);
        bone.setPosY(0);
        bone.setPosZ(0);
        bone.setScaleX(snapshot.getScaleX());
        bone.setScaleY(snapshot.getScaleY());
        bone.setScaleZ(snapshot.getScaleZ());
        bone.setHidden(false);
        
        // 递归重置子bone
        if (bone.getChildBones() != null) {
            for (GeoBone child : bone.getChildBones()) {
                forceResetBone(child);
            }
        }
    }
    /**
     * 重置BendyLib相关的bone（如果存在）
     */
    private void resetBendBonesIfExist(HumanoidArm arm) {
        // 检查是否存在 *_bend bone，如果存在就重置其旋转
        String bendBoneName = arm == HumanoidArm.RIGHT ? "right_arm_bend" : "left_arm_bend";
        String torsoBendName = "torso_bend";
        
        // 安全地检查和重置bone
        for (String boneName : new String[]{bendBoneName, torsoBendName}) {
            // Bones absent from the baked model are skipped, so models without bend bones are
            // unaffected; position and scale stay as they were.
            Optional<GeoBone> boneOpt = this.getGeoModel().getBone(boneName);
            if (boneOpt.isPresent()) {
                GeoBone bone = boneOpt.get();
                BoneSnapshot snapshot = bone.getInitialSnapshot();
                // 只重置旋转，保留位置和缩放
                bone.setRotX(snapshot.getRotX());
                bone.setRotY(snapshot.getRotY());
                bone.setRotZ(snapshot.getRotZ());
            }
        }
    }
    private void syncModelPartToChain(
            PlayerModel<AbstractClientPlayer> cleanModel,
            GeoBone armBone,
            HumanoidArm arm,
            boolean resetPosition) {  // 是否重置为默认值
        
        // 选择对应的臂
        ModelPart srcArm = (arm == HumanoidArm.RIGHT) ? cleanModel.rightArm : cleanModel.leftArm;
        
        // 同步手臂本身 - 考虑是否需要重置
        copyModelPartToBone(srcArm, armBone, arm == HumanoidArm.RIGHT, resetPosition);
        
        // 沿父链显示父bone，需要时重置
        GeoBone p = armBone.getParent();
        // Walks up to the root and unhides every ancestor. When resetPosition is true, each
        // ancestor is also restored as forceResetBone would do, but its other children are not
        // visited.
        while (p != null) {
            // 父bone必须显示，否则手臂无法渲染
            p.setHidden(false);
            
            // 如果要重置，让parent bone（如body）也重置，避免歪斜
            if (resetPosition) {
                var snapshot = p.getInitialSnapshot();
                p.setRotX(snapshot.getRotX());
                p.setRotY(snapshot.getRotY());
                p.setRotZ(snapshot.getRotZ());
                p.setPosX(0);
                p.setPosY(0);
                p.setPosZ(0);
                p.setScaleX(snapshot.getScaleX());
                p.setScaleY(snapshot.getScaleY());
                p.setScaleZ(snapshot.getScaleZ());
            }
            
            p = p.getParent();
        }
    }
    
    /**
     * 将ModelPart的旋转和缩放复制到GeoBone。
     */

    private static void copyModelPartToBone(ModelPart from, GeoBone to, boolean invertX) {
        // Delegates with resetToDefault false, which selects the copy mode.
        copyModelPartToBone(from, to, invertX, false);
    }
    
    private static void copyModelPartToBone(ModelPart from, GeoBone to, boolean invertX, boolean resetToDefault) {
        if (from == null || to == null) {
            return;
        }
        
        // Reset mode ignores from entirely. Copy mode writes rotation and scale but leaves the
        // bone's position offset unchanged. In both modes the bone ends up visible.
        if (resetToDefault) {
            // 完全重置模式：恢复到初始快照值，不使用复制的值
            var snapshot = to.getInitialSnapshot();
            to.setRotX(snapshot.getRotX());
            to.setRotY(snapshot.getRotY());
            to.setRotZ(snapshot.getRotZ());
            to.setPosX(0);
            to.setPosY(0);
            to.setPosZ(0);
            to.setScaleX(snapshot.getScaleX());
            to.setScaleY(snapshot.getScaleY());
            to.setScaleZ(snapshot.getScaleZ());
        } else {
            // 正常复制模式：使用 XYZ 顺序
            to.setRotX(from.xRot);
            to.setRotY(from.yRot);
            to.setRotZ(from.zRot);
            to.setScaleX(from.xScale);
            to.setScaleY(from.yScale);
            to.setScaleZ(from.zScale);
        }
        
        to.setHidden(false);
    }

    /**
     * 将ModelPart的旋转和缩放复制到GeoBone，可指定每个轴旋转的符号。
     */
    private static void copyWithSigns(ModelPart from, GeoBone to, boolean signX, boolean signY, boolean signZ) {
        if (from == null || to == null) {
            return;
        }
        // Example: an xRot of 0.5 with signX true becomes -0.5 on the bone; scale is copied
        // without any sign change.
        to.setRotX(signX ? -from.xRot : from.xRot);
        to.setRotY(signY ? -from.yRot : from.yRot);
        to.setRotZ(signZ ? -from.zRot : from.zRot);
        to.setScaleX(from.xScale);
        to.setScaleY(from.yScale);
        to.setScaleZ(from.zScale);
        
        to.setHidden(false);
    }

    /**
     * 渲染完整模型，同步头、身体、手臂和腿的姿态。
     */
    public void renderFull(PoseStack poseStack,
                           MultiBufferSource buffer,
                           int packedLight,
                           float partialTick,
                           net.minecraft.client.player.AbstractClientPlayer player,
                           net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer> model) {
        
        // Unlike renderArm, this has no local-player or camera check and resets no bend bones, and
        // the whole baked model is drawn.
        var modelRL = ArmGeoModel.resolveModelOrNull();
        if (modelRL == null) {
            return;
        }
        
        var state = new ArmState();
        // The model is baked first so that the getBone lookups below refer to this location's
        // bones; the same baked model is passed to actuallyRender.
        BakedGeoModel baked = this.getGeoModel().getBakedModel(modelRL);
        
        // 同步所有部件（左右互换，并按轴翻转符号）
        GeoBone head = this.getGeoModel().getBone("head").orElse(null);
        GeoBone body = this.getGeoModel().getBone("body").orElse(null);
        GeoBone rArm = this.getGeoModel().getBone("right_arm").orElse(null);
        GeoBone lArm = this.getGeoModel().getBone("left_arm").orElse(null);
        GeoBone rLeg = this.getGeoModel().getBone("right_leg").orElse(null);
        GeoBone lLeg = this.getGeoModel().getBone("left_leg").orElse(null);
        
        if (head != null) copyWithSigns(model.head, head, true, false, false);
        if (body != null) copyWithSigns(model.body, body, true, false, false);
        // Arms and legs swap sides. Every part negates X, both legs also negate Y, and only the
        // left leg bone negates Z.
        if (rArm != null) copyWithSigns(model.leftArm, rArm, true, false, false);
        if (lArm != null) copyWithSigns(model.rightArm, lArm, true, false, false);
        if (rLeg != null) copyWithSigns(model.leftLeg, rLeg, true, true, false);
        if (lLeg != null) copyWithSigns(model.rightLeg, lLeg, true, true, true);
        
        // 渲染完整模型
        poseStack.pushPose();
        // Mirrors Z for the whole model before actuallyRender draws every bone of baked.
        poseStack.scale(1f, 1f, -1f);
        
        RenderType rt = getRenderType(state, getTextureLocation(state), buffer, partialTick);
        VertexConsumer vc = buffer.getBuffer(rt);
        this.actuallyRender(poseStack, state, baked, rt, buffer, vc, false, partialTick, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        
        poseStack.popPose();
    }
}
