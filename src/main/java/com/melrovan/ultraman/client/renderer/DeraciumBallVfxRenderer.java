/*
 * Draws a full-bright translucent effect model on a player's right arm, using one shared item
 * instance as the animatable. renderVfxOnPlayer puts the player in a static slot on
 * DeraciumBallVfxModel and stores the player's humanoid model, then calls GeckoLib's render, which
 * reaches preRender and actuallyRender. Those methods and getInstanceId read the static player
 * back. preRender animates with a fresh state and copies the arm pose and bend onto bones, and
 * actuallyRender flips and offsets the pose before drawing every bone full-bright. The static slot
 * is cleared after render and on any exception, so outside a call getInstanceId falls back to the
 * item's hashCode.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.DeraciumBallVfxModel;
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

public class DeraciumBallVfxRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {

    /**
     * Filled lazily from the item registry on first use and shared by every instance of this
     * renderer, since the field is static.
     */
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE = null;
    /**
     * Set on each renderVfxOnPlayer call and read by setupBoneMatching during that same render;
     * when it is null, bone matching is skipped.
     */
    private HumanoidModel<?> currentPlayerModel;
    /**
     * Applied after the Y flip in actuallyRender, so -1.5 in flipped space moves the model 1.5
     * upward in the parent pose.
     */
    private static final float VFX_Y_OFFSET = -1.50F;

    public DeraciumBallVfxRenderer() {
        super(new DeraciumBallVfxModel());
    }

    /**
     * The player must be published before render runs, because preRender, actuallyRender and
     * getInstanceId all read it from the model class's static slot.
     */
    public void renderVfxOnPlayer(AbstractClientPlayer player, PoseStack poseStack, MultiBufferSource bufferSource,
                                   int packedLight, float partialTick, HumanoidModel<?> playerModel) {
        try {
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
            }

            DeraciumBallVfxModel.setCurrentRenderingPlayer(player);
            this.currentPlayerModel = playerModel;

            ResourceLocation textureResource = ((DeraciumBallVfxModel) this.model).getTextureResource(VIRTUAL_CAPSULE_INSTANCE);
            RenderType renderType = RenderType.entityTranslucentEmissive(textureResource);
            // The incoming packedLight is ignored in favour of full-bright light,
            // so the effect does not darken with its surroundings.
            int maxLight = LightTexture.FULL_BRIGHT;

            // No vertex consumer is passed here, so buffer selection is left to the GeckoLib
            // render path with the emissive render type built above.
            render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, renderType, null, maxLight, partialTick);

            // Cleared so that later renders through this model class do not pick up this player.
            DeraciumBallVfxModel.setCurrentRenderingPlayer(null);

        } catch (Exception e) {
            // The exception is logged and not rethrown, so a failing frame only loses the effect;
            // the slot is cleared here too because the normal clear above was skipped.
            UltramanMod.LOGGER.error("Deracium Ball VFX Render Error: ", e);
            DeraciumBallVfxModel.setCurrentRenderingPlayer(null);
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
        // The pose is saved before scaling and the flips in actuallyRender are applied.
        this.objectRenderTranslations = new org.joml.Matrix4f(poseStack.last().pose());

        // Animation state with zero tick values, tied to the rendering player
        Player player = DeraciumBallVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            // Limb swing and limb swing amount are zero and the state is marked as not moving, so
            // only partialTick varies here.
            software.bernie.geckolib.animation.AnimationState<VirtualBetaCapsule> animationState =
                new software.bernie.geckolib.animation.AnimationState<>(animatable, 0.0F, 0.0F, partialTick, false);
            // Comes from BeamExtensionState per player, so each player keeps separate animation
            // data for this shared item instance.
            long instanceId = getInstanceId(animatable);
            // Attaching the player under the ENTITY ticket lets the model and its controllers read
            // which player is being drawn.
            animationState.setData(DataTickets.ENTITY, player);

            // Animate directly through the model.
            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }

        scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);

        // Runs after handleAnimations, so the player-pose values written here are the last writes
        // to those bones in preRender.
        setupBoneMatching(model);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
                               @Nullable RenderType renderType, MultiBufferSource bufferSource,
                               @Nullable VertexConsumer buffer, boolean isReRender, float partialTick,
                               int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();
        // Mirrors X and Y while leaving Z alone, so every later Y translation is inverted when
        // seen from the parent pose.
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0.0F, VFX_Y_OFFSET, 0.0F);

        // First-person: render VFX closer to camera.
        Player player = DeraciumBallVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();

            // Matches by entity id, so the first-person shift applies only to the local player's
            // own effect and not to other players seen while in first person.
            boolean isThisPlayer = mc.player != null && mc.player.getId() == player.getId();
            if (isFirstPerson && isThisPlayer) {
                // Z is not flipped, so this is a real 0.5 shift along -Z in the parent pose.
                poseStack.translate(0.0F, 0.0F, -0.50F);
            }
        }

        // In flipped space +0.01 means -0.01 upward, so together with VFX_Y_OFFSET the net lift is
        // 1.5 - 0.01 = 1.49.
        poseStack.translate(0.0F, 0.01F, 0.0F);

        // Captured after every transform of this pass, before popPose discards them.
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());

        // The incoming packedLight is replaced here as well, so every bone is drawn full-bright.
        int maxLight = LightTexture.FULL_BRIGHT;
        for (GeoBone group : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, buffer,
                             isReRender, partialTick, maxLight, packedOverlay, colour);
        }

        poseStack.popPose();
    }

    /**
     * Copies the right arm pose onto "right_arm", then sets X and Z rotation on "right_arm_bend"
     * from the arm's bend parameters. If either bone is missing, that step is skipped.
     */
    private void setupBoneMatching(BakedGeoModel model) {
        if (this.currentPlayerModel == null) {
            return;
        }

        matchPlayerModelPart(model, this.currentPlayerModel.rightArm, "right_arm");

        // Apply the right arm bend to the bend bone.
        java.util.Optional<GeoBone> optionalBendBone = model.getBone("right_arm_bend");
        if (optionalBendBone.isPresent()) {
            BendyLibAccessor.BendParams bendParams = BendyLibAccessor.getBendParams(this.currentPlayerModel.rightArm);
            // Bends of 0.01 or less in magnitude count as none; the bend bone's rotation is then
            // left as it was, not reset.
            boolean hasBending = bendParams != null && Math.abs(bendParams.bendValue) > 0.01f;

            if (hasBending) {
                GeoBone bendBone = optionalBendBone.get();

                // The bend is split along its axis angle, for example value 0.5 at axis 0 gives
                // bendX 0.5 and bendZ 0, and at axis π/2 gives bendX about 0 and bendZ 0.5.
                float bendX = bendParams.bendValue * (float) Math.cos(bendParams.bendAxis);
                float bendZ = bendParams.bendValue * (float) Math.sin(bendParams.bendAxis);

                // The bend rotation is negated on X and Z.
                bendBone.setRotX(-bendX);
                bendBone.setRotZ(-bendZ);
            }
        }
    }

    private void matchPlayerModelPart(BakedGeoModel model, net.minecraft.client.model.geom.ModelPart part, String boneName) {
        java.util.Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();
            // X is scaled by 0.75 while Z is offset by 0.75, for example part.x -5 and part.z 0
            // give posX -3.75 and posZ 0.75; Y and the X and Y rotations are negated, Z rotation
            // is kept.
            bone.setPosX(part.x * 0.75f);
            bone.setPosY(-part.y + 0f);
            bone.setPosZ(part.z + 0.75f);
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }

    /**
     * Keyed by player while a render is in progress; otherwise falls back to the shared item's
     * hashCode, so all such calls share one id.
     */
    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        Player player = DeraciumBallVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            return BeamExtensionState.getDeraciumBallVfxInstanceId(player);
        }
        return animatable.hashCode();
    }
}
