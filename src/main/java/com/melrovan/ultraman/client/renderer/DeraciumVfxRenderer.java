/*
 * Draws a full-bright translucent effect model on a player's body, using one shared item instance
 * as the animatable. renderVfxOnPlayer puts the player in a static slot on DeraciumVfxModel and
 * stores the player's humanoid model, then calls GeckoLib's render, whose preRender and
 * actuallyRender read that slot. preRender animates with a fresh state and copies the body pose
 * onto the "body" bone. actuallyRender flips and offsets the pose and draws every bone
 * full-bright. The slot is cleared after render and on any exception.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.model.DeraciumVfxModel;
import com.melrovan.ultraman.client.render.BeamExtensionState;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.item.VirtualBetaCapsule;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * Deracium VFX Renderer.
 */
public class DeraciumVfxRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {

    /**
     * Filled lazily from the item registry on first use and shared by all instances of this
     * renderer.
     */
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE = null;
    /**
     * Set on each renderVfxOnPlayer call; when it is null, preRender skips bone matching.
     */
    private HumanoidModel<?> currentPlayerModel;
    private static final float VFX_Y_OFFSET = -1.50F;

    public DeraciumVfxRenderer() {
        super(new DeraciumVfxModel());
    }

    /**
     * The incoming packedLight is not used; FULL_BRIGHT is passed instead so the effect ignores
     * surrounding light.
     */
    public void renderVfxOnPlayer(AbstractClientPlayer player, PoseStack poseStack, MultiBufferSource bufferSource,
                                   int packedLight, float partialTick, HumanoidModel<?> playerModel) {
        try {
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
            }

            DeraciumVfxModel.setCurrentRenderingPlayer(player);
            this.currentPlayerModel = playerModel;

            ResourceLocation textureResource = ((DeraciumVfxModel) this.model).getTextureResource(VIRTUAL_CAPSULE_INSTANCE);
            // Use emissive rendering.
            RenderType renderType = RenderType.entityTranslucentEmissive(textureResource);
            int maxLight = LightTexture.FULL_BRIGHT;

            // No vertex consumer is passed, leaving buffer selection to the GeckoLib render path
            // with the emissive type above.
            render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, renderType, null, maxLight, partialTick);

            // Cleared so later renders through DeraciumVfxModel do not see this player.
            DeraciumVfxModel.setCurrentRenderingPlayer(null);

        } catch (Exception e) {
            // Logged and swallowed, so a failing frame only loses the effect; the slot is cleared
            // because the normal clear was skipped.
            UltramanMod.LOGGER.error("Deracium VFX Render Error: ", e);
            DeraciumVfxModel.setCurrentRenderingPlayer(null);
        }
    }

    /**
     * Drives the animations directly with a fixed animation state and matches bones to the player model.
     */
    @Override
    public void preRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
                          @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                          int colour) {
        // Saves the pose before scaling and before the flips in actuallyRender.
        this.objectRenderTranslations = new org.joml.Matrix4f(poseStack.last().pose());

        // Animation state with zero tick values, tied to the rendering player
        Player player = DeraciumVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            software.bernie.geckolib.animation.AnimationState<VirtualBetaCapsule> animationState =
                new software.bernie.geckolib.animation.AnimationState<>(animatable, 0.0F, 0.0F, partialTick, false);
            // Uses a per-player id from BeamExtensionState, so players keep separate animation
            // data on the shared item.
            long instanceId = getInstanceId(animatable);
            animationState.setData(DataTickets.ENTITY, player);

            // Animate directly through the model.
            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }

        scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);

        // Runs after handleAnimations, so the body pose written here is the final value for that
        // bone in preRender.
        setupBoneMatching(model);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
                               @Nullable RenderType renderType, MultiBufferSource bufferSource,
                               @Nullable VertexConsumer buffer, boolean isReRender, float partialTick,
                               int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();
        // Mirrors X and Y; later Y translations are therefore inverted in the parent pose.
        poseStack.scale(-1, -1, 1);
        // In flipped space this lifts the model by 1.5.
        poseStack.translate(0.0F, VFX_Y_OFFSET, 0.0F);

        // First-person: render VFX closer to camera.
        Player player = DeraciumVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();

            // Consider only the local player.
            boolean isThisPlayer = mc.player != null && mc.player.getId() == player.getId();
            if (isFirstPerson && isThisPlayer) {
                // Z is not mirrored, so this moves the effect 0.5 along -Z.
                poseStack.translate(0.0F, 0.0F, -0.50F);
            }
        }

        // This is -0.01 upward in the parent pose, giving a net lift of 1.49 with VFX_Y_OFFSET.
        poseStack.translate(0.0F, 0.01F, 0.0F);

        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());

        // packedLight is replaced again so every bone is drawn full-bright.
        int maxLight = LightTexture.FULL_BRIGHT;
        for (GeoBone group : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, buffer,
                             isReRender, partialTick, maxLight, packedOverlay, colour);
        }

        poseStack.popPose();
    }

    private void setupBoneMatching(BakedGeoModel model) {
        if (this.currentPlayerModel == null) {
            return;
        }

        // Only the body is matched; no bend bone is set by this renderer.
        matchPlayerModelPart(model, this.currentPlayerModel.body, "body");
    }

    private void matchPlayerModelPart(BakedGeoModel model, net.minecraft.client.model.geom.ModelPart part, String boneName) {
        java.util.Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();
            // Example: part.x 2 and part.z 0 give posX 1.5 and posZ 0.75; Y and the X and Y
            // rotations are negated, Z rotation is kept.
            bone.setPosX(part.x * 0.75f);
            bone.setPosY(-part.y + 0f);
            bone.setPosZ(part.z + 0.75f);
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }

    /**
     * Per-player id during a render; otherwise the shared item's hashCode, so every call outside a
     * render shares one id.
     */
    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        Player player = DeraciumVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            return BeamExtensionState.getDeraciumVfxInstanceId(player);
        }
        return animatable.hashCode();
    }
}
