package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.model.ZeperionPowerVfxModel;
import com.melrovan.ultraman.client.render.BeamExtensionState;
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

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

public class ZeperionPowerVfxRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {

    /**
     * This is static, so one capsule instance is shared by every renderer and every player.
     * Per-player animation is kept apart through getInstanceId.
     */
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE;

    // The player model currently being rendered, used to match bones
    private HumanoidModel<?> currentPlayerModel;

    // Y-axis offset (negative value moves it down)
    private static final float VFX_Y_OFFSET = -1.5f;

    public ZeperionPowerVfxRenderer() {
        super(new ZeperionPowerVfxModel());
    }

    public void renderVfxOnPlayer(AbstractClientPlayer player, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, float partialTick, HumanoidModel<?> playerModel) {
        try {
            // The capsule is fetched lazily on the first render.
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE
                        .get();
            }

            // Set the player in the model for texture resolution
            ZeperionPowerVfxModel.setCurrentRenderingPlayer(player);
            // preRender, actuallyRender and getInstanceId all read the current player. It must be
            // set before render and cleared afterwards, including on failure, so a later render
            // never picks up this player.
            this.currentPlayerModel = playerModel;

            // Get the texture resolved by the model for the capsule instance and the current player
            ResourceLocation textureResource = ((ZeperionPowerVfxModel) this.model)
                    .getTextureResource(VIRTUAL_CAPSULE_INSTANCE);

            // Render using Gecko lib logic
            RenderType renderType = RenderType
                    .entityTranslucentEmissive(textureResource);

            int maxLight = net.minecraft.client.renderer.LightTexture.FULL_BRIGHT;

            // The effect is drawn at full brightness, and packedLight is not passed on.
            render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, renderType, null, maxLight, partialTick);

            // Clear the current player context
            ZeperionPowerVfxModel.setCurrentRenderingPlayer(null);
        } catch (Exception e) {
            // Errors are logged and not rethrown, so a failing effect does not propagate out of
            // player rendering.
            UltramanMod.LOGGER.error("Zeperion Power VFX Render Error: ", e);
            ZeperionPowerVfxModel.setCurrentRenderingPlayer(null);
        }
    }

    @Override
    public void preRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
            @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, int colour) {

        // This is captured before scaling and bone matching change the stack.
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());

        // Handle animations with player data ticket so the animation controller can get
        // the player
        Player player = ZeperionPowerVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            // Limb swing and speed are zero. The ENTITY ticket gives the animation controllers
            // access to the player.
            AnimationState<VirtualBetaCapsule> animationState = new AnimationState<>(animatable, 0, 0, partialTick,
                    false);
            long instanceId = getInstanceId(animatable);
            animationState.setData(DataTickets.ENTITY, player);
            // Animations run before bone matching, so the body bone values written afterwards
            // override the animated ones.
            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }

        scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model, isReRender, partialTick,
                packedLight, packedOverlay);

        // Transform the model to match player bones if available
        setupBoneMatching(model);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
            @Nullable RenderType renderType, MultiBufferSource bufferSource,
            @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
            int colour) {

        // The flip and the offsets below are undone by the matching popPose.
        poseStack.pushPose();

        // Flip the model
        poseStack.scale(-1, -1, 1);

        // Apply Y offset
        poseStack.translate(0, VFX_Y_OFFSET, 0);

        // Check if we're rendering first person for our own player - if so, shift
        // forward
        Player player = ZeperionPowerVfxModel.getCurrentRenderingPlayer();
        // The forward shift applies only to the local player's own effect in first person. Other
        // players' effects are not moved.
        if (player != null) {
            Minecraft mc = Minecraft.getInstance();
            boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();
            boolean isThisPlayer = mc.player != null && mc.player.getId() == player.getId();

            if (isFirstPerson && isThisPlayer) {
                // Move forward in first person
                poseStack.translate(0, 0, -0.5f);
            }
        }

        // Small lift
        poseStack.translate(0, 0.01f, 0);

        // Capture model render translations
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());

        // Every bone gets full-bright light, and packedLight is ignored.
        int maxLight = LightTexture.FULL_BRIGHT;

        // Render the model
        for (GeoBone group : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, buffer, isReRender,
                    partialTick, maxLight, packedOverlay, colour);
        }

        poseStack.popPose();
    }

    /**
     * Synchronize bones with the player model.
     */
    private void setupBoneMatching(BakedGeoModel model) {
        // Use the player model cached in renderVfxOnPlayer
        if (currentPlayerModel == null) {
            // Without a player model, the bones keep their animated pose.
            return;
        }

        matchPlayerModelPart(model, currentPlayerModel.body, "body");
    }

    /**
     * 将特定的玩家模型部分（ModelPart）映射到 GeckoLib 骨骼 (GeoBone)。
     */
    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part,
            String boneName) {
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        // A model without a body bone is left unchanged.
        if (optionalBone.isPresent()) {
            // X is scaled by 0.75, Y is negated and Z is shifted by 0.75. X and Y rotations are
            // negated while Z is kept.
            GeoBone bone = optionalBone.get();

            // 同步位置 (X, Y, Z)
            bone.setPosX(part.x * 0.75f);
            bone.setPosY(-part.y + 0.0f);
            bone.setPosZ(part.z + 0.75f);

            // 同步旋转 (Pitch, Yaw, Roll)
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }

    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        // Return unique instance ID for this player if available
        Player player = ZeperionPowerVfxModel.getCurrentRenderingPlayer();
        // Each player gets its own animation instance. Without a player, every render shares the
        // capsule's hash.
        if (player != null) {
            return BeamExtensionState
                    .getZeperionPowerVfxInstanceId(player);
        }
        // Fallback to animatable hashcode
        return animatable.hashCode();
    }
}
