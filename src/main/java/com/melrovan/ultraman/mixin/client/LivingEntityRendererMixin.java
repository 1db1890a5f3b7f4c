/*
 * Draws Ultraman armor, a glowing transformation orb and a set of ability effects onto players by
 * hooking the living-entity renderer, and hides the vanilla player model parts while the armor is
 * shown. The constructor hook builds one renderer object per effect, but only when the model is a
 * player model. Each render call runs three hooks in order: at the start it resets bends on the
 * humanoid limbs, after setupAnim it picks which vanilla parts to hide and draws the armor and any
 * active effects, and at its return it makes every part visible again. The renderer's single model
 * is reused for every entity it draws, so visibility chosen for one player must be undone before
 * the next.
 */
package com.melrovan.ultraman.mixin.client;

import com.melrovan.ultraman.client.ability.GaiaTransformHandler;
import com.melrovan.ultraman.client.animation.BetaCapsuleAnimationManager;
import com.melrovan.ultraman.client.bendylib.UltramanBendingBridge;
import com.melrovan.ultraman.client.input.KeyInputHandler;
import com.melrovan.ultraman.client.interfaces.ModelPartVisibilityInterface;
import com.melrovan.ultraman.client.render.AgulBladeVfxState;
import com.melrovan.ultraman.client.render.BeamExtensionState;
import com.melrovan.ultraman.client.render.LeoKickVfxState;
import com.melrovan.ultraman.client.render.MaxGalaxyVfxState;
import com.melrovan.ultraman.client.render.MebiusBladeVfxState;
import com.melrovan.ultraman.client.renderer.AgulBladeVfxRenderer;
import com.melrovan.ultraman.client.renderer.BetaCapsulePlayerRenderer;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.client.renderer.DeraciumBallVfxRenderer;
import com.melrovan.ultraman.client.renderer.DeraciumVfxRenderer;
import com.melrovan.ultraman.client.renderer.GigaSpaciumBeamLiziRenderer;
import com.melrovan.ultraman.client.renderer.LeftPunchVfxRenderer;
import com.melrovan.ultraman.client.renderer.LeoKickVfxRenderer;
import com.melrovan.ultraman.client.renderer.MaxGalaxyVfxRenderer;
import com.melrovan.ultraman.client.renderer.MebiusBladeVfxRenderer;
import com.melrovan.ultraman.client.renderer.MebiusTransformerVfx1Renderer;
import com.melrovan.ultraman.client.renderer.MebiusTransformerVfxRenderer;
import com.melrovan.ultraman.client.renderer.PhotonCrusherVfxRenderer;
import com.melrovan.ultraman.client.renderer.PhotonEdgeVfxRenderer;
import com.melrovan.ultraman.client.renderer.PunchVfxState;
import com.melrovan.ultraman.client.renderer.RightKickVfxRenderer;
import com.melrovan.ultraman.client.renderer.RightPunchVfxRenderer;
import com.melrovan.ultraman.client.renderer.RunboldtVfxRenderer;
import com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer;
import com.melrovan.ultraman.client.renderer.ZeperionPowerVfxRenderer;
import com.melrovan.ultraman.client.renderer.ZeperionVfxRenderer;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 客户端渲染Mixin
 * 在玩家身上渲染奥特曼模型与各类特效，并控制原版玩家模型部件的可见性
 */
@Mixin(LivingEntityRenderer.class)
public class LivingEntityRendererMixin<T extends LivingEntity, M extends EntityModel<T>> {

    /**
     * The renderer's model, shared by every entity this renderer draws; the visibility flags set
     * below live on its parts, which is why onRenderReturn restores them after every render call.
     */
    @Shadow
    protected M model;

    /**
     * Stays null on renderers whose model is not a player model, and a null value makes onRender
     * fall through to showing the plain player model.
     */
    @Unique
    private UltramanTrueArmorRenderer ultramanmod$trueArmorRenderer;

    /**
     * This and every effect renderer field below are created together in onInit and stay null on
     * non-player models; onRender checks each one for null before drawing with it.
     */
    @Unique
    private BetaCapsulePlayerRenderer ultramanmod$betaCapsuleRenderer;

