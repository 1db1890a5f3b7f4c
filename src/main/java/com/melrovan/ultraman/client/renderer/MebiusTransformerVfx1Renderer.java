/*
 * Draws a transformation glow effect that follows a player's head. renderVfxOnPlayer caches the
 * capsule item in a static field and publishes the player through MebiusTransformerVfx1Model's
 * static current-player slot. It then builds an additive glow RenderType from the model's texture
 * and calls GeckoLib's render at full brightness, clearing the slot afterwards or on error. Inside
 * render, preRender plays mebius_transformer_vfx_1 from the start when BetaCapsuleAnimationManager
 * reports a pending trigger, advances the animation, and copies the head pose onto the head bone.
 * actuallyRender flips the pose stack, shifts it for the local first-person player and draws every
 * top-level bone, while getInstanceId turns the published player's UUID into a per-player
 * animation id.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.BetaCapsuleAnimationManager;
import com.melrovan.ultraman.client.model.MebiusTransformerVfx1Model;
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
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * 梅比乌斯变身器变身VFX渲染器。
 * 使用GeoObjectRenderer处理模型渲染。
 */
public class MebiusTransformerVfx1Renderer extends GeoObjectRenderer<VirtualBetaCapsule> {

    /** 实例 */
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE;

    /** 当前正在渲染的玩家模型(HumanoidModel) */
    private HumanoidModel<?> currentPlayerModel;

    /** VFX 整体 Y 轴偏移 */
    private static final float VFX_Y_OFFSET = -1.5F;

    /**
     * Each renderer owns its own MebiusTransformerVfx1Model, which renderVfxOnPlayer casts
     * this.model back to in order to get the texture.
     */
    public MebiusTransformerVfx1Renderer() {
        super(new MebiusTransformerVfx1Model());
    }

    /**
     * The light given to render is always FULL_BRIGHT, whatever packedLight holds.
     */
    public void renderVfxOnPlayer(AbstractClientPlayer player, PoseStack poseStack,
                                 MultiBufferSource bufferSource,
                                 int packedLight, float partialTick,
                                 HumanoidModel<?> playerModel) {
        try {
            // 确保实例被初始化
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                // Fetched on the first call and cached statically, so later calls reuse the same
                // item object as the animatable.
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
            }
            // 设置当前渲染的玩家，供模型获取贴图使用
            MebiusTransformerVfx1Model.setCurrentRenderingPlayer(player);

            // 设置玩家模型供骨骼匹配使用
            this.currentPlayerModel = playerModel;

            // 获取当前应该使用的贴图
            net.minecraft.resources.ResourceLocation textureResource =
                ((MebiusTransformerVfx1Model) this.model).getTextureResource(VIRTUAL_CAPSULE_INSTANCE);

            // 使用带textureResource的发光RenderType
            RenderType renderType = UltramanRenderTypes.ultraGlowAdditive(textureResource);

            // 强制使用全亮度的光照，让VFX完全发光
            int maxLight = LightTexture.FULL_BRIGHT;

            // 使用GeoObjectRenderer的标准render方法，自动处理模型渲染
            this.render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, renderType, null, maxLight, partialTick);

