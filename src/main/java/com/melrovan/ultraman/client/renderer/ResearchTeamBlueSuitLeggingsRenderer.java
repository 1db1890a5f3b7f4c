/*
 * Draws the worn blue suit leggings with GeckoLib and copies each vanilla leg's bend onto the
 * right_leg_bend and left_leg_bend bones. Each non-rerender preRender reads the parent's private
 * baseModel by reflection. It then calls matchBendBone for both legs, turning each leg's bend
 * value and axis angle into X and Z rotations on the matching bone. A missing base model or bone
 * leaves the rotations unchanged; a leg with no bend has its bone reset to zero.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.ResearchTeamBlueSuitLeggingsModel;
import com.melrovan.ultraman.item.ResearchTeamBlueSuitLeggingsItem;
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
 * 研究小队蓝衣装制服腿甲渲染器
 */
public class ResearchTeamBlueSuitLeggingsRenderer extends GeoArmorRenderer<ResearchTeamBlueSuitLeggingsItem> {
    
    /** 原版 ModelPart 名称到 bend 骨骼名称的映射 */
    private static final Map<String, String> BEND_BONE_MAP = Map.of(
        "right_leg", "right_leg_bend",
        "left_leg", "left_leg_bend"
    );
    
    public ResearchTeamBlueSuitLeggingsRenderer() {
        super(new ResearchTeamBlueSuitLeggingsModel());
    }
    
    @Override
    public void preRender(PoseStack poseStack, ResearchTeamBlueSuitLeggingsItem animatable,
                         BakedGeoModel model, MultiBufferSource bufferSource,
                         VertexConsumer buffer, boolean isReRender, float partialTick,
                         int packedLight, int packedOverlay, int colour) {
        // The parent's preRender runs first; the leg bend bones are set afterwards.
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        
        // 非重渲染时匹配 bend 骨骼
        if (!isReRender) {
            // Rerender passes reuse the rotations written on the first pass.
            setupBendBoneMatching(model);
        }
    }
    
    /**
     * 设置 bend 骨骼匹配
     */
    private void setupBendBoneMatching(BakedGeoModel model) {
        HumanoidModel<?> baseModel = getBaseModel();
        // If reflection fails, neither leg bone is updated and earlier rotations remain.
        if (baseModel == null) return;
        
        // 匹配左右腿的 bend 骨骼
        matchBendBone(model, baseModel.rightLeg, "right_leg");
        matchBendBone(model, baseModel.leftLeg, "left_leg");
    }
    
    /**
     * 匹配单个 bend 骨骼的旋转
     */
    private void matchBendBone(BakedGeoModel model, ModelPart part, String partName) {
        // Only the two leg names have entries; any other name returns at once.
        String bendBoneName = BEND_BONE_MAP.get(partName);
        if (bendBoneName == null) return;
        
        Optional<GeoBone> optionalBendBone = model.getBone(bendBoneName);
        // A model without the named bone is skipped silently.
        if (optionalBendBone.isEmpty()) return;
        
        GeoBone bendBone = optionalBendBone.get();
        
        // 从原版 ModelPart 读取 bend 参数
        BendyLibAccessor.BendParams bendParams = BendyLibAccessor.getBendParams(part);
        // Zeroing here clears any bend left from a previous frame when the leg is no longer bent.
        if (bendParams == null) {
            // 没有 bend，重置为 0
            bendBone.setRotX(0);
            bendBone.setRotY(0);
            bendBone.setRotZ(0);
            return;
        }
        
        // 将动作系统的 bend 参数直接应用到 GeckoLib 骨骼
        // bendValue: 弯曲角度 (radians)
        // bendAxis: 弯曲轴方向 (radians)
        float bendValue = bendParams.bendValue;
        float bendAxis = bendParams.bendAxis;
        
        // 计算 rotateX (弯曲轴的 X 分量) 和 rotateZ (弯曲轴的 Z 分量)
        float bendX = bendValue * (float) Math.cos(bendAxis);
        float bendZ = bendValue * (float) Math.sin(bendAxis);
        
        // Both legs negate X, so the example above becomes a rotation of +0.6 about X. Z keeps its
        // sign and Y is always cleared.
        bendBone.setRotX(-bendX);
        bendBone.setRotY(0);
        bendBone.setRotZ(bendZ);
    }
    
    /**
     * 获取 GeoArmorRenderer 的私有 baseModel 字段
     */
    private HumanoidModel<?> getBaseModel() {
        try {
            // The field is resolved by name on every call. Any failure, including a missing field,
            // denied access or a failed cast, makes the method return null.
            Field field = GeoArmorRenderer.class.getDeclaredField("baseModel");
            field.setAccessible(true);
            return (HumanoidModel<?>) field.get(this);
        } catch (Exception e) {
            return null;
        }
    }
}
