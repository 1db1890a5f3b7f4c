/*
 * Draws a glowing kick effect model over a player and poses it to follow that player's right leg.
 * renderVfxOnPlayer puts the player into a static slot on LeoKickVfxModel and keeps the player
 * model in a field, then starts GeckoLib's render. GeckoLib calls preRender, which triggers and
 * advances the animation, scales the model and copies the leg pose onto bones, and then
 * actuallyRender, which flips and offsets the stack and draws every bone at full brightness. The
 * player slot must be set before render and is cleared afterwards, also after an exception,
 * because getInstanceId and both hooks read it.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.model.LeoKickVfxModel;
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

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

public class LeoKickVfxRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {

    /**
     * Static, so it is shared by every instance of this renderer and filled on first use. One
     * capsule item is the animatable for all players; per-player animation state is kept apart by
     * the instance id.
     */
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE;
    /**
     * Overwritten on each renderVfxOnPlayer call and never cleared. setupBoneMatching reads it
     * during preRender.
     */
    private HumanoidModel<?> currentPlayerModel;

    /** 补偿 Minecraft 原版 PlayerModel 的 Y 偏移 (24 像素) */
    private static final float VFX_Y_OFFSET = -1.5f;

    public LeoKickVfxRenderer() {
        super(new LeoKickVfxModel());
    }

    public void renderVfxOnPlayer(AbstractClientPlayer player,
                                   PoseStack poseStack, MultiBufferSource bufferSource,
                                   int packedLight, float partialTick, HumanoidModel<?> playerModel) {
        try {
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                // The cast expects the registered item to be a VirtualBetaCapsule; any exception
                // here is caught and logged below.
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
            }

            // 设置当前渲染玩家
            LeoKickVfxModel.setCurrentRenderingPlayer(player);

            // 保存当前带 bend 数据的 PlayerModel 用于匹配骨骼姿态
            this.currentPlayerModel = playerModel;

            // 骨骼姿态由 setupBoneMatching() 从 PlayerModel 提取
            // 动画驱动由 model.handleAnimations() 处理
            ResourceLocation textureResource = this.model.getTextureResource(VIRTUAL_CAPSULE_INSTANCE);
            // Additive glow type built from the model's texture. The incoming packedLight is not
            // used; FULL_BRIGHT is passed instead, so world lighting does not dim the effect.
            RenderType renderType = UltramanRenderTypes.ultraGlowAdditive(textureResource);
            // Block light 15 and sky light 15, which is full brightness.
            int maxLight = LightTexture.FULL_BRIGHT;

            render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, renderType,
                   null, maxLight, partialTick);

            // 清理
            LeoKickVfxModel.setCurrentRenderingPlayer(null);

        } catch (Exception e) {
            // Clearing the slot here keeps a failed frame from leaving a stale player behind for
            // getInstanceId and preRender to read next time.
            com.melrovan.ultraman.UltramanMod.LOGGER.error("Leo Kick VFX Render Error: ", e);
            LeoKickVfxModel.setCurrentRenderingPlayer(null);
        }
    }

    @Override
    public void preRender(PoseStack poseStack, VirtualBetaCapsule animatable,
                          BakedGeoModel model, @Nullable MultiBufferSource bufferSource,
                          @Nullable VertexConsumer buffer, boolean isReRender, float partialTick,
                          int packedLight, int packedOverlay, int colour) {
        // Copies the pose matrix before scaleModelForRender changes the stack.
        this.objectRenderTranslations = new org.joml.Matrix4f(poseStack.last().pose());

        AbstractClientPlayer player = LeoKickVfxModel.getCurrentRenderingPlayer();

        if (player != null) {
            // The id comes from the player, so each player gets its own animation timeline on the
            // shared capsule.
            long instanceId = getInstanceId(animatable);

            // Limb swing and limb swing amount are zero; the player is attached as ENTITY data for
            // the model's animation code.
            AnimationState<VirtualBetaCapsule> animationState = new AnimationState<>(
                animatable, 0, 0, partialTick, false);
            animationState.setData(DataTickets.ENTITY, player);

            // 在 main_controller 上触发 leo_kick_vfx 动画
            animatable.triggerAnim(player, instanceId, "main_controller", "leo_kick_vfx");

            // setupBoneMatching runs after this, so the values it writes to right_leg and
            // right_leg_bend replace what the animation set on those bones this frame.
            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }

        scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable,
                            model, isReRender, partialTick, packedLight, packedOverlay);

        setupBoneMatching(model);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, VirtualBetaCapsule animatable,
                                BakedGeoModel model, @Nullable RenderType renderType,
                                MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
                                boolean isReRender, float partialTick, int packedLight,
                                int packedOverlay, int colour) {
        // Push and pop keep the flip and offsets from leaking into the caller's PoseStack.
        poseStack.pushPose();

        // 翻转 X、Y 轴
        poseStack.scale(-1, -1, 1);
        
        // === 补偿 Minecraft 原版 PlayerModel 的 Y 偏移 ===
        // 原版 PlayerModel 的部件相对偏移 24 像素 (1.5 格)，
        // GeoBone 变换中没有此偏移，所以必须手动补偿以与原版身体部件对齐。
        poseStack.translate(0, VFX_Y_OFFSET, 0);
        
        // === 第一人称视角深度偏移 ===
        // 本地玩家处于第一人称时，将模型沿 Z 轴偏移 -0.5
        AbstractClientPlayer renderingPlayer = LeoKickVfxModel.getCurrentRenderingPlayer();
        if (renderingPlayer != null) {
            Minecraft mc = Minecraft.getInstance();
            boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();
            // Comparing entity ids keeps other players' effects unshifted while the camera is in
            // first person.
            boolean isThisPlayer = mc.player != null && mc.player.getId() == renderingPlayer.getId();
            if (isFirstPerson && isThisPlayer) {
                poseStack.translate(0, 0, -0.5F);
            }
        }
        // 小幅抬升以避免 Z-fighting
        poseStack.translate(0, 0.01f, 0);
        
        // 记录模型渲染变换到 modelRenderTranslations
        this.modelRenderTranslations = new org.joml.Matrix4f(poseStack.last().pose());

        // packedLight is ignored here too; every bone is drawn at full brightness.
        int maxLight = LightTexture.FULL_BRIGHT;

        // Renders each top-level bone and, through renderRecursively, its children.
        for (var group : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, group, renderType, bufferSource,
                            buffer, isReRender, partialTick, maxLight, packedOverlay, colour);
        }

        poseStack.popPose();
    }

    /**
     * 匹配 GeoBone 姿态与玩家 PlayerModel 的当前姿态。
     * 使用玩家的当前肢体旋转，使 VFX 模型与玩家的动作匹配。
     */
    private void setupBoneMatching(BakedGeoModel model) {
        // Null if render runs without renderVfxOnPlayer having been called first; the bones then
        // keep their animated pose.
        if (this.currentPlayerModel == null) return;

        // 仅匹配右腿
        matchPlayerModelPart(model, this.currentPlayerModel.rightLeg, "right_leg");
        // The leg bone is set first, then its bend child.
        matchRightLegBend(model, this.currentPlayerModel.rightLeg);
    }

    /**
     * 使用从 ModelPart 提取的 bend 参数设置 right_leg_bend 骨骼的旋转；
     * 弯曲量很小或没有 bend 数据时旋转归零。
     */
    private void matchRightLegBend(BakedGeoModel model, ModelPart part) {
        Optional<GeoBone> optionalBone = model.getBone("right_leg_bend");
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();
            com.melrovan.ultraman.client.bending.BendyLibAccessor.BendParams bendParams =
                    com.melrovan.ultraman.client.bending.BendyLibAccessor.getBendParams(part);

            float bendRotX = 0, bendRotZ = 0;
            // Bends of 0.01 or less count as none. Example: bendValue 0.5 with bendAxis 0 gives
            // cos 1 and sin 0, so rotX −0.5 and rotZ 0; with bendAxis π/2, rotX is about 0 and
            // rotZ is 0.5.
            if (bendParams != null && Math.abs(bendParams.bendValue) > 0.01f) {
                float effectiveBendX = bendParams.bendValue * (float) Math.cos(bendParams.bendAxis);
                float effectiveBendZ = bendParams.bendValue * (float) Math.sin(bendParams.bendAxis);
                bendRotX = -effectiveBendX;
                bendRotZ = effectiveBendZ;
            }

            // All three axes are written even when there is no bend, which resets any rotation
            // left from an earlier frame; Y is always 0.
            bone.setRotX(bendRotX);
            bone.setRotY(0);
            bone.setRotZ(bendRotZ);
        }
    }

    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName) {
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();
            // Example: part.x −2 gives posX 0, and part.y 12 gives posY 0.
            float legXCalc = part.x * 1.0f;
            legXCalc += 2.0f; // 腿位置偏移
            bone.setPosX(legXCalc);
            bone.setPosY(-part.y + 12f); // 腿 pivot 偏移
            bone.setPosZ(part.z + 0f);

            // Same sign rule as matchRightLegBend: X is negated and Z is kept, plus Y is negated
            // here.
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }

    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        AbstractClientPlayer player = LeoKickVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            // 玩家实体 ID 加上偏移 999999 作为实例 ID
            return player.getId() + 999999L;
        }
        // Fallback when no player is set; all such calls share one id per capsule object.
        return animatable.hashCode();
    }
}
