/*
 * Draws the ultra bracelet GeckoLib model so that it follows a vanilla humanoid player model.
 * renderUltraBracelet stores the player model and starts GeckoLib's render, which calls preRender
 * and then actuallyRender. preRender scales the model and copies each player part's position,
 * rotation and bend onto the matching bone. actuallyRender flips and shifts the pose, then draws
 * every top-level bone. The stored player model is read only in preRender, so it must be assigned
 * before render runs.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.item.VirtualUltramanArmor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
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
 * GeckoLib レンダラー（ultra_bracelet.geo.json を使用）
 */
class JackUltraBraceletRenderer extends GeoObjectRenderer<VirtualUltramanArmor> {

    // ボーンマッチング用に保持するプレイヤーモデル
    private HumanoidModel<?> currentPlayerModel;

    public JackUltraBraceletRenderer() {
        super(new JackUltraBraceletModel());
    }

    /**
     * プレイヤーモデルに合わせてウルトラブレスレットを描画
     */
    public void renderUltraBracelet(
            PoseStack poseStack,
            VirtualUltramanArmor animatable,
            MultiBufferSource bufferSource,
            RenderType renderType,
            int packedLight,
            float partialTick,
            HumanoidModel<?> playerModel) {
        // A null model returns before anything is drawn and leaves the previously stored model in
        // place.
        if (playerModel == null) return;

        // プレイヤーのモデル状態を保存して、ボーンマッチング時に使用
        this.currentPlayerModel = playerModel;

        try {
            // Any exception thrown while drawing is swallowed, so a failure skips the bracelet for
            // this frame instead of breaking the rest of the player's rendering.
            render(poseStack, animatable, bufferSource, renderType, null, packedLight, partialTick);
        } catch (Exception e) {
            // 描画中のエラーは無視
        }
    }

    @Override
    public void preRender(PoseStack poseStack, final VirtualUltramanArmor animatable, final software.bernie.geckolib.cache.object.BakedGeoModel model, final MultiBufferSource bufferSource, final com.mojang.blaze3d.vertex.VertexConsumer buffer, final boolean isReRender, final float partialTick, final int packedLight, final int packedOverlay, final int colour) {
        // 親クラスのpreRenderは呼ばない
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());

        // Bones are matched after scaling and before actuallyRender, so the drawn bones carry this
        // frame's player pose.
        scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
        
        // プレイヤーモデルの値を ultra_bracelet ボーンにマッチング
        this.setupBoneMatching(model);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, VirtualUltramanArmor animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();

        // 1. 座標系を合わせる (X軸とY軸の反転)
        poseStack.scale(-1.0f, -1.0f, 1.0f);

        // 2. ベースオフセット
        poseStack.translate(0, -1.5f, 0);

        // 3. Y軸の微調整オフセット
        poseStack.translate(0, 0.01f, 0);

