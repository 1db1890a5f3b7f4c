/*
 * Draws a GeckoLib glow effect bound to a player's right arm, using one shared VirtualBetaCapsule
 * item as the animatable. renderVfxOnPlayer puts the player in AgulBladeVfxModel's static slot and
 * the player model in a field, then calls render. render runs preRender (pending trigger,
 * animation update, bone matching) and then actuallyRender (axis flip, offsets, full-bright bone
 * drawing). getInstanceId reads the same slot to give each player its own animation cache entry on
 * the shared item. The slot must therefore be set before render and cleared after, which both the
 * normal path and the error path do.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.AgulBladeVfxModel;
import com.melrovan.ultraman.client.render.AgulBladeVfxState;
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
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

public class AgulBladeVfxRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {

    /**
     * Fetched from the item registry on first use and then shared by every render. Players are
     * told apart only by instance id.
     */
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE;
    /**
     * Written by renderVfxOnPlayer just before render and read by setupBoneMatching during it; it
     * is not cleared afterwards.
     */
    private HumanoidModel<?> currentPlayerModel;

    // 光刃渲染位置偏移 - VFX 渲染时相对于模型中心再下移这么多
    private static final float VFX_Y_OFFSET = -1.5F;

    public AgulBladeVfxRenderer() {
        super(new AgulBladeVfxModel());
    }

    @SuppressWarnings("resource")
    public void renderVfxOnPlayer(AbstractClientPlayer player, PoseStack poseStack,
                                   MultiBufferSource bufferSource, int packedLight,
                                   float partialTick, HumanoidModel<?> playerModel) {
        try {
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
            }

            AgulBladeVfxModel.setCurrentRenderingPlayer(player);
            this.currentPlayerModel = playerModel;

            ResourceLocation textureResource = ((AgulBladeVfxModel)this.model).getTextureResource(VIRTUAL_CAPSULE_INSTANCE);

            RenderType renderType = UltramanRenderTypes.ultraGlowAdditive(textureResource);

            // Full brightness (block and sky light 15), so the effect ignores
            // world light and the packedLight argument.
            int maxLight = LightTexture.FULL_BRIGHT;

            // render drives preRender and actuallyRender below, and both depend on the player slot
            // set just above.
            this.render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, renderType, null, maxLight, partialTick);

            AgulBladeVfxModel.setCurrentRenderingPlayer(null);

        } catch (Exception e) {
            UltramanMod.LOGGER.error("Agul Blade VFX Render Error: ", e);
            // The slot is cleared here too, so a failed frame does not leave this player in the
            // slot for the next reader.
            AgulBladeVfxModel.setCurrentRenderingPlayer(null);
        }
    }

    @Override
    public void preRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
                          @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
                          boolean isReRender, float partialTick, int packedLight,
                          int packedOverlay, int colour) {

        // Captures the incoming pose before scaling and bone matching change it.
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());

        Player player = AgulBladeVfxModel.getCurrentRenderingPlayer();

        if (player != null) {
            // This must run while the player slot is set. Otherwise getInstanceId falls back to
            // the item's hash and every player would share one manager.
            long instanceId = this.getInstanceId(animatable);
            AnimatableManager<GeoAnimatable> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);

            // A non-null name is taken once from AgulBladeVfxState. The controller is reset before
            // the trigger; if "main_controller" is missing, only the reset is skipped.
            String animName = AgulBladeVfxState.consumeAnimTrigger(player);
            if (animName != null) {
                AnimationController<GeoAnimatable> ctrl = (AnimationController<GeoAnimatable>) manager.getAnimationControllers().get("main_controller");
                if (ctrl != null) ctrl.forceAnimationReset();
                manager.tryTriggerAnimation("main_controller", animName);
            }

            // Limb swing inputs are fixed at 0 and moving is false. The player is attached under
            // DataTickets.ENTITY so the animation code can read it.
            AnimationState<VirtualBetaCapsule> animationState = new AnimationState<>(animatable, 0F, 0F, partialTick, false);
            animationState.setData(DataTickets.ENTITY, player);
            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }

        // Bones are matched after scaling on every frame, so the effect follows the arm's current
        // pose.
        scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);

        setupBoneMatching(model);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
                              @Nullable RenderType renderType, MultiBufferSource bufferSource,
                              @Nullable VertexConsumer buffer, boolean isReRender,
                              float partialTick, int packedLight, int packedOverlay, int colour) {

        poseStack.pushPose();

        // 翻转 X/Y 轴并沿 Y 轴平移 1.5 格
        poseStack.scale(-1, -1, 1);
        // This offset comes after scale(-1, -1, 1), so -1.5 moves +1.5 along the incoming pose's Y
        // axis.
        poseStack.translate(0, VFX_Y_OFFSET, 0);

        Player player = AgulBladeVfxModel.getCurrentRenderingPlayer();

        if (player != null) {
            Minecraft mc = Minecraft.getInstance();
            boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();
            boolean isThisPlayer = (mc.player != null && mc.player.getId() == player.getId());

            // The extra -0.5 on Z applies only in first person and only to the local player,
            // compared by entity id. Z is not flipped, so it is -0.5 in the incoming frame too.
            if (isFirstPerson && isThisPlayer) {
                poseStack.translate(0, 0, -0.5);
            }
        }

        // 整体微调 0.01 格
        poseStack.translate(0.0, 0.01, 0.0);

        // Recorded after every offset, so it holds the final origin the bones are drawn from.
        modelRenderTranslations = new Matrix4f(poseStack.last().pose());

        // The caller's packedLight is replaced, so bones always draw at full brightness whatever
        // light render passes in.
        int maxLight = LightTexture.FULL_BRIGHT;
        for (GeoBone group : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, buffer, isReRender, partialTick, maxLight, packedOverlay, colour);
        }

        poseStack.popPose();
    }

    /**
     * Only the right arm is followed: position and rotation first, then the bend bone.
     */
    private void setupBoneMatching(BakedGeoModel model) {
        if (currentPlayerModel == null) return;
        matchPlayerModelPart(model, currentPlayerModel.rightArm, "right_arm");
        matchBendBone(model, currentPlayerModel.rightArm);
    }

    /**
     * Splits the bend by its axis. A value of 0.5 at axis 0 gives rotX -0.5 and rotZ 0; at axis
     * π/2 it gives rotX about 0 and rotZ 0.5.
     */
    private void matchBendBone(BakedGeoModel model, ModelPart part) {
        Optional<GeoBone> optionalBendBone = model.getBone("right_arm_bend");
        if (optionalBendBone.isEmpty()) return;
        GeoBone bendBone = optionalBendBone.get();

        BendyLibAccessor.BendParams bendParams =
            BendyLibAccessor.getBendParams(part);
        // With no bend data the bone is zeroed, since it would otherwise keep the rotation last
        // written to it.
        if (bendParams == null) {
            bendBone.setRotX(0.0F);
            bendBone.setRotY(0.0F);
            bendBone.setRotZ(0.0F);
            return;
        }

        float bendValue = bendParams.bendValue;
        float bendAxis = bendParams.bendAxis;

        float bendX, bendZ;
        bendX = bendValue * (float) Math.cos(bendAxis);
        bendZ = bendValue * (float) Math.sin(bendAxis);

        bendBone.setRotX(-bendX);
        bendBone.setRotY(0.0F);
        bendBone.setRotZ(bendZ);
    }

    /**
     * This is called only with "right_arm", so the X offset is always +5. An arm at x = -5, y = 2
     * maps to bone position (0, 0, z).
     */
    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName) {
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();

            float armXCalc = part.x * 1.0F;
            armXCalc += ("right_arm".equals(boneName) ? 5.0F : -5.0F);
            bone.setPosX(armXCalc);
            bone.setPosY(-part.y + 2.0f);  // 向下偏移 2（手臂骨骼在顶部，需要向下移动）
            bone.setPosZ(part.z + 0.0f);

            // scale(-1, -1, 1) in actuallyRender is a half turn about Z. That turn reverses X and
            // Y rotations and leaves Z alone, so X and Y are negated here and Z is copied.
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }

    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        Player player = AgulBladeVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            // With no player set, the item's own hash is used instead.
            return AgulBladeVfxState.getInstanceId(player);
        }
        return animatable.hashCode();
    }
}
