package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.GutsChestplateModel;
import com.melrovan.ultraman.item.GutsChestplateItem;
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
 * Renderer for Guts Chestplate armor worn on player
 * <p>
 * Extends GeoArmorRenderer to integrate with GeckoLib's armor system.
 * The GeoArmorRenderer automatically handles:
 * <ul>
 *   <li>Matching bones to vanilla ModelParts (body, rightArm, leftArm)</li>
 *   <li>Hiding the base model's chestplate geometry</li>
 *   <li>Animation playback from GeckoLib scheduler</li>
 *   <li>Positioning relative to player model</li>
 * </ul>
 */
public class GutsChestplateRenderer extends GeoArmorRenderer<GutsChestplateItem> {
    // Maps vanilla part names to the bend bones of the composite model
    private static final Map<String, String> BEND_BONE_MAP = Map.of(
        "body", "torso_bend",  // Body rotation from torso_bend
        "right_arm", "right_arm_bend",
        "left_arm", "left_arm_bend"
    );

    /**
     * GeckoLib places the bones; preRender then writes bend rotations onto the bend bones.
     */
    public GutsChestplateRenderer() {
        super(new GutsChestplateModel());
    }
    
    @Override
    public void preRender(PoseStack poseStack, GutsChestplateItem animatable, BakedGeoModel model,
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
     * Set up matching between composite model bones and vanilla player body parts
     * This uses the bend parameters read through BendyLibAccessor
     */
    private void setupBendBoneMatching(BakedGeoModel model) {
        // A null base model leaves every bend bone with the rotation it last had.
        HumanoidModel<?> baseModel = getBaseModel();
        if (baseModel == null) return;
        
        matchBendBone(model, baseModel.body, "body");
        matchBendBone(model, baseModel.rightArm, "right_arm");
        matchBendBone(model, baseModel.leftArm, "left_arm");
    }
    
    /**
     * Match a specific bend bone to vanilla body part
     * Uses bendValue and bendAxis from BendParams
     */
    private void matchBendBone(BakedGeoModel model, ModelPart part, String partName) {
        // Unmapped part names are ignored; the map covers only the body and both arms.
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
        // X = bendValue * cos(bendAxis), Z = bendValue * sin(bendAxis)
        float bendX = bendValue * (float) Math.cos(bendAxis);
        float bendZ = bendValue * (float) Math.sin(bendAxis);
        
        // Torso keeps the X rotation, arms use it negated
        if ("torso_bend".equals(bendBoneName)) {
            // Only the X sign differs between torso and arms; Z is applied as computed to all
            // three.
            bendBone.setRotX(bendX);
        } else {
            // Arms: negative X
            bendBone.setRotX(-bendX);
        }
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
