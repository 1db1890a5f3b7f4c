/*
 * Renders the worn leggings with GeckoLib and makes the knee-bend bones follow the vanilla
 * humanoid legs. After the superclass's pre-render step, the renderer reads the base humanoid
 * model reflectively. It then copies each leg's bend, fetched through BendyLibAccessor, onto the
 * matching bend bone. The renderer holds no state beyond that fixed name map.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.GigGutsLeggingsModel;
import com.melrovan.ultraman.item.GigGutsLeggingsItem;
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

public class GigGutsLeggingsRenderer extends GeoArmorRenderer<GigGutsLeggingsItem> {

    /**
     * Maps each vanilla leg name to its GeckoLib bend bone; a leg name missing from here is
     * skipped by matchBendBone.
     */
    private static final Map<String, String> BEND_BONE_MAP = Map.of(
            "right_leg", "right_leg_bend",
            "left_leg", "left_leg_bend"
    );

    public GigGutsLeggingsRenderer() {
        super(new GigGutsLeggingsModel());
    }

    @Override
    public void preRender(PoseStack poseStack, GigGutsLeggingsItem animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        // Bend rotations are set only on the first pass, not on re-render passes that reuse this
        // model.
        if (!isReRender) {
            setupBendBoneMatching(model);
        }
    }

    /**
     * If the base model cannot be read, nothing is set and the bend bones keep their current
     * rotations.
     */
    private void setupBendBoneMatching(BakedGeoModel model) {
        HumanoidModel<?> baseModel = getBaseModel();
        if (baseModel == null) return;

        matchBendBone(model, baseModel.rightLeg, "right_leg");
        matchBendBone(model, baseModel.leftLeg, "left_leg");
    }

    /**
     * Turns the leg's bend amount and bend axis into X and Z rotations on the bend bone, with Y
     * always zero.
     */
    private void matchBendBone(BakedGeoModel model, ModelPart part, String partName) {
        String bendBoneName = BEND_BONE_MAP.get(partName);
        if (bendBoneName == null) return;

        Optional<GeoBone> optionalBendBone = model.getBone(bendBoneName);
        if (optionalBendBone.isEmpty()) return;

        GeoBone bendBone = optionalBendBone.get();
        BendyLibAccessor.BendParams bendParams = BendyLibAccessor.getBendParams(part);
        
        // With no bend data the bone is reset to straight instead of keeping a stale bend.
        if (bendParams == null) {
            bendBone.setRotX(0);
            bendBone.setRotY(0);
            bendBone.setRotZ(0);
            return;
        }

        float bendValue = bendParams.bendValue;
        float bendAxis = bendParams.bendAxis;

        // The axis is an angle in radians: value 0.5 with axis 0 gives rotX -0.5 and rotZ 0, while
        // axis π/2 gives rotX ≈ 0 and rotZ 0.5.
        float bendX = bendValue * (float) Math.cos(bendAxis);
        float bendZ = bendValue * (float) Math.sin(bendAxis);

        bendBone.setRotX(-bendX);
        bendBone.setRotY(0);
        bendBone.setRotZ(bendZ);
    }

    // Reads GeoArmorRenderer's baseModel field via reflection; null if it can't be read
    private HumanoidModel<?> getBaseModel() {
        try {
            // getDeclaredField does not search superclasses, so the lookup names GeoArmorRenderer,
            // which declares the field, rather than this subclass.
            Field field = GeoArmorRenderer.class.getDeclaredField("baseModel");
            field.setAccessible(true);
            return (HumanoidModel<?>) field.get(this);
        } catch (Exception e) {
            return null;
        }
    }
}
