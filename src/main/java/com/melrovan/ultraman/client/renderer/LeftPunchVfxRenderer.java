/*
 * Draws a left-punch visual effect GeckoLib model on a player's left arm. renderVfxOnPlayer puts
 * the player in LeftPunchVfxModel's static current-player slot, stores the humanoid model, and
 * starts GeckoLib's render. preRender triggers and advances the effect animation and moves the
 * left_arm bone to the player's arm; actuallyRender then flips and offsets the pose before
 * drawing. The slot is cleared after each call, on success or failure, so preRender,
 * actuallyRender and getInstanceId see a player only during that call.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.model.LeftPunchVfxModel;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.item.VirtualBetaCapsule;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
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

public class LeftPunchVfxRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {

    /**
     * One capsule item acts as the animatable for every player. It is fetched from ModItems on
     * first use and kept for later calls.
     */
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE;
    
    // プレイヤーの位置情報を保存するフィールド
    private HumanoidModel<?> currentPlayerModel;

    // VFX の Y 方向ベースオフセット
    private static final float VFX_Y_OFFSET = -1.5f;

    public LeftPunchVfxRenderer() {
        super(new LeftPunchVfxModel());
    }

    /**
     * プレイヤーに VFX をレンダリング
     */
    public void renderVfxOnPlayer(
        AbstractClientPlayer player,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int packedLight,
        float partialTick,
        HumanoidModel<?> playerModel
    ) {
        try {
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
            }

            LeftPunchVfxModel.setCurrentRenderingPlayer(player);
            this.currentPlayerModel = playerModel;

            // VFX テクスチャをレンダリング
            var textureResource = ((LeftPunchVfxModel) this.model).getTextureResource(VIRTUAL_CAPSULE_INSTANCE);
            // The texture is taken from the model for the shared capsule and wrapped in a
            // translucent render type, so the effect's alpha blends.
            var renderType = RenderType.entityTranslucent(textureResource);
            
            render(
                poseStack,
                VIRTUAL_CAPSULE_INSTANCE,
                bufferSource,
                renderType,
                null,
                packedLight,
                partialTick
            );

            LeftPunchVfxModel.setCurrentRenderingPlayer(null);

        } catch (Exception e) {
            // Errors are logged rather than rethrown, and the slot is still cleared so a failed
            // frame does not leave a player set.
            UltramanMod.LOGGER.error("Left Punch VFX Render Error: ", e);
            LeftPunchVfxModel.setCurrentRenderingPlayer(null);
        }
    }

    /**
     * モデルレンダリング前の処理（アニメーションとボーン合わせ）
     */
    @Override
    public void preRender(PoseStack poseStack, final VirtualBetaCapsule animatable, final BakedGeoModel model, @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, final boolean isReRender, final float partialTick, final int packedLight, final int packedOverlay, final int colour) {
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());

        Player player = LeftPunchVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            // The id is derived per player, so each player's effect animation keeps its own state
            // even though all players share one capsule item.
            long instanceId = getInstanceId(animatable);
            // The state carries no limb swing and is marked as not moving. Only the partial tick
            // and, on the next line, the player as the ENTITY data ticket are supplied.
            AnimationState<VirtualBetaCapsule> animationState = new AnimationState<>(
                animatable, 0, 0, partialTick, false
            );
            
            animationState.setData(DataTickets.ENTITY, player);
            // The trigger and handleAnimations run on every render pass that has a player set, and
            // always before scaling and bone matching.
            animatable.triggerAnim(player, instanceId, "main_controller", "left_punch_vfx");
            
            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }

        scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);

        // プレイヤーモデルの値を left_arm ボーンにマッチング
        this.setupBoneMatching(model);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model, @Nullable RenderType renderType, MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();

        // 座標系補正（X軸とY軸の反転）
        poseStack.scale(-1.0f, -1.0f, 1.0f);

        // プレイヤーの視点調整
        Player player = LeftPunchVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            var mc = net.minecraft.client.Minecraft.getInstance();
            boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();
            // Players are compared by entity id, not by object identity. If there is no local
            // player, the check is false.
            boolean isThisPlayer = (mc.player != null && mc.player.getId() == player.getId());

            // The earlier scale does not flip Z, so the -0.5 shift runs along the parent Z axis,
            // and only for the local player viewed in first person.
            if (isFirstPerson && isThisPlayer) {
                // 一人称の自分自身なら Z 方向に0.5ブロックずらす
                poseStack.translate(0, 0, -0.5f);
            }
        }

        // ベースオフセットと微調整
        poseStack.translate(0, VFX_Y_OFFSET, 0);
        poseStack.translate(0, 0.01f, 0);

        // After the flip, VFX_Y_OFFSET and the 0.01 nudge together move the effect 1.49 blocks up
        // in the parent space. The pose is recorded after these shifts.
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());

        for (GeoBone group : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        }

        poseStack.popPose();
    }

    /**
     * プレイヤーモデルの位置とモデルボーンを合わせる処理
     */
    private void setupBoneMatching(BakedGeoModel model) {
        // Without a stored player model, the left_arm bone keeps its previous values.
        if (this.currentPlayerModel == null) {
            return;
        }

        // 左腕のマッチング
        matchPlayerModelPart(model, currentPlayerModel.leftArm, "left_arm");
    }

    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName) {
        java.util.Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();

            // With the left arm pivot at x = 5 and y = 2, the bone lands at 5 - 5 = 0 and -2 + 2 =
            // 0, so only arm movement shifts it. As in the bracelet renderer, the X and Y
            // rotations are negated and Z is kept.
            float armXCalc = part.x * 1.0f;
            armXCalc += -5.0f;  // 左腕のオフセット
            
            bone.setPosX(armXCalc);
            // -part.y に 2.0 のオフセットを加える
            bone.setPosY(-part.y + 2.0f);
            bone.setPosZ(part.z + 0.0f);
            
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }

    /**
     * インスタンス ID を取得（アニメーション用）
     */
    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        Player player = LeftPunchVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            // Example: player id 42 gives 42 * 1000 + 100 = 42100. Casting to long before the
            // multiply keeps large ids from overflowing int.
            return (long) player.getId() * 1000 + 100;  // 左腕用
        }
        // Outside renderVfxOnPlayer no player is set, so the id falls back to the item's hash
        // code.
        return animatable.hashCode();
    }
}