            // 清除当前渲染的玩家
            MebiusTransformerVfx1Model.setCurrentRenderingPlayer(null);
        } catch (Exception e) {
            // Logs the error and clears the player slot, so a failed frame does not leave this
            // player published in the model.
            UltramanMod.LOGGER.error("Mebius Transformer VFX1 Render Error: ", e);
            MebiusTransformerVfx1Model.setCurrentRenderingPlayer(null);
        }
    }

    /**
     * Animation runs before setupBoneMatching, so the head position and rotation written by
     * matching replace animated values on that bone.
     */
    @Override
    public void preRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
                         @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
                         boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // 保存原始Matrix4f
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());

        Player player = MebiusTransformerVfx1Model.getCurrentRenderingPlayer();
        if (player != null) {
            // getInstanceId returns the UUID-based id here, giving each player a separate
            // animation manager.
            long instanceId = getInstanceId(animatable);
            var manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);

            // 检查是否需要触发动画（由BetaCapsuleAnimationManager管理）
            if (BetaCapsuleAnimationManager.consumeMebiusTransformerVfx1Trigger(player)) {
                // 完全重置控制器状态，确保动画从头开始播放
                var ctrl = manager.getAnimationControllers().get("main_controller");
                // The trigger check consumes its flag, so the restart happens once per trigger and
                // not every frame. If main_controller is missing, the reset is skipped but
                // tryTriggerAnimation is still called.
                if (ctrl != null) {
                    ctrl.forceAnimationReset();
                }
                manager.tryTriggerAnimation("main_controller", "mebius_transformer_vfx_1");
            }

            // Limb swing values are 0 and moving is false; the player is attached as the ENTITY
            // data ticket.
            var animationState = new AnimationState<VirtualBetaCapsule>(animatable, 0, 0, partialTick, false);
            animationState.setData(DataTickets.ENTITY, player);
            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }
        // 缩放模型
        this.scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model,
            isReRender, partialTick, packedLight, packedOverlay);

        // 匹配玩家头部骨骼
        setupBoneMatching(model);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
                              @Nullable RenderType renderType, MultiBufferSource bufferSource,
                              @Nullable VertexConsumer buffer, boolean isReRender, float partialTick,
                              int packedLight, int packedOverlay, int colour) {
        // The push and pop keep every transform below out of the caller's pose stack.
        poseStack.pushPose();

        // 坐标变换
        poseStack.scale(-1f, -1f, 1f);
        // Applied after the flip, so VFX_Y_OFFSET moves along the flipped Y axis.
        poseStack.translate(0, VFX_Y_OFFSET, 0);

        // 获取当前渲染玩家，判断是否第一人称
        Player player = MebiusTransformerVfx1Model.getCurrentRenderingPlayer();
        if (player != null) {
            Minecraft mc = Minecraft.getInstance();
            boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();
            // The local player is matched by entity id, so only the viewer's own effect is shifted
            // in first person.
            boolean isThisPlayer = mc.player != null && mc.player.getId() == player.getId();

            if (isFirstPerson && isThisPlayer) {
                // 第一人称自己：向前平移0.5
                poseStack.translate(0, 0, -0.5f);
            }
        }

        // 避免Z-Fighting
        poseStack.translate(0, 0.01, 0);

        // 保存变换矩阵
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());

        // 强制全亮度，让VFX完全发光
        int maxLight = LightTexture.FULL_BRIGHT;

        // 渲染所有顶层骨骼
        for (GeoBone group : model.topLevelBones()) {
            // Every bone is drawn with FULL_BRIGHT instead of the incoming packedLight.
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, buffer,
                isReRender, partialTick, maxLight, packedOverlay, colour);
        }

        poseStack.popPose();
    }

    /**
     * 设置骨骼匹配，真正需要骨骼匹配的只有头部
     */
    private void setupBoneMatching(BakedGeoModel model) {
        // Without a stored player model, the head bone is left unchanged.
        if (currentPlayerModel == null) {
            return;
        }

        // 匹配头部骨骼（跟随玩家头部角度）
        matchPlayerModelPart(model, currentPlayerModel.head, "head");
    }

    /**
     * 匹配单个肢体的位置和角度
     */
    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName) {
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();
            // 设置骨骼位置和角度
            bone.setPosX(-part.x);
            bone.setPosY(-part.y + 2f);
            bone.setPosZ(part.z);
            // X and Y rotations are negated and Z is kept, matching the (-1, -1, 1) flip in
            // actuallyRender.
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }

    // 实现getInstanceId方法，使用玩家UUID作为实例ID（使用不同的后缀）
    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        Player player = MebiusTransformerVfx1Model.getCurrentRenderingPlayer();
        if (player != null) {
            // Example: a UUID hashCode of 3 gives 3 × 1,000,000 + 999,999 = 3,999,999, and -2
            // gives -1,000,001. Because 1000000L is a long, the product is computed in long
            // arithmetic and does not wrap as an int would.
            return player.getUUID().hashCode() * 1000000L + 999999L;
        }
        // With no published player, the id falls back to the item's hashCode.
        return animatable.hashCode();
    }
}
