/*
 * Draws a GeckoLib beam effect fitted to a player's legs, using the registered virtual capsule
 * item as the animatable. renderVfxOnPlayer stores the player on the model class and the player's
 * humanoid model here, then calls render. That call reaches preRender, which triggers the
 * animation and copies leg poses and bends onto bones. It then reaches actuallyRender, which flips
 * and offsets the pose and draws every bone at full brightness. The current player must be set
 * before render and is cleared afterwards, even on an exception. getInstanceId derives from that
 * player, so each player gets its own animation instance.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.GigaSpaciumBeamLiziModel;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.item.VirtualBetaCapsule;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

public class GigaSpaciumBeamLiziRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {
    
    /**
     * Fetched lazily from the item registry on first render and then shared by every renderer
     * instance.
     */
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE;
    /**
     * Set on each renderVfxOnPlayer call and read by setupBoneMatching; it is not cleared
     * afterwards.
     */
    private HumanoidModel<?> currentPlayerModel;
    
    /**
     * Applied in actuallyRender after the axis flip, so it is measured along the flipped Y axis.
     */
    private static final float VFX_Y_OFFSET = -1.5F;
    
    public GigaSpaciumBeamLiziRenderer() {
        super(new GigaSpaciumBeamLiziModel());
    }
    
    public void renderVfxOnPlayer(AbstractClientPlayer player, PoseStack poseStack, 
                                  MultiBufferSource bufferSource, int packedLight, 
                                  float partialTick, HumanoidModel<?> playerModel) {
        try {
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
            }

            // preRender, actuallyRender and getInstanceId all read this player, so it has to be
            // set before render runs.
            GigaSpaciumBeamLiziModel.setCurrentRenderingPlayer(player);
            this.currentPlayerModel = playerModel;

            ResourceLocation textureResource = ((GigaSpaciumBeamLiziModel) model).getTextureResource(VIRTUAL_CAPSULE_INSTANCE);
            RenderType renderType = UltramanRenderTypes.ultraGlowAdditive(textureResource);
            
            // The effect ignores the packedLight argument and always draws at full brightness.
            int maxLight = LightTexture.FULL_BRIGHT;

            render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, 
                   renderType, null, maxLight, partialTick);

            // Cleared so that later renders of this model are not treated as on-player; the catch
            // block clears it too.
            GigaSpaciumBeamLiziModel.setCurrentRenderingPlayer(null);
        } catch (Exception e) {
            UltramanMod.LOGGER.error("Giga Spacium Beam Lizi VFX Render Error: ", e);
            GigaSpaciumBeamLiziModel.setCurrentRenderingPlayer(null);
        }
    }
    
    @Override
    public void preRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model, 
            @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, 
            boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        
        // super.preRender is not called, so this method records the object translation matrix and
        // applies scaling itself.
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());

        AbstractClientPlayer player = GigaSpaciumBeamLiziModel.getCurrentRenderingPlayer();
        if (player != null) {
            long instanceId = getInstanceId(animatable);
            // Limb swing is zero and isMoving is false; the player is attached through the ENTITY
            // data ticket for controllers that need it.
            AnimationState<VirtualBetaCapsule> animationState = new AnimationState<>(animatable, 0.0f, 0.0f, partialTick, false);
            
            animationState.setData(DataTickets.ENTITY, player);
            
            // The trigger is issued every frame for this player's instance, and handleAnimations
            // then poses the bones.
            animatable.triggerAnim(player, instanceId, "main_controller", "giga_spacium_beam_lizi");
            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }
        
        scaleModelForRender(scaleWidth, scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
        // Runs after handleAnimations, so the leg positions and bends copied from the player
        // override animated values on those bones.
        setupBoneMatching(model);
    }
    
    @Override
    public void actuallyRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model, 
            @Nullable RenderType renderType, MultiBufferSource bufferSource, 
            @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, 
            int packedLight, int packedOverlay, int colour) {
        // The flip and offsets below are popped at the end, so they do not leak to the caller's
        // pose stack.
        poseStack.pushPose();
        
        // Invert X and Y axes and offset the VFX downward onto the body
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0, VFX_Y_OFFSET, 0);
        
        AbstractClientPlayer player = GigaSpaciumBeamLiziModel.getCurrentRenderingPlayer();
        if (player != null) {
            Minecraft mc = Minecraft.getInstance();
            boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();
            boolean isThisPlayer = mc.player != null && mc.player.getId() == player.getId();
            
            // The Z axis is not flipped, so -0.5 moves along the original Z for the local player's
            // own first-person view.
            if (isFirstPerson && isThisPlayer) {
                // Shift backward in first person for the local player
                poseStack.translate(0, 0, -0.5F);
            }
        }
        
        poseStack.translate(0, 0.01F, 0);
        
        // Captured after every transform so bone render positions are relative to the final
        // flipped and offset frame.
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());
        
        int maxLight = LightTexture.FULL_BRIGHT;
        
        for (GeoBone group : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, 
                            buffer, isReRender, partialTick, maxLight, 
                            packedOverlay, colour);
        }
        
        poseStack.popPose();
    }
    
    private void setupBoneMatching(BakedGeoModel model) {
        // Without a player model, the leg bones keep whatever the animation set.
        if (currentPlayerModel == null) return;
        
        matchPlayerModelPart(model, currentPlayerModel.rightLeg, "right_leg", true);
        matchLegBend(model, currentPlayerModel.rightLeg, "right_leg_bend");
        matchPlayerModelPart(model, currentPlayerModel.leftLeg, "left_leg", false);
        matchLegBend(model, currentPlayerModel.leftLeg, "left_leg_bend");
    }
    
    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName, boolean isRightLeg) {
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();
            
            // The leg is shifted 2 units outward from its part offset, and Y is re-based from 12.
            // For example, a right leg at x -1.9, y 12 gives posX 0.1 and posY 0.
            float legXCalc = part.x * 1.0F;
            if (isRightLeg) {
                legXCalc += 2.0F;
            } else {
                legXCalc -= 2.0F;
            }
            bone.setPosX(legXCalc);
            bone.setPosY(-part.y + 12.0F);
            bone.setPosZ(part.z + 0.0F);
            // X and Y rotations are negated while Z is kept.
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }
    
    private void matchLegBend(BakedGeoModel model, ModelPart part, String boneName) {
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();
            
            BendyLibAccessor.BendParams bendParams = BendyLibAccessor.getBendParams(part);
            // Bends under 0.01 in magnitude count as straight and reset the bone, the same as
            // missing bend data.
            if (bendParams != null && Math.abs(bendParams.bendValue) > 0.01f) {
                // The axis is in radians: value 1.0 at axis 0 gives rotX -1.0 and rotZ 0.
                float bendX = bendParams.bendValue * (float) Math.cos(bendParams.bendAxis);
                float bendZ = bendParams.bendValue * (float) Math.sin(bendParams.bendAxis);
                
                bone.setRotX(-bendX);
                bone.setRotY(0);
                bone.setRotZ(bendZ);
            } else {
                bone.setRotX(0);
                bone.setRotY(0);
                bone.setRotZ(0);
            }
        }
    }
    
    // Separate animation instance per player while rendering on a player
    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        AbstractClientPlayer player = GigaSpaciumBeamLiziModel.getCurrentRenderingPlayer();
        if (player != null) {
            // The constant offset keys the instance by player, so player ID 42 maps to 888930 and
            // each player animates independently.
            return player.getId() + 888888L;
        }
        // With no current player, the instance falls back to the capsule object's hash code.
        return animatable.hashCode();
    }
}
