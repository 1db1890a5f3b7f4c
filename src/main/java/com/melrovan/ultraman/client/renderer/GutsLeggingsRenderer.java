package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.GutsLeggingsModel;
import com.melrovan.ultraman.item.GutsLeggingsItem;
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
 * Renderer for Guts Leggings armor worn on player
 * <p>
 * Extends GeoArmorRenderer to integrate with GeckoLib's armor system.
 * The GeoArmorRenderer automatically handles:
 * <ul>
 *   <li>Matching bones to vanilla ModelParts (rightLeg, leftLeg)</li>
 *   <li>Hiding the base model's leggings geometry</li>
 *   <li>Animation playback from GeckoLib scheduler</li>
 *   <li>Positioning relative to player model</li>
 * </ul>
 */
public class GutsLeggingsRenderer extends GeoArmorRenderer<GutsLeggingsItem> {
    // Maps vanilla part names to the bend bones of the composite model
    private static final Map<String, String> BEND_BONE_MAP = Map.of(
        "right_leg", "right_leg_bend",
        "left_leg", "left_leg_bend"
    );

    /**
     * GeckoLib places the bones; preRender then writes bend rotations onto the two leg bend bones.
     */
    public GutsLeggingsRenderer() {
        super(new GutsLeggingsModel());
    }
    
    @Override
    public void preRender(PoseStack poseStack, GutsLeggingsItem animatable, BakedGeoModel model,
                        MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                        float partialTick, int packedLight, int packedOverlay, int colour) {
        // Bend bones are set after super.preRender, and only on the first pass; re-renders keep
        // the rotations already written.
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, colour);
        
        // Skip re-renders
        if (!isReRender) {
            // Set up bend bone matching using actual render parameters
            setupBendBoneMatching(model);
        }
    }
    
    /**
     * Set up matching between composite model bones and vanilla player leg parts
     * This uses the bend parameters read through BendyLibAccessor
     */
    private void setupBendBoneMatching(BakedGeoModel model) {
        // A null base model leaves both leg bend bones with the rotation they last had.
        HumanoidModel<?> baseModel = getBaseModel();
        if (baseModel == null) return;
        
        matchBendBone(model, baseModel.rightLeg, "right_leg");
        matchBendBone(model, baseModel.leftLeg, "left_leg");
    }
    
    /**
     * Match a specific bend bone to vanilla leg part
     * Uses bendValue and bendAxis from BendParams
     */
    private void matchBendBone(BakedGeoModel model, ModelPart part, String partName) {
        // Only right_leg and left_leg are mapped; other names are ignored.
        String bendBoneName = BEND_BONE_MAP.get(partName);
        if (bendBoneName == null) return;
        
        Optional<GeoBone> optionalBendBone = model.getBone(bendBoneName);
        // A model without this bone is rendered without bending.
        if (optionalBendBone.isEmpty()) return;
        
        GeoBone bendBone = optionalBendBone.get();
        
        // Get bend params from BendyLibAccessor
        BendyLibAccessor.BendParams bendParams = BendyLibAccessor.getBendParams(part);
        // Missing bend data resets the bone to zero, so an earlier bend does not persist.
        if (bendParams == null) {
            // No bend for this part, set to zero rotation
            bendBone.setRotX(0);
            bendBone.setRotY(0);
            bendBone.setRotZ(0);
            return;
        }
        
        // Use bendValue and bendAxis to set rotation
        float bendValue = bendParams.bendValue;
        float bendAxis = bendParams.bendAxis;
        
        // Calculate X and Z rotation from bendAxis
        float bendX = bendValue * (float) Math.cos(bendAxis);
        float bendZ = bendValue * (float) Math.sin(bendAxis);
        
        // Legs use negated X rotation, like the arms
        bendBone.setRotX(-bendX);
        bendBone.setRotY(0);
        bendBone.setRotZ(bendZ);
    }
    
    /**
     * Get access to the base model via reflection
     */
    private HumanoidModel<?> getBaseModel() {
        try {
            // Reads GeckoLib's field by name on every call; any failure returns null instead of
            // throwing.
            Field field = GeoArmorRenderer.class.getDeclaredField("baseModel");
            field.setAccessible(true);
            return (HumanoidModel<?>) field.get(this);
        } catch (Exception e) {
            return null;
        }
    }
}
