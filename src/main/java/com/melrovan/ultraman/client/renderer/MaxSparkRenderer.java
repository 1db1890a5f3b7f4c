/*
 * Draws the Max Spark GeckoLib model posed to follow a player's HumanoidModel. renderMaxSpark
 * stores the player model in currentPlayerModel and then calls GeckoLib's render, which runs
 * preRender and then actuallyRender. preRender reads that field to copy each limb's position and
 * rotation onto the matching GeoBone, and it turns BendyLib bend data into rotations on the *_bend
 * bones. actuallyRender then flips and shifts the pose stack and draws every top-level bone. The
 * player model must be stored before render is called, and it stays in the field until the next
 * call replaces it.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.item.VirtualUltramanArmor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * Max火花独立渲染器。
 * 使用MaxSparkModel模型,并使用color改变颜色。
 */
class MaxSparkRenderer extends GeoObjectRenderer<VirtualUltramanArmor> {

    /** 当前正在渲染的玩家模型(HumanoidModel) */
    private HumanoidModel<?> currentPlayerModel;

    /**
     * Each renderer instance owns its own MaxSparkModel, which render uses for geometry and bones.
     */
    public MaxSparkRenderer() {
        super(new MaxSparkModel());
    }

    /**
     * 渲染Max火花
     *
     * @param poseStack    当前的平移、旋转、缩放
     * @param animatable   VirtualUltramanArmor实例
     * @param bufferSource 渲染缓冲区
     * @param renderType   RenderType
     * @param packedLight  光照
     * @param partialTick  补间帧
     * @param playerModel  玩家模型(用于骨骼匹配)
     */
    public void renderMaxSpark(PoseStack poseStack, VirtualUltramanArmor animatable,
                              MultiBufferSource bufferSource, RenderType renderType,
                              int packedLight, float partialTick,
                              HumanoidModel<?> playerModel) {
        // A null player model ends the call before anything is drawn, because bone matching would
        // have no source pose.
        if (playerModel == null) return;

        // Stored before render because preRender, which runs inside render, reads this field for
        // bone matching.
        this.currentPlayerModel = playerModel;
        // render gets a null buffer and the caller's packed light, and any exception it throws
        // stops at this catch instead of reaching the caller.
        try {
            render(poseStack, animatable, bufferSource, renderType, null, packedLight, partialTick);
        } catch (Exception e) {
            // 静默处理渲染错误
        }
    }