        // Because the flip comes first, the -1.5 and +0.01 shifts run along the flipped Y axis,
        // which moves the model up 1.49 blocks in the parent space. modelRenderTranslations
        // records the pose after all three adjustments.
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());

        for (GeoBone group : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        }

        // Popping undoes the flip and offsets, so the caller gets its pose stack back unchanged.
        poseStack.popPose();
    }

    // プレイヤーの部位名をベンド用ボーン名に対応付ける
    private static final java.util.Map<String, String> BEND_BONE_MAP = java.util.Map.of(
        "body", "torso_bend",
        "right_arm", "right_arm_bend",
        "left_arm", "left_arm_bend",
        "right_leg", "right_leg_bend",
        "left_leg", "left_leg_bend"
    );

    private void setupBoneMatching(BakedGeoModel model) {
        // Without a stored player model, no bone is touched and each bone keeps the values it
        // already had.
        if (currentPlayerModel == null) return;

        // 各パーツの位置と回転をGeckoLibボーンに設定
        matchPlayerModelPart(model, currentPlayerModel.head, "head");
        matchPlayerModelPart(model, currentPlayerModel.body, "body");
        matchPlayerModelPart(model, currentPlayerModel.rightArm, "right_arm");
        matchPlayerModelPart(model, currentPlayerModel.leftArm, "left_arm");
        matchPlayerModelPart(model, currentPlayerModel.rightLeg, "right_leg");
        matchPlayerModelPart(model, currentPlayerModel.leftLeg, "left_leg");

        // The head has no entry in BEND_BONE_MAP, so only the torso and the four limbs get bend
        // matching.
        matchBendBone(model, currentPlayerModel.body, "body");
        matchBendBone(model, currentPlayerModel.rightArm, "right_arm");
        matchBendBone(model, currentPlayerModel.leftArm, "left_arm");
        matchBendBone(model, currentPlayerModel.rightLeg, "right_leg");
        matchBendBone(model, currentPlayerModel.leftLeg, "left_leg");
    }

    private void matchBendBone(BakedGeoModel model, ModelPart part, String partName) {
        String bendBoneName = BEND_BONE_MAP.get(partName);
        // A part name missing from the map, or a model without the bend bone, leaves the model
        // unchanged.
        if (bendBoneName == null) return;

        java.util.Optional<GeoBone> optionalBendBone = model.getBone(bendBoneName);
        if (optionalBendBone.isEmpty()) return;
        GeoBone bendBone = optionalBendBone.get();

        // BendyLibAccessor 経由で ModelPart のベンドパラメータを取得
        BendyLibAccessor.BendParams bendParams = BendyLibAccessor.getBendParams(part);

        // Setting all three rotations to zero stops a bend set on an earlier frame from staying on
        // the bone.
        if (bendParams == null) {
            // ベンド操作されていない場合はリセット
            bendBone.setRotX(0);
            bendBone.setRotY(0);
            bendBone.setRotZ(0);
            return;
        }

        float bendValue = bendParams.bendValue;
        float bendAxis = bendParams.bendAxis;

        // The bend is split along its axis angle into an X and a Z rotation. For example,
        // bendValue 0.5 at axis 0 gives X 0.5 and Z 0, and at axis π/2 it gives X about 0 and Z
        // 0.5.
        float bendX = bendValue * (float) Math.cos(bendAxis);
        float bendZ = bendValue * (float) Math.sin(bendAxis);

        // torso_bend のみ符号を反転しない
        if ("torso_bend".equals(bendBoneName)) {
            bendBone.setRotX(bendX);
        } else {
            bendBone.setRotX(-bendX);
        }
        bendBone.setRotY(0);
        bendBone.setRotZ(bendZ);
    }

    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName) {
        // GeckoLibモデルからボーンをルックアップ
        java.util.Optional<GeoBone> optionalBone = model.getBone(boneName);
        // A bone the model does not contain is skipped without error.
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();

            // プレイヤーモデル座標系からGeckoLib座標系への変換
            switch (boneName) {
                case "head" -> {
                    bone.setPosX(part.x * 1.0f);
                    bone.setPosY(-part.y + 0.0f);
                    bone.setPosZ(part.z + 0.0f);
                    bone.setRotX(-part.xRot);
                    bone.setRotY(-part.yRot);
                    bone.setRotZ(part.zRot);
                }
                case "body" -> {
                    bone.setPosX(part.x * 0.75f);
                    bone.setPosY(-part.y + 0.0f);
                    bone.setPosZ(part.z + 0.75f);
                    bone.setRotX(-part.xRot);
                    bone.setRotY(-part.yRot);
                    bone.setRotZ(part.zRot);
                }
                case "right_arm", "left_arm" -> {
                    // 左右の腕で X オフセットを変える
                    float armXCalc = part.x * 1.0f;
                    // With arm pivots at x = -5 or 5 and y = 2, the offsets cancel out: -5 + 5 =
                    // 0, 5 - 5 = 0 and -2 + 2 = 0. A default-posed arm therefore puts its bone at
                    // the origin, and only movement away from that pose moves the bone.
                    armXCalc += "right_arm".equals(boneName) ? 5.0f : -5.0f;
                    bone.setPosX(armXCalc);
                    bone.setPosY(-part.y + 2.0f);
                    bone.setPosZ(part.z + 0.0f);
                    bone.setRotX(-part.xRot);
                    bone.setRotY(-part.yRot);
                    bone.setRotZ(part.zRot);
                }
                case "right_leg", "left_leg" -> {
                    float legXCalc = part.x * 1.0f;
                    // In the same way, a leg pivot at y = 12 gives Y 0, and a right leg at x =
                    // -1.9 becomes -1.9 + 2 = 0.1.
                    legXCalc += "right_leg".equals(boneName) ? 2.0f : -2.0f;
                    bone.setPosX(legXCalc);
                    bone.setPosY(-part.y + 12.0f);
                    bone.setPosZ(part.z + 0.0f);
                    bone.setRotX(-part.xRot);
                    bone.setRotY(-part.yRot);
                    bone.setRotZ(part.zRot);
                }
                default -> {
                    bone.setPosX(-part.x);
                    bone.setPosY(-part.y);
                    bone.setPosZ(part.z);
                    bone.setRotX(-part.xRot);
                    bone.setRotY(-part.yRot);
                    bone.setRotZ(part.zRot);
                }
            }
        }
    }
}