    @Unique
    private ZeperionVfxRenderer ultramanmod$zeperionVfxRenderer;

    @Unique
    private ZeperionPowerVfxRenderer ultramanmod$zeperionPowerVfxRenderer;

    @Unique
    private DeraciumVfxRenderer ultramanmod$deraciumVfxRenderer;

    @Unique
    private DeraciumBallVfxRenderer ultramanmod$deraciumBallVfxRenderer;

    @Unique
    private RunboldtVfxRenderer ultramanmod$runboldtVfxRenderer;

    @Unique
    private LeftPunchVfxRenderer ultramanmod$leftPunchVfxRenderer;

    @Unique
    private RightPunchVfxRenderer ultramanmod$rightPunchVfxRenderer;

    @Unique
    private RightKickVfxRenderer ultramanmod$rightKickVfxRenderer;

    @Unique
    private LeoKickVfxRenderer ultramanmod$leoKickVfxRenderer;

    @Unique
    private PhotonEdgeVfxRenderer ultramanmod$photonEdgeVfxRenderer;

    @Unique
    private PhotonCrusherVfxRenderer ultramanmod$photonCrusherVfxRenderer;

    @Unique
    private AgulBladeVfxRenderer ultramanmod$agulBladeVfxRenderer;

    @Unique
    private GigaSpaciumBeamLiziRenderer ultramanmod$gigaSpaciumLiziRenderer;

    @Unique
    private MaxGalaxyVfxRenderer ultramanmod$maxGalaxyVfxRenderer;

    @Unique
    private MebiusBladeVfxRenderer ultramanmod$mebiusBladeVfxRenderer;

    @Unique
    private MebiusTransformerVfxRenderer ultramanmod$mebiusTransformerVfxRenderer;

    @Unique
    private MebiusTransformerVfx1Renderer ultramanmod$mebiusTransformerVfx1Renderer;

    /**
     * Runs after the vanilla constructor; the test reads the constructor's model argument, which
     * shadows the field, so only renderers built with a player model get the effect renderers and
     * every other living-entity renderer keeps them all null.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void onInit(EntityRendererProvider.Context context, EntityModel<T> model, float shadowRadius, CallbackInfo ci) {
        if (model instanceof PlayerModel) {
            this.ultramanmod$trueArmorRenderer = new UltramanTrueArmorRenderer();
            this.ultramanmod$betaCapsuleRenderer = new BetaCapsulePlayerRenderer();
            this.ultramanmod$zeperionVfxRenderer = new ZeperionVfxRenderer();
            this.ultramanmod$zeperionPowerVfxRenderer = new ZeperionPowerVfxRenderer();
            this.ultramanmod$deraciumVfxRenderer = new DeraciumVfxRenderer();
            this.ultramanmod$deraciumBallVfxRenderer = new DeraciumBallVfxRenderer();
            this.ultramanmod$runboldtVfxRenderer = new RunboldtVfxRenderer();
            this.ultramanmod$leftPunchVfxRenderer = new LeftPunchVfxRenderer();
            this.ultramanmod$rightPunchVfxRenderer = new RightPunchVfxRenderer();
            this.ultramanmod$rightKickVfxRenderer = new RightKickVfxRenderer();
            this.ultramanmod$leoKickVfxRenderer = new LeoKickVfxRenderer();
            this.ultramanmod$photonEdgeVfxRenderer = new PhotonEdgeVfxRenderer();
            this.ultramanmod$photonCrusherVfxRenderer = new PhotonCrusherVfxRenderer();
            this.ultramanmod$agulBladeVfxRenderer = new AgulBladeVfxRenderer();
            this.ultramanmod$gigaSpaciumLiziRenderer = new GigaSpaciumBeamLiziRenderer();
            this.ultramanmod$maxGalaxyVfxRenderer = new MaxGalaxyVfxRenderer();
            this.ultramanmod$mebiusBladeVfxRenderer = new MebiusBladeVfxRenderer();
            this.ultramanmod$mebiusTransformerVfxRenderer = new MebiusTransformerVfxRenderer();
            this.ultramanmod$mebiusTransformerVfx1Renderer = new MebiusTransformerVfx1Renderer();
        }
    }

    /**
     * Runs before setupAnim, so the five humanoid parts start each frame from a reset bend state
     * no matter which entity last used this shared model. The test is HumanoidModel rather than
     * PlayerModel, so it also applies to non-player humanoid entities.
     */
    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"))
    private void clearBendsAtHead(T entity, float entityYaw, float partialTicks,
                                  PoseStack matrixStack, MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
        // 在渲染开始时重置所有二段弯曲
        if (this.model instanceof HumanoidModel<?> humanoidModel) {
            UltramanBendingBridge.resetBend(humanoidModel.rightArm);
            UltramanBendingBridge.resetBend(humanoidModel.leftArm);
            UltramanBendingBridge.resetBend(humanoidModel.rightLeg);
            UltramanBendingBridge.resetBend(humanoidModel.leftLeg);
            UltramanBendingBridge.resetBend(humanoidModel.body);
        }
    }