    // 手动设置Matrix
    @Override
    public void preRender(PoseStack poseStack, VirtualUltramanArmor animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // Copies the pose before scaling, so the saved matrix holds the caller's transform;
        // building a new Matrix4f keeps later pose changes from altering the saved value.
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());
        // 缩放
        this.scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
        // 骨骼匹配
        setupBoneMatching(model);
    }

    // 翻转坐标并渲染所有顶层骨骼
    @Override
    public void actuallyRender(PoseStack poseStack, VirtualUltramanArmor animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int color) {
        // The push here and the pop at the end keep the flip and offsets below out of the caller's
        // PoseStack.
        poseStack.pushPose();
        // Scaling X and Y by -1 is a half turn about Z, which is why matchPlayerModelPart negates
        // Y positions and xRot and yRot. The translations that follow act along this flipped Y
        // axis: first -1.5, then 0.01.
        poseStack.scale(-1f, -1f, 1f);
        poseStack.translate(0, -1.5f, 0);
        poseStack.translate(0, 0.01, 0);
        // Captured after the flip and both offsets, so it holds the final model-space transform
        // the bones are drawn under.
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());


        // Each top-level bone is drawn with its children, using the positions and rotations
        // preRender set for this frame; the incoming color reaches every bone unchanged.
        for (GeoBone group : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, buffer,
                    isReRender, partialTick, packedLight, packedOverlay,color);
        }

        poseStack.popPose();
    }

    /** 肢体骨骼名 -> 对应的 GeckoLib 弯曲骨骼名 */
    private static final java.util.Map<String, String> BEND_BONE_MAP = java.util.Map.of(
            "body",      "torso_bend",
            "right_arm", "right_arm_bend",
            "left_arm",  "left_arm_bend",
            "right_leg", "right_leg_bend",
            "left_leg",  "left_leg_bend"
    );

    /**
     * 匹配骨骼角度：将玩家模型的动作映射到Max Spark模型，
     * 并从 BendyLib 读取弯曲参数赋给弯曲骨骼
     */
    private void setupBoneMatching(BakedGeoModel model) {
        // With no stored player model, no bone is changed here.
        if (currentPlayerModel == null) return;

        // 匹配所有6个GeckoLib骨骼 (head, body, right_arm, left_arm, right_leg, left_leg)
        matchPlayerModelPart(model, currentPlayerModel.head, "head");
        matchPlayerModelPart(model, currentPlayerModel.body, "body");
        matchPlayerModelPart(model, currentPlayerModel.rightArm, "right_arm");
        matchPlayerModelPart(model, currentPlayerModel.leftArm, "left_arm");
        matchPlayerModelPart(model, currentPlayerModel.rightLeg, "right_leg");
        matchPlayerModelPart(model, currentPlayerModel.leftLeg, "left_leg");

        // 弯曲骨骼：将 BendyLib 的 bendValue/bendAxis 映射到 GeckoLib 的 *_bend GeoBone
        matchBendBone(model, currentPlayerModel.body, "body");
        // There is no bend call for the head: BEND_BONE_MAP has no head entry, so such a call
        // would return without changing anything.
        matchBendBone(model, currentPlayerModel.rightArm, "right_arm");
        matchBendBone(model, currentPlayerModel.leftArm, "left_arm");
        matchBendBone(model, currentPlayerModel.rightLeg, "right_leg");
        matchBendBone(model, currentPlayerModel.leftLeg, "left_leg");
    }

    /**
     * 匹配弯曲骨骼：读取原版 ModelPart 的 BendyLib 附加数据，
     * 取其 bendValue 和 bendAxis 计算出 X/Z 分量，赋给对应的 *_bend 骨骼。
     * 没有弯曲数据时将旋转清零。
     */
    private void matchBendBone(BakedGeoModel model, ModelPart part, String boneName) {
        // Maps the limb name to its bend bone; a name missing from BEND_BONE_MAP makes the method
        // return with nothing changed.
        String bendBoneName = BEND_BONE_MAP.get(boneName);
        if (bendBoneName == null) return;

        Optional<GeoBone> optionalBendBone = model.getBone(bendBoneName);
        // A model without this bend bone is left untouched rather than failing.
        if (optionalBendBone.isEmpty()) return;
        GeoBone bendBone = optionalBendBone.get();

        BendyLibAccessor.BendParams bendParams = BendyLibAccessor.getBendParams(part);
        // When BendyLib has no data for the part, the bend bone is zeroed rather than left as an
        // earlier frame set it, so a bend does not stick after its data is gone.
        if (bendParams == null) {
            bendBone.setRotX(0);
            bendBone.setRotY(0);
            bendBone.setRotZ(0);
            return;
        }

        // 将 BendyLib 的 bendValue + bendAxis 转换为旋转分量
        // bendAxis 是弯曲平面方向角（弧度），0 = 向前弯(绕X轴), Math.PI/2 = 向侧弯(绕Z轴)
        float bendValue = bendParams.bendValue;
        float bendAxis = bendParams.bendAxis;

        // 计算弯曲在 X（俯仰）和 Z（侧倾）两个轴上的投影分量
        float bendX = bendValue * (float) Math.cos(bendAxis);
        // Example: bendValue 0.6 with bendAxis 0 gives bendX 0.6 and bendZ 0. With bendAxis π/2 it
        // gives bendX about 0 and bendZ 0.6. With π/4 it splits into about 0.42 on each.
        float bendZ = bendValue * (float) Math.sin(bendAxis);

        // 躯干（torso_bend）的 X 旋转取正值，其他肢体的 X 旋转取负值
        if ("torso_bend".equals(bendBoneName)) {
            bendBone.setRotX(bendX);
        } else {
            // For a limb, bendX 0.6 becomes rotX -0.6, while torso_bend above gets +0.6; bendZ
            // keeps its sign for every bone.
            bendBone.setRotX(-bendX);
        }
        bendBone.setRotY(0F); // Y 轴不使用，设为 0
        bendBone.setRotZ(bendZ);
    }

    /**
     * 匹配单个肢体的位置和角度
     * @param model 当前渲染的GeckoLib模型
     * @param part 玩家的ModelPart
     * @param boneName Max火花模型中的骨骼名称
     */
    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName) {
        // A bone name the model lacks is skipped without error.
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();
            // 根据骨骼名称使用不同的位置偏移
            switch (boneName) {
                // Every case negates the Y position and the X and Y rotations and keeps the Z
                // rotation, matching the (-1, -1, 1) flip in actuallyRender; the cases differ only
                // in their fixed offsets.
                case "head" -> {
                    bone.setPosX(part.x * 1.0f);
                    bone.setPosY(-part.y+0f);
                    bone.setPosZ(part.z+0f);
                    bone.setRotX(-part.xRot);
                    bone.setRotY(-part.yRot);
                    bone.setRotZ(part.zRot);
                }
                case "body" -> {
                    // Body X is scaled to three quarters and Z is shifted by 0.75; for example,
                    // part.x 2 gives 1.5 and part.z 0 gives 0.75.
                    bone.setPosX(part.x * 0.75f);
                    bone.setPosY(-part.y+0f);
                    bone.setPosZ(part.z+0.75f);
                    bone.setRotX(-part.xRot);
                    bone.setRotY(-part.yRot);
                    bone.setRotZ(part.zRot);
                }
                case "right_arm", "left_arm" -> {
                    // Arms get ±5 on X and +2 on Y. A right arm at x -5, y 2 lands at X 0, Y 0,
                    // and a left arm at x 5 also lands at X 0.
                    float armXCalc = part.x * 1.0f;
                    // 根据位置调整 X 偏移，确保骨骼在模型中的正确位置
                    armXCalc += "right_arm".equals(boneName) ? 5.0f : -5.0f;
                    bone.setPosX(armXCalc); // 保持原值，但添加偏移
                    bone.setPosY(-part.y+2f);
                    bone.setPosZ(part.z+0f);
                    bone.setRotX(-part.xRot);
                    bone.setRotY(-part.yRot);
                    bone.setRotZ(part.zRot);
                }
                case "right_leg", "left_leg" -> {
                    // Legs get ±2 on X and +12 on Y; a right leg at x -1.9, y 12 ends at X 0.1 and
                    // Y 0.
                    float legXCalc = part.x * 1.0f;
                    // 根据位置调整 X 偏移，确保骨骼在模型中的正确位置
                    legXCalc += "right_leg".equals(boneName) ? 2.0f : -2.0f;
                    bone.setPosX(legXCalc); // 保持原值，但添加偏移
                    bone.setPosY(-part.y+12f);
                    bone.setPosZ(part.z+0f);
                    bone.setRotX(-part.xRot);
                    bone.setRotY(-part.yRot);
                    bone.setRotZ(part.zRot);
                }
                default -> {
                    bone.setPosX(-part.x); // X轴反转
                    bone.setPosY(-part.y); // Y轴反转（用于180度翻转）
                    bone.setPosZ(part.z);
                    bone.setRotX(-part.xRot); // X轴旋转反转
                    bone.setRotY(-part.yRot); // Y轴旋转反转（用于180度翻转）
                    bone.setRotZ(part.zRot);
                }
            }
        }
    }
}
