/*
 * Renders a GeckoLib head-slugger model for the virtual Ultraman armor, posed to follow a player
 * model's head. renderEyeSlugger looks up the baked model, copies the player head's position and
 * rotation onto its head bone, then calls the inherited render, which goes through the preRender
 * and actuallyRender overrides here. The bone values have to be written before that render call,
 * because drawing reads them from the bones. The pose stack is pushed and popped around the whole
 * sequence, and again inside actuallyRender around the flip into model space.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.item.VirtualUltramanArmor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * Max头镖渲染器
 * 头部骨骼与玩家模型对齐
 */
class MaxEyeSluggerRenderer extends GeoObjectRenderer<VirtualUltramanArmor> {

    public MaxEyeSluggerRenderer() {
        super(new MaxEyeSluggerModel());
    }

    /**
     * 渲染头镖，并将头部骨骼与玩家模型对齐
     */
    public void renderEyeSlugger(PoseStack poseStack, VirtualUltramanArmor animatable, MultiBufferSource bufferSource,
                                 RenderType renderType, int packedLight, float partialTick, HumanoidModel<?> playerModel) {
        // Pop in finally keeps the caller's pose stack balanced even if rendering throws.
        poseStack.pushPose();
        try {
            // The bone values are written onto this baked model before the render call below draws
            // it.
            BakedGeoModel model = this.model.getBakedModel(this.model.getModelResource(animatable));
            setupBoneMatching(model, playerModel);

            render(poseStack, animatable, bufferSource, renderType, null, packedLight, partialTick);
        } finally {
            poseStack.popPose();
        }
    }

    /**
     * 将头部骨骼的位置和旋转与玩家头部同步（Y 位置与 X、Y 旋转取反）
     */
    private void setupBoneMatching(BakedGeoModel model, HumanoidModel<?> playerModel) {
        // Without a player model, the head bone keeps whatever position and rotation it last held.
        if (playerModel == null) {
            return;
        }

        // A model with no bone named head is still drawn, just not aligned to the player.
        Optional<GeoBone> optionalBone = model.getBone("head");
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();
            ModelPart part = playerModel.head;

            bone.setPosX(part.x);
            // ModelPart and GeoBone angles are both in radians, so the values copy over without
            // conversion and only the signs shown differ.
            bone.setPosY(-part.y);
            bone.setPosZ(part.z);
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }

    /**
     * Only records the matrix and scales; bones are set in renderEyeSlugger.
     */
    @Override
    public void preRender(PoseStack poseStack, VirtualUltramanArmor animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {
        // super.preRender is not called, so recording this matrix and scaling are all that happens
        // before actuallyRender.
        this.objectRenderTranslations = new org.joml.Matrix4f(poseStack.last().pose());

        this.scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model,
                isReRender, partialTick, packedLight, packedOverlay);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, VirtualUltramanArmor animatable, BakedGeoModel model,
                               RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                               boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();

        // 翻转到模型坐标系，并上移到头部高度
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        // After scale(-1, -1, 1), this negative Y moves the model 1.49 units up in the caller's
        // frame.
        poseStack.translate(0.0F, -1.49F, 0.0F);

        // Recorded after the flip and lift, so it holds the model-space frame that the bones are
        // drawn in.
        this.modelRenderTranslations = new org.joml.Matrix4f(poseStack.last().pose());

        for (GeoBone group : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, buffer,
                    isReRender, partialTick, packedLight, packedOverlay, colour);
        }

        // Pops only what actuallyRender pushed; renderEyeSlugger pops its own push separately.
        poseStack.popPose();
    }

    /**
     * A different id from the Seven slugger's (hashCode + 1), so the two keep separate animation
     * state for the shared armor instance.
     */
    @Override
    public long getInstanceId(VirtualUltramanArmor animatable) {
        return animatable.hashCode() + 2;
    }
}