    /**
     * Injected right after setupAnim, so the limb poses passed to the armor and effect renderers
     * are this frame's, and visibility changes made here apply to the vanilla model draw that
     * follows later in the same render call. Non-players, non-player models and spectators return
     * before touching visibility.
     */
    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/EntityModel;setupAnim(Lnet/minecraft/world/entity/Entity;FFFFF)V", shift = At.Shift.AFTER))
    private void onRender(T entity, float entityYaw, float partialTicks,
                          PoseStack matrixStack, MultiBufferSource buffer, int packedLight, CallbackInfo ci) {

        // 检查是否是玩家实体
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }

        // 检查模型是否是PlayerModel
        if (!(model instanceof PlayerModel<?> playerModel)) {
            return;
        }

        // 观察者模式下，不渲染身体部件和自定义模型，直接返回
        if (player.isSpectator()) {
            return;
        }

        boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
        boolean isDetransformGlowing = UltramanTrueArmorRenderer.isDetransformGlowing(player.getId());
        BetaCapsuleAnimationManager.BetaCapsuleAnimationState transformState =
                BetaCapsuleAnimationManager.getAnimationState(player);
        // Only these three states count as the transform sequence; any other animation state
        // leaves this false even while a capsule animation plays.
        boolean isInTransformSequence = (transformState == BetaCapsuleAnimationManager.BetaCapsuleAnimationState.TRANSFORM_HEAD ||
                transformState == BetaCapsuleAnimationManager.BetaCapsuleAnimationState.TRANSFORM_BODY ||
                transformState == BetaCapsuleAnimationManager.BetaCapsuleAnimationState.TRANSFORM_ALL);

        // Read twice below: once to hide every part and once to draw the orb in place of the
        // armor.
        boolean isGaiaRising = GaiaTransformHandler.isRising(player);

