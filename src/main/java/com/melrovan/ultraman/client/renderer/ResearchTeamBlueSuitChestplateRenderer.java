/*
 * Draws the worn blue suit chestplate with GeckoLib and copies bend data from the vanilla humanoid
 * body and arms onto matching GeckoLib bones. On each non-rerender pass, preRender calls
 * setupBendBoneMatching. That method reads the parent's private baseModel by reflection and calls
 * matchBendBone for the body and both arms. matchBendBone maps the part name to a bone name, reads
 * the part's bend value and axis angle, and converts them into X and Z bone rotations. A missing
 * base model or bone leaves rotations as they were; a part with no bend gets its bone zeroed.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.ResearchTeamBlueSuitChestplateModel;
import com.melrovan.ultraman.item.ResearchTeamBlueSuitChestplateItem;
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
 * 研究小队蓝衣装制服胸甲渲染器
 */
public class ResearchTeamBlueSuitChestplateRenderer extends GeoArmorRenderer<ResearchTeamBlueSuitChestplateItem> {
    
    /** 原版 ModelPart 名称到 bend 骨骼名称的映射 */
    private static final Map<String, String> BEND_BONE_MAP = Map.of(
        "body", "torso_bend",
        "right_arm", "right_arm_bend",
        "left_arm", "left_arm_bend"
    );
    
    public ResearchTeamBlueSuitChestplateRenderer() {
        super(new ResearchTeamBlueSuitChestplateModel());
    }
    
    @Override
    public void preRender(PoseStack poseStack, ResearchTeamBlueSuitChestplateItem animatable,
                         BakedGeoModel model, MultiBufferSource bufferSource,
                         VertexConsumer buffer, boolean isReRender, float partialTick,
                         int packedLight, int packedOverlay, int colour) {
        // The parent's preRender runs first, and the bend bones are written after it.
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        
        // 非重渲染时匹配 bend 骨骼
        if (!isReRender) {
            // Rerender passes skip this step and keep the rotations written on the first pass.
            setupBendBoneMatching(model);
        }
    }
    
    /**
     * 设置 bend 骨骼匹配
     */
    private void setupBendBoneMatching(BakedGeoModel model) {
        // A null result means reflection failed. No bone is touched in that case, so the rotations
        // from an earlier frame stay as they were.
        HumanoidModel<?> baseModel = getBaseModel();
        if (baseModel == null) return;
        
        // 匹配各部位的 bend 骨骼
        matchBendBone(model, baseModel.body, "body");
        matchBendBone(model, baseModel.rightArm, "right_arm");
        matchBendBone(model, baseModel.leftArm, "left_arm");
    }
    
    /**
     * 匹配单个 bend 骨骼的旋转
     */
    private void matchBendBone(BakedGeoModel model, ModelPart part, String partName) {
        // An unknown part name has no map entry, and the method returns without touching any bone.
        String bendBoneName = BEND_BONE_MAP.get(partName);
        if (bendBoneName == null) return;
        
        Optional<GeoBone> optionalBendBone = model.getBone(bendBoneName);
        // Models that lack this bend bone are left alone.
        if (optionalBendBone.isEmpty()) return;
        
        GeoBone bendBone = optionalBendBone.get();
        
        // 从原版 ModelPart 读取 bend 参数
        BendyLibAccessor.BendParams bendParams = BendyLibAccessor.getBendParams(part);
        // Zeroing here means a bend applied on an earlier frame does not stay once the part stops
        // bending.
        if (bendParams == null) {
            // 没有 bend，重置为 0
            bendBone.setRotX(0);
            bendBone.setRotY(0);
            bendBone.setRotZ(0);
            return;
        }
        
        // 将动作系统的 bend 参数直接应用到 GeckoLib 骨骼
        float bendValue = bendParams.bendValue;
        float bendAxis = bendParams.bendAxis;
        
        // The value and axis are split into X and Z components. With value 0.5: axis 0 gives X 0.5
        // and Z 0; axis π/2 gives X about 0 and Z 0.5.
        float bendX = bendValue * (float) Math.cos(bendAxis);
        float bendZ = bendValue * (float) Math.sin(bendAxis);
        
        // 躯干直接使用 bendX，手臂取反
        if ("torso_bend".equals(bendBoneName)) {
            // Only the torso keeps the X sign; both arm bones get it negated. Z keeps the same
            // sign for every bone.
            bendBone.setRotX(bendX);
        } else {
            bendBone.setRotX(-bendX);
        }
        // Y rotation is always cleared, so a bend never twists a bone about its length.
        bendBone.setRotY(0);
        bendBone.setRotZ(bendZ);
    }
    
    /**
     * 获取 GeoArmorRenderer 的私有 baseModel 字段
     */
    private HumanoidModel<?> getBaseModel() {
        try {
            // The field is looked up on every call by its name on GeoArmorRenderer. Any exception,
            // such as a missing field, blocked access or a failed cast, becomes null.
            Field field = GeoArmorRenderer.class.getDeclaredField("baseModel");
            field.setAccessible(true);
            return (HumanoidModel<?>) field.get(this);
        } catch (Exception e) {
            return null;
        }
    }
}
