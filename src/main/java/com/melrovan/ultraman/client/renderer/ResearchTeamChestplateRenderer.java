/*
 * Copies Bendy Lib bend amounts from the vanilla humanoid base model's body and arms onto
 * dedicated bend bones of the GeckoLib chestplate model. preRender runs the parent setup first.
 * setupBendBoneMatching then fetches the base model by reflection and calls matchBendBone once per
 * part. Each call turns the part's bend value and axis into X and Z rotations on the bone named
 * for that part in BEND_BONE_MAP.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.ResearchTeamChestplateModel;
import com.melrovan.ultraman.item.ResearchTeamChestplateItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * 研究队胸甲防具渲染器
 * BEND 效果在 GeckoLib 渲染时通过 GeoBone 同步应用
 */
public class ResearchTeamChestplateRenderer extends GeoArmorRenderer<ResearchTeamChestplateItem> {

    /**
     * 模型部位名称到 Bend 骨骼名称的映射
     */
    private static final Map<String, String> BEND_BONE_MAP = Map.of(
            "body", "torso_bend",
            "right_arm", "right_arm_bend",
            "left_arm", "left_arm_bend"
    );

    public ResearchTeamChestplateRenderer() {
        super(new ResearchTeamChestplateModel());
    }

    /**
     * 在渲染前同步 Bendy Lib 的 bend 变换到 GeoBone
     */
    @Override
    public void preRender(PoseStack poseStack, ResearchTeamChestplateItem animatable, BakedGeoModel model,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, int colour) {

        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, colour);

        // Passes flagged as re-renders skip the sync, so the bones keep the rotations written on
        // the earlier non-re-render pass.
        if (!isReRender) {
            // 只在第一次渲染时应用 bend
            setupBendBoneMatching(model);
        }
    }

    /**
     * 应用 Bendy Lib 的 bend 变换到 GeoBone
     */
    private void setupBendBoneMatching(BakedGeoModel model) {
        // A null here means the reflective lookup failed; no bone is touched, and the bend bones
        // keep whatever rotation they last had.
        HumanoidModel<?> baseModel = getBaseModel();
        if (baseModel == null) return;

        // 遍历所有需要匹配的部位
        matchBendBone(model, baseModel.body, "body");
        matchBendBone(model, baseModel.rightArm, "right_arm");
        matchBendBone(model, baseModel.leftArm, "left_arm");
    }

    /**
     * 将单个 ModelPart 的 BEND 变换应用到对应的 GeoBone
     */
    private void matchBendBone(BakedGeoModel model, ModelPart part, String partName) {
        // The part name only serves as a key into BEND_BONE_MAP. A name missing from the map, or a
        // model without the mapped bone, leaves every bone unchanged.
        String bendBoneName = BEND_BONE_MAP.get(partName);
        if (bendBoneName == null) return;

        Optional<GeoBone> optionalBendBone = model.getBone(bendBoneName);
        if (optionalBendBone.isEmpty()) return;

        GeoBone bendBone = optionalBendBone.get();
        BendyLibAccessor.BendParams bendParams = BendyLibAccessor.getBendParams(part);

        // Zeroing stops a bend written on an earlier frame from staying on the bone once the part
        // no longer reports one.
        if (bendParams == null) {
            // 如果没有 bend，重置旋转为 0
            bendBone.setRotX(0);
            bendBone.setRotY(0);
            bendBone.setRotZ(0);
            return;
        }

        /*
         * 分量计算公式：
         *   xComponent = cos(bendAxis) × bendValue
         *   zComponent = sin(bendAxis) × bendValue
         */
        float bendValue = bendParams.bendValue;
        float bendAxis = bendParams.bendAxis;

        // The axis angle splits one bend amount between two rotations. With value 0.5 and axis 0,
        // bendX is 0.5 and bendZ is 0; with axis π/2, bendX is about 0 and bendZ is 0.5.
        float bendX = bendValue * (float) Math.cos(bendAxis);
        float bendZ = bendValue * (float) Math.sin(bendAxis);

        // torso_bend 的 rotX 不需要反转（向前弯时 rotX 为正）
        // right_arm_bend / left_arm_bend 的 rotX 需要反转（摆动方向镜像）
        if ("torso_bend".equals(bendBoneName)) {
            bendBone.setRotX(bendX);
        } else {
            bendBone.setRotX(-bendX);
        }
        // Y is cleared because the bend feeds only the X and Z rotations.
        bendBone.setRotY(0);
        bendBone.setRotZ(bendZ);
    }

    /**
     * 获取基础模型
     */
    @SuppressWarnings("unchecked")
    private HumanoidModel<?> getBaseModel() {
        try {
            // The field is declared on GeoArmorRenderer itself, so the lookup targets that class
            // rather than this subclass. The lookup is repeated on every call.
            Field field = GeoArmorRenderer.class.getDeclaredField("baseModel");
            field.setAccessible(true);
            return (HumanoidModel<?>) field.get(this);
        } catch (Exception e) {
            // Any reflection failure, such as the field not existing, is swallowed and reported to
            // the caller as null.
            return null;
        }
    }
}