        // ===== 渲染奥特曼模型 =====
        if (!isTransformed && !isInTransformSequence && !isDetransformGlowing || ultramanmod$trueArmorRenderer == null) {
            ultramanmod$hidePlayerModelParts(playerModel, false);
        } else {
            // 先隐藏玩家模型（渲染奥特曼时）
            // 但在Iris阴影渲染时，不隐藏原版玩家模型，让它产生阴影
            boolean isFirstPerson;
            boolean isThisPlayer;
            boolean isInGUI;
            boolean isRenderingShadow;

            Minecraft mc = Minecraft.getInstance();
            isFirstPerson = mc.options.getCameraType().isFirstPerson();
            // equals against mc.player marks the local player; together with the first-person and
            // no-screen checks it selects the first-person branch below.
            isThisPlayer = entity.equals(mc.player);
            isInGUI = mc.screen != null;
            // During an Iris shadow pass no part is hidden, so the parts keep the visible state
            // onRenderReturn left them in and the vanilla player still casts a shadow; the armor
            // or orb below is drawn in both passes.
            isRenderingShadow = ultramanmod$isIrisShadowRendering();

            // Gaia rising takes priority over the transform sequence, which takes priority over
            // the camera checks.
            if (!isRenderingShadow) {
                // 正常渲染时处理模型隐藏
                if (isGaiaRising) {
                    // GAIA升空时隐藏所有身体部件
                    ultramanmod$hidePlayerModelParts(playerModel, true);
                } else if (isInTransformSequence) {
                    // 变身序列中：根据进度逐步隐藏玩家模型
                    ultramanmod$hidePlayerPartsForTransformSequence(playerModel, transformState);
                } else if (isFirstPerson && !isInGUI && isThisPlayer) {
                    ultramanmod$hidePlayerModelParts(playerModel, true);
                } else {
                    // Third-person views, open screens and other players land here and are hidden
                    // exactly as the first-person local player is above.
                    ultramanmod$hidePlayerModelParts(playerModel, true);
                }
            }

            // While Gaia is rising the orb replaces the armor rather than being drawn with it.
            // Exceptions from either draw are swallowed, so a failure here skips neither the
            // effects below nor the vanilla model draw.
            if (isGaiaRising) {
                try {
                    ultramanmod$renderGaiaRedBall(player, matrixStack, buffer, partialTicks);
                } catch (Exception ignored) {
                }
            } else {
                // 渲染奥特曼模型
                try {
                    // Receives the player model after setupAnim, so this frame's limb rotations
                    // are available to the armor renderer.
                    ultramanmod$trueArmorRenderer.renderUltramanOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, playerModel);
                } catch (Exception ignored) {
                }
            }
        }

        // ===== 渲染β胶囊动画 VFX（如果正在播放动画） =====
        // VFX会独立于奥特曼变身/还原状态渲染
        boolean isPlayingCapsuleAnimation = BetaCapsuleAnimationManager.isPlayingAnimation(player);
        // Depends only on the animation manager and the renderer field, not on the transform flags
        // above, so it runs for untransformed players too.
        if (isPlayingCapsuleAnimation && ultramanmod$betaCapsuleRenderer != null) {
            try {
                // PlayerModel extends HumanoidModel, so this cast cannot fail at runtime; the type
                // argument is erased and only satisfies the renderer's parameter type. Every
                // effect block below repeats this cast.
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$betaCapsuleRenderer.renderBetaCapsuleOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染Zeperion特效（如果需要） =====
        boolean shouldRenderZeperionVfx = BeamExtensionState.shouldRenderZeperionVfx(player);
        // Each effect block from here on follows one pattern: ask its state holder, check the
        // renderer was created, then draw inside its own try so one failing effect does not skip
        // the rest. They draw in source order into the same buffer source.
        if (shouldRenderZeperionVfx && ultramanmod$zeperionVfxRenderer != null) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$zeperionVfxRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染Zeperion Power特效（如果需要） =====
        boolean shouldRenderZeperionPowerVfx = BeamExtensionState.shouldRenderZeperionPowerVfx(player);
        if (shouldRenderZeperionPowerVfx && ultramanmod$zeperionPowerVfxRenderer != null) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$zeperionPowerVfxRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染Deracium光线特效（如果需要） =====
        boolean shouldRenderDeraciumVfx = BeamExtensionState.shouldRenderDeraciumVfx(player);
        if (shouldRenderDeraciumVfx && ultramanmod$deraciumVfxRenderer != null) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$deraciumVfxRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染Deracium光弹特效（如果需要） =====
        boolean shouldRenderDeraciumBall = BeamExtensionState.shouldRenderDeraciumBall(player);
        if (shouldRenderDeraciumBall && ultramanmod$deraciumBallVfxRenderer != null) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$deraciumBallVfxRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染Photon Edge特效（如果需要） =====
        boolean shouldRenderPhotonEdgeVfx = BeamExtensionState.shouldRenderPhotonEdgeVfx(player);
        if (shouldRenderPhotonEdgeVfx && ultramanmod$photonEdgeVfxRenderer != null) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$photonEdgeVfxRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染Photon Crusher特效（如果需要） =====
        boolean shouldRenderPhotonCrusherVfx = BeamExtensionState.shouldRenderPhotonCrusherVfx(player);
        if (shouldRenderPhotonCrusherVfx && ultramanmod$photonCrusherVfxRenderer != null) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$photonCrusherVfxRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染Agul Blade特效（如果需要） =====
        boolean shouldRenderAgulBladeVfx = AgulBladeVfxState.shouldRender(player);
        if (shouldRenderAgulBladeVfx && ultramanmod$agulBladeVfxRenderer != null) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$agulBladeVfxRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染莫比斯剑特效（如果需要） =====
        boolean shouldRenderMebiusBladeVfx = MebiusBladeVfxState.shouldRender(player);
        if (shouldRenderMebiusBladeVfx && ultramanmod$mebiusBladeVfxRenderer != null) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$mebiusBladeVfxRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染莫比斯Transformer特效（如果需要） =====
        boolean shouldRenderMebiusTransformerVfx = BetaCapsuleAnimationManager.shouldRenderMebiusTransformerVfx(player);
        if (shouldRenderMebiusTransformerVfx && ultramanmod$mebiusTransformerVfxRenderer != null) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$mebiusTransformerVfxRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染莫比斯Transformer VFX1特效（如果需要） =====
        boolean shouldRenderMebiusTransformerVfx1 = BetaCapsuleAnimationManager.shouldRenderMebiusTransformerVfx1(player);
        if (shouldRenderMebiusTransformerVfx1 && ultramanmod$mebiusTransformerVfx1Renderer != null) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$mebiusTransformerVfx1Renderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染Max Galaxy特效（如果需要） =====
        boolean shouldRenderMaxGalaxyVfx = MaxGalaxyVfxState.shouldRender(player);
        if (shouldRenderMaxGalaxyVfx && ultramanmod$maxGalaxyVfxRenderer != null) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$maxGalaxyVfxRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染Runboldt特效（如果需要） =====
        boolean shouldRenderRunboldtVfx = KeyInputHandler.shouldRenderRunboldtVfx(player);
        if (shouldRenderRunboldtVfx && ultramanmod$runboldtVfxRenderer != null) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$runboldtVfxRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染左拳特效（仅变身后，如果需要） =====
        boolean shouldRenderLeftPunchVfx = PunchVfxState.shouldRenderLeftPunchVfx(player);
        // The left punch, right punch and right kick blocks also require isTransformed, so none of
        // them shows during the transform sequence or the detransform glow alone, even if their
        // state holder asks for it.
        if (shouldRenderLeftPunchVfx && ultramanmod$leftPunchVfxRenderer != null && isTransformed) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$leftPunchVfxRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染右拳特效（仅变身后，如果需要） =====
        boolean shouldRenderRightPunchVfx = PunchVfxState.shouldRenderRightPunchVfx(player);
        if (shouldRenderRightPunchVfx && ultramanmod$rightPunchVfxRenderer != null && isTransformed) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$rightPunchVfxRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染右踢特效（仅变身后，如果需要） =====
        boolean shouldRenderRightKickVfx = PunchVfxState.shouldRenderRightKickVfx(player);
        if (shouldRenderRightKickVfx && ultramanmod$rightKickVfxRenderer != null && isTransformed) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$rightKickVfxRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染莉欧踢特效（如果需要） =====
        boolean shouldRenderLeoKickVfx = LeoKickVfxState.shouldRenderVfx(player);
        // Unlike the three punch and kick blocks above, this one does not check isTransformed.
        if (shouldRenderLeoKickVfx && ultramanmod$leoKickVfxRenderer != null) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$leoKickVfxRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

        // ===== 渲染Giga Spacium粒子特效（如果需要） =====
        boolean shouldRenderGigaSpaciumLizi = BeamExtensionState.shouldRenderGigaSpaciumLiziVfx(player);
        // Drawn last of all effects in this method.
        if (shouldRenderGigaSpaciumLizi && ultramanmod$gigaSpaciumLiziRenderer != null) {
            try {
                HumanoidModel<AbstractClientPlayer> typedPlayerModel = (HumanoidModel<AbstractClientPlayer>) playerModel;
                ultramanmod$gigaSpaciumLiziRenderer.renderVfxOnPlayer(player, matrixStack, buffer, packedLight, partialTicks, typedPlayerModel);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Fires at each normal return of render and makes all twelve player parts visible again, so
     * the next entity drawn with this shared model, and the Iris shadow pass that skips hiding,
     * start from a fully visible player.
     */
    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("RETURN"))
    private void onRenderReturn(T entity, float entityYaw, float partialTicks,
                                PoseStack matrixStack, MultiBufferSource buffer, int packedLight, CallbackInfo ci) {

        // 检查是否是玩家实体
        if (!(entity instanceof AbstractClientPlayer)) {
            return;
        }

        // 检查模型是否是PlayerModel
        if (!(model instanceof PlayerModel<?> playerModel)) {
            return;
        }

        // 恢复玩家模型（下次渲染时会重新设置）
        ultramanmod$hidePlayerModelParts(playerModel, false);
    }

    /**
     * 设置玩家模型可见性（隐藏或显示所有部件）
     */
    @Unique
    private void ultramanmod$hidePlayerModelParts(PlayerModel<?> playerModel, boolean hide) {
        // 隐藏或显示所有部件
        ((ModelPartVisibilityInterface)(Object) playerModel.head).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.hat).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.body).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.jacket).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.leftArm).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.leftSleeve).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.rightArm).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.rightSleeve).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.leftLeg).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.leftPants).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.rightLeg).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.rightPants).ultramanmod$setVisible(!hide);
    }

    /**
     * 设置玩家模型身体部件可见性（隐藏或显示头部、躯干和腿部，保留手臂）
     */
    @Unique
    private void ultramanmod$hidePlayerBodyParts(PlayerModel<?> playerModel, boolean hide) {
        // 隐藏或显示躯干、头部、腿部
        ((ModelPartVisibilityInterface)(Object) playerModel.head).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.hat).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.body).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.jacket).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.leftLeg).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.leftPants).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.rightLeg).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.rightPants).ultramanmod$setVisible(!hide);
    }

    /**
     * 设置玩家模型手臂可见性（隐藏或显示左右手臂）
     */
    @Unique
    private void ultramanmod$hidePlayerArmParts(PlayerModel<?> playerModel, boolean hide) {
        // 隐藏或显示手臂
        ((ModelPartVisibilityInterface)(Object) playerModel.leftArm).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.leftSleeve).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.rightArm).ultramanmod$setVisible(!hide);
        ((ModelPartVisibilityInterface)(Object) playerModel.rightSleeve).ultramanmod$setVisible(!hide);
    }

    /**
     * 变身序列中根据动画状态选择性隐藏玩家模型部分
     * 头部 → 全身（跟随动画进度）
     */
    @Unique
    private void ultramanmod$hidePlayerPartsForTransformSequence(PlayerModel<?> playerModel,
                                                                   BetaCapsuleAnimationManager.BetaCapsuleAnimationState transformState) {
        // onRender calls this only while isInTransformSequence is true, so only the three
        // TRANSFORM_ states reach it; parts not named in a case keep the visible state restored by
        // onRenderReturn.
        switch (transformState) {
            case TRANSFORM_HEAD:
                // 头部动画期间：只隐藏头部
                ((ModelPartVisibilityInterface)(Object) playerModel.head).ultramanmod$setVisible(false);
                ((ModelPartVisibilityInterface)(Object) playerModel.hat).ultramanmod$setVisible(false);
                break;

            // Hides the same two parts as TRANSFORM_HEAD, so body, arms and legs stay visible
            // until TRANSFORM_ALL.
            case TRANSFORM_BODY:
                // 身体动画期间：同样只隐藏头部
                ((ModelPartVisibilityInterface)(Object) playerModel.head).ultramanmod$setVisible(false);
                ((ModelPartVisibilityInterface)(Object) playerModel.hat).ultramanmod$setVisible(false);
                break;

            // Delegates to the full hide, which also covers the jacket, sleeve and pants overlay
            // layers along with the base parts.
            case TRANSFORM_ALL:
                // 全身动画期间：隐藏所有玩家部件
                ultramanmod$hidePlayerModelParts(playerModel, true);
                break;

            default:
                break;
        }
    }

    /**
     * Draws a pulsing, tumbling glow cube, one core plus four larger and fainter shells, centred
     * 0.9 above the pose origin. Colour starts as red and switches to blue when the player's
     * Ultraman type contains agul.
     */
    @Unique
    private void ultramanmod$renderGaiaRedBall(AbstractClientPlayer player, PoseStack matrixStack,
                                                 MultiBufferSource buffer, float partialTicks) {
        // Adding partialTicks to the tick count gives an age that advances smoothly between ticks,
        // so pulse and rotation do not step once per tick.
        float age = player.tickCount + partialTicks;

        // Sine ranges from -1 to 1, so pulse swings between 0.7 and 1.0 with a period of about 21
        // ticks (2π / 0.3 ≈ 20.9); rotation turns 12 degrees per tick.
        float pulse = 0.15f * Mth.sin(age * 0.3f) + 0.85f;
        float rotation = age * 12.0f;

        // The core half-size therefore runs from 0.56 to 0.8; at age 0 the pulse is 0.85 and the
        // half-size 0.68.
        float baseSize = 0.8f * pulse;

        // 根据奥特曼类型选择颜色
        float r = 1.0f, g = 0.25f, b = 0.2f;
        // Any throwable while reading the energy data keeps the default red, and a null type keeps
        // it too.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            // contains is a case-sensitive substring match, so any type id holding the lowercase
            // text agul turns the orb blue.
            if (ultramanType != null && ultramanType.contains("agul")) {
                // agul类型变身使用蓝色球体
                r = 0.2f; g = 0.4f; b = 1.0f;
            }
        } catch (Throwable ignored) {}

        float alpha = 0.9f;

        // Fetched once and shared by the core and all four shells; the lightning render type's
        // vertex format is position and colour, so the UV, overlay, light and normal written per
        // vertex do not change its output.
        VertexConsumer consumer = buffer.getBuffer(RenderType.lightning());

        // The push and pop keep this translation and the rotations from leaking into the effects
        // and vanilla model drawn after this call.
        matrixStack.pushPose();
        // Entity rendering places the pose origin at the entity's feet, so this lifts the orb's
        // centre 0.9 above them.
        matrixStack.translate(0.0, 0.9, 0.0);
        // The three axes turn at 1, 0.7 and 0.5 times rotation, so the cube tumbles rather than
        // spinning about one axis; at age 10 that is 120, 84 and 60 degrees.
        matrixStack.mulPose(Axis.YP.rotationDegrees(rotation));
        matrixStack.mulPose(Axis.XP.rotationDegrees(rotation * 0.7f));
        matrixStack.mulPose(Axis.ZP.rotationDegrees(rotation * 0.5f));

        // The same matrix is reused for every box, so all shells share one centre and orientation
        // with the core.
        Matrix4f pose = matrixStack.last().pose();

        ultramanmod$renderGlowBox(consumer, pose, baseSize, r, g, b, alpha);

        // Shell i adds i × 0.5 × baseSize to the half-size and fades alpha to 0.6 / i: with
        // baseSize 0.8 the shells have half-sizes 1.2, 1.6, 2.0 and 2.4 and alphas 0.6, 0.3, 0.2
        // and 0.15.
        for (int i = 1; i <= 4; i++) {
            float expansion = i * baseSize * 0.5f;
            float bloomAlpha = 0.6f / i;
            ultramanmod$renderGlowBox(consumer, pose, baseSize + expansion, r, g, b, bloomAlpha);
        }

        matrixStack.popPose();
    }

    /**
     * Emits the six faces of an axis-aligned cube centred on the pose origin as 24 vertices, four
     * per face, which the lightning render type assembles into quads; faces come in the order -Z,
     * +Z, -X, +X, +Y, -Y. size is the half-extent, so 0.8 gives a cube 1.6 wide. Every vertex gets
     * the same colour, alpha and light.
     */
    @Unique
    private void ultramanmod$renderGlowBox(VertexConsumer consumer, Matrix4f pose,
                                             float size, float r, float g, float b, float alpha) {
        float s = size;
        int light = 0xF00000;

        ultramanmod$addGlowVertex(consumer, pose, -s, -s, -s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, -s, s, -s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, s, s, -s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, s, -s, -s, r, g, b, alpha, light);

        ultramanmod$addGlowVertex(consumer, pose, -s, -s, s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, s, -s, s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, s, s, s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, -s, s, s, r, g, b, alpha, light);

        ultramanmod$addGlowVertex(consumer, pose, -s, -s, -s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, -s, -s, s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, -s, s, s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, -s, s, -s, r, g, b, alpha, light);

        ultramanmod$addGlowVertex(consumer, pose, s, -s, -s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, s, s, -s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, s, s, s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, s, -s, s, r, g, b, alpha, light);

        ultramanmod$addGlowVertex(consumer, pose, -s, s, -s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, -s, s, s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, s, s, s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, s, s, -s, r, g, b, alpha, light);

        ultramanmod$addGlowVertex(consumer, pose, -s, -s, -s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, s, -s, -s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, s, -s, s, r, g, b, alpha, light);
        ultramanmod$addGlowVertex(consumer, pose, -s, -s, s, r, g, b, alpha, light);
    }

    /**
     * Writes one vertex through the chained builder; UV, overlay and normal are the same fixed
     * values for every vertex of every face.
     */
    @Unique
    private static void ultramanmod$addGlowVertex(VertexConsumer consumer, Matrix4f pose,
                                                     float x, float y, float z,
                                                     float r, float g, float b, float alpha, int light) {
        consumer.addVertex(pose, x, y, z)
            .setColor(r, g, b, alpha)
            .setUv(0, 0)
            .setOverlay(0)
            .setLight(light)
            .setNormal(0, 0, 1);
    }

    /**
     * Draws a smaller, faster variant of the Gaia orb: pulse 0.70 to 0.94, 15 degrees per tick,
     * core half-size about 0.25 to 0.34, with the same four-shell bloom. Only the Y of orbWorldPos
     * is used, so the orb sits straight above or below the pose origin.
     */
    @Unique
    private void ultramanmod$renderRedOrb(PoseStack poseStack, MultiBufferSource buffer,
                                             AbstractClientPlayer player, Vec3 orbWorldPos, float partialTicks) {
        float age = player.tickCount + partialTicks;

        float pulse = 0.12f * Mth.sin(age * 0.4f) + 0.82f;
        float rotation = age * 15.0f;

        float baseSize = 0.36f * pulse;

        // The colour is fixed here; there is no per-type blue variant as in the Gaia orb.
        float r = 1.0f, g = 0.35f, b = 0.3f;

        float alpha = 0.9f;

        VertexConsumer consumer = buffer.getBuffer(RenderType.lightning());

        // Lerping yOld to getY gives the player's height at this partial tick, matching where the
        // player is drawn, so dy is the orb's height relative to the pose origin; an orb at y 70.5
        // over a player at y 64 gives 6.5.
        double dy = orbWorldPos.y - Mth.lerp(partialTicks, player.yOld, player.getY());

        poseStack.pushPose();
        poseStack.translate(0.0, dy, 0.0);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.mulPose(Axis.XP.rotationDegrees(rotation * 0.7f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotation * 0.5f));

        Matrix4f pose = poseStack.last().pose();

        ultramanmod$renderGlowBox(consumer, pose, baseSize, r, g, b, alpha);

        for (int i = 1; i <= 4; i++) {
            float expansion = i * baseSize * 0.5f;
            float bloomAlpha = 0.6f / i;
            ultramanmod$renderGlowBox(consumer, pose, baseSize + expansion, r, g, b, bloomAlpha);
        }

        poseStack.popPose();
    }

    /**
     * Looks the class up by name so Iris need not be present; when it is absent the lookup throws
     * ClassNotFoundException and the result is false.
     */
    @Unique
    private boolean ultramanmod$isIrisShadowRendering() {
        try {
            Class<?> shadowRendererClass = Class.forName("net.irisshaders.iris.shadows.ShadowRenderer");
            // getField finds only public fields and getBoolean(null) reads a static one; a
            // missing, non-public, non-static or non-boolean field throws into the general catch,
            // which also yields false.
            Field activeField = shadowRendererClass.getField("ACTIVE");
            return activeField.getBoolean(null);
        } catch (ClassNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
