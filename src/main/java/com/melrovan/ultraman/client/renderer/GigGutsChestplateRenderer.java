/*
 * Renders the GigGuts chestplate as GeckoLib armor and, after the standard preRender, copies bend
 * data from the body and both arms of the armor's base humanoid model onto bend bones. The base
 * model is read by reflection from GeoArmorRenderer on each first-pass preRender. When it cannot
 * be read, matching is skipped. Each bend's value and axis angle are split into X and Z rotations,
 * with the X sign kept for the torso and negated for the arms.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.GigGutsChestplateModel;
import com.melrovan.ultraman.item.GigGutsChestplateItem;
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

public class GigGutsChestplateRenderer extends GeoArmorRenderer<GigGutsChestplateItem> {

    // Map player model parts to GeckoLib bend bones
    private static final Map<String, String> BEND_BONE_MAP = Map.of(
        "body", "torso_bend",
        "right_arm", "right_arm_bend",
        "left_arm", "left_arm_bend"
    );

    public GigGutsChestplateRenderer() {
        super(new GigGutsChestplateModel());
    }

    @Override
    public void preRender(PoseStack poseStack, GigGutsChestplateItem animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);

        // Bend matching runs only on the first pass, so re-render passes reuse the rotations
        // already set this frame.
        if (!isReRender) {
            setupBendBoneMatching(model);
        }
    }

    private void setupBendBoneMatching(BakedGeoModel model) {
        HumanoidModel<?> baseModel = getBaseModel();
        if (baseModel == null) {
            return;
        }

        matchBendBone(model, baseModel.body, "body");
        matchBendBone(model, baseModel.rightArm, "right_arm");
        matchBendBone(model, baseModel.leftArm, "left_arm");
    }

    private void matchBendBone(BakedGeoModel model, ModelPart part, String partName) {
        String bendBoneName = BEND_BONE_MAP.get(partName);
        if (bendBoneName == null) {
            return;
        }

        Optional<GeoBone> optionalBendBone = model.getBone(bendBoneName);
        if (optionalBendBone.isEmpty()) {
            return;
        }

        GeoBone bendBone = optionalBendBone.get();
        BendyLibAccessor.BendParams bendParams = BendyLibAccessor.getBendParams(part);
        // Without bend data the bone is reset to zero on all axes, so a bend from an earlier frame
        // does not linger.
        if (bendParams == null) {
            bendBone.setRotX(0);
            bendBone.setRotY(0);
            bendBone.setRotZ(0);
            return;
        }

        float bendValue = bendParams.bendValue;
        float bendAxis = bendParams.bendAxis;

        // Example: bendValue 0.4 at axis π/2 gives bendX about 0 and bendZ 0.4; at axis 0 it gives
        // bendX 0.4 and bendZ 0.
        float bendX = bendValue * (float) Math.cos(bendAxis);
        float bendZ = bendValue * (float) Math.sin(bendAxis);

        if ("torso_bend".equals(bendBoneName)) {
            // Torso bend keeps the X sign
            bendBone.setRotX(bendX);
        } else {
            // Arm bends are negated on X
            bendBone.setRotX(-bendX);
        }
        // Y is always zeroed and Z keeps its sign for every bend bone; only X differs between
        // torso and arms.
        bendBone.setRotY(0);
        bendBone.setRotZ(bendZ);
    }

    // Access baseModel private field from GeoArmorRenderer
    private HumanoidModel<?> getBaseModel() {
        try {
            // The lookup runs on every call; any exception, including a missing field or failed
            // cast, returns null and disables matching for that frame.
            Field field = GeoArmorRenderer.class.getDeclaredField("baseModel");
            field.setAccessible(true);
            return (HumanoidModel<?>) field.get(this);
        } catch (Exception e) {
            return null;
        }
    }
}
