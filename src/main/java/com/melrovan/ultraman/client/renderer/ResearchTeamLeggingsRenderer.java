/*
 * Copies Bendy Lib bend amounts from the vanilla humanoid base model's legs onto the
 * right_leg_bend and left_leg_bend bones of the GeckoLib leggings model. preRender runs the parent
 * setup, then setupBendBoneMatching reads the base model by reflection. It calls matchBendBone
 * once per leg, and each call turns a bend value and axis into X and Z bone rotations.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.ResearchTeamLeggingsModel;
import com.melrovan.ultraman.item.ResearchTeamLeggingsItem;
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
 * 研究队护腿防具渲染器
 * 用于在玩家腿上渲染模型
 * BEND 效果在 GeckoLib 渲染时通过 GeoBone 同步应用
 */
public class ResearchTeamLeggingsRenderer extends GeoArmorRenderer<ResearchTeamLeggingsItem> {

    /**
     * 模型部位名称到 Bend 骨骼名称的映射
     */
    private static final Map<String, String> BEND_BONE_MAP = Map.of(
            "right_leg", "right_leg_bend",
            "left_leg", "left_leg_bend"
    );

    public ResearchTeamLeggingsRenderer() {
        super(new ResearchTeamLeggingsModel());
    }

    /**
     * 在渲染前同步 Bendy Lib 的 bend 变换到 GeoBone
     */
    @Override
    public void preRender(PoseStack poseStack, ResearchTeamLeggingsItem animatable,
            BakedGeoModel model,
            MultiBufferSource bufferSource,
            VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, int colour) {

        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, colour);

        // Re-render passes skip the sync, so the bones keep the rotations set on the earlier
        // non-re-render pass.
        if (!isReRender) {
            // 只在第一次渲染时应用 bend
            setupBendBoneMatching(model);
        }
    }

    /**
     * 应用 Bendy Lib 的 bend 变换到 GeoBone
     */
    private void setupBendBoneMatching(BakedGeoModel model) {
        // When reflection fails, neither leg bone is touched, and both keep their last rotations.
        HumanoidModel<?> baseModel = getBaseModel();
        if (baseModel == null) return;

        // 遍历所有需要匹配的部位
        matchBendBone(model, baseModel.rightLeg, "right_leg");
        matchBendBone(model, baseModel.leftLeg, "left_leg");
    }

    /**
     * 将单个 ModelPart 的 BEND 变换应用到对应的 GeoBone
     */
    private void matchBendBone(BakedGeoModel model, ModelPart part, String partName) {
        // The part name is a key into BEND_BONE_MAP only. An unmapped name, or a model lacking the
        // mapped bone, returns without changing anything.
        String bendBoneName = BEND_BONE_MAP.get(partName);
        if (bendBoneName == null) return;

        Optional<GeoBone> optionalBendBone = model.getBone(bendBoneName);
        if (optionalBendBone.isEmpty()) return;

        GeoBone bendBone = optionalBendBone.get();
        BendyLibAccessor.BendParams bendParams = BendyLibAccessor.getBendParams(part);

        // Resetting here clears a bend left from an earlier frame once the leg stops reporting
        // one.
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

        // Example: value 0.4 with axis π gives bendX -0.4 and bendZ about 0, so the X rotation
        // written below becomes +0.4.
        float bendX = bendValue * (float) Math.cos(bendAxis);
        float bendZ = bendValue * (float) Math.sin(bendAxis);

        // 直接应用旋转到 GeckoLib GeoBone，rotX 取反
        bendBone.setRotX(-bendX);
        // Y is always cleared, since the bend only feeds X and Z.
        bendBone.setRotY(0);
        bendBone.setRotZ(bendZ);
    }

    /**
     * 获取基础模型
     */
    @SuppressWarnings("unchecked")
    private HumanoidModel<?> getBaseModel() {
        try {
            // The base model sits in a field declared on GeoArmorRenderer, so the lookup uses that
            // class. It runs again on every call.
            Field field = GeoArmorRenderer.class.getDeclaredField("baseModel");
            field.setAccessible(true);
            return (HumanoidModel<?>) field.get(this);
        } catch (Exception e) {
            // Any reflection failure becomes null, which makes the caller skip both legs.
            return null;
        }
    }
}
