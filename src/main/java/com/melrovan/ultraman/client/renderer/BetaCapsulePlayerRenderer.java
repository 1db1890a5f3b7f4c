/*
 * Draws a GeckoLib model over the whole player body, using one shared VirtualBetaCapsule item as
 * the animatable and a static player slot on VirtualBetaCapsuleModel. renderBetaCapsuleOnPlayer
 * skips players whose ultraman type contains certain names. Otherwise it renders a translucent
 * shell with the caller's light and, for Gaia types when BetaCapsuleAnimationManager allows it, a
 * second full-bright emissive pass with a separate texture. Each render goes through preRender,
 * which updates animations and copies head, body, arm and leg poses plus bend angles onto matching
 * bones, then actuallyRender, which flips the axes and draws the bones. The slot keys animations
 * by entity id and is cleared on both normal and error exit.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.BetaCapsuleAnimationManager;
import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.VirtualBetaCapsuleModel;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.item.VirtualBetaCapsule;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.Optional;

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

public class BetaCapsulePlayerRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {

    /**
     * Fetched lazily from the registry and shared by every player; players are told apart by
     * getInstanceId.
     */
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE;
    /**
     * Set before each render and read by setupBoneMatching during both passes.
     */
    private HumanoidModel<?> currentPlayerModel;

    // ==================== 渲染位置配置 ====================
    // 胶囊渲染位置偏移 - VFX 渲染时相对于模型中心再下移这么多（格子）
    private static final float CAPSULE_Y_OFFSET = -1.5F;
    // ========================================================

    public BetaCapsulePlayerRenderer() {
        super(new VirtualBetaCapsuleModel());
    }

    @SuppressWarnings("resource")
    public void renderBetaCapsuleOnPlayer(AbstractClientPlayer player, PoseStack poseStack,
                                          MultiBufferSource bufferSource, int packedLight,
                                          float partialTick, HumanoidModel<?> playerModel) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            // Matching is by substring, so any type containing one of these names returns before
            // the player slot is touched. If reading the data throws, the check is skipped and
            // rendering goes ahead.
            if (ultramanType != null && (ultramanType.contains("jack") || ultramanType.contains("zoffy") || ultramanType.contains("leonixon"))) {
                return;
            }
        } catch (Exception ignored) {
        }

        try {
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
            }
            VirtualBetaCapsuleModel.setCurrentRenderingPlayer(player);
            this.currentPlayerModel = playerModel;

            // The shell pass uses the caller's packedLight, since actuallyRender passes light
            // through unchanged. Only the glow pass below is forced to full brightness.
            ResourceLocation textureResource = ((VirtualBetaCapsuleModel)this.model).getTextureResource(VIRTUAL_CAPSULE_INSTANCE);
            // 使用标准半透明渲染
            RenderType renderType = RenderType.entityTranslucent(textureResource);

            // 1. 渲染胶囊外壳
            this.render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, renderType, null, packedLight, partialTick);

            // 2. 渲染发光层（仅盖亚形态且 shouldRenderGlow 为真时显示）
            try {
                // The type is read again inside its own try. A failure here is swallowed, the
                // shell already drawn stands, and the slot is still cleared.
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                String ultramanType = data.getUltramanType();
                if (ultramanType != null && ultramanType.contains("ultraman_gaia") &&
                        BetaCapsuleAnimationManager.shouldRenderGlow(player, partialTick)) {
                    ResourceLocation glowTexture = UltramanMod.prefix("textures/transformer/ultraman_gaia/normal/esplender_glow.png");
                    // 使用 entityTranslucentEmissive 以全亮度渲染发光层
                    RenderType glowRenderType = RenderType.entityTranslucentEmissive(glowTexture);
                    int fullBright = LightTexture.FULL_BRIGHT;
                    // The same animatable is rendered again, so preRender runs a second time with
                    // the same instance id before the glow layer is drawn.
                    this.render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, glowRenderType, null, fullBright, partialTick);
                }
            } catch (Exception ignored) {
            }

            // Cleared only after both passes, since preRender and getInstanceId read it
            // throughout.
            VirtualBetaCapsuleModel.setCurrentRenderingPlayer(null);
        } catch (Exception e) {
            UltramanMod.LOGGER.error("!!! RENDER ERROR: ", e);
            VirtualBetaCapsuleModel.setCurrentRenderingPlayer(null);
        }
    }

    @Override
    public void preRender(PoseStack poseStack, VirtualBetaCapsule animatable, BakedGeoModel model,
                          @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
                          boolean isReRender, float partialTick, int packedLight,
                          int packedOverlay, int colour) {

        // Pose captured before scaling and bone matching.
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());

        Player player = VirtualBetaCapsuleModel.getCurrentRenderingPlayer();
        if (player != null) {
            // Unlike the blade renderer, no animation trigger is consumed here. Animations advance
            // only through handleAnimations, with the player attached under DataTickets.ENTITY.
            AnimationState<VirtualBetaCapsule> animationState = new AnimationState<>(animatable, 0F, 0F, partialTick, false);
            long instanceId = this.getInstanceId(animatable);
            animationState.setData(DataTickets.ENTITY, player);
            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }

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
        // Applied after scale(-1, -1, 1), so -1.5 becomes +1.5 along the incoming Y axis; the
        // later 0.01 likewise becomes -0.01.
        poseStack.translate(0, CAPSULE_Y_OFFSET, 0);

        // 整体微调 0.01 格
        poseStack.translate(0.0, 0.01, 0.0);

        // 保存 modelRenderTranslations
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());

        // Bones get the light value passed to render. That is how the shell pass stays world-lit
        // while the glow pass is full bright.
        for (GeoBone group : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        }

        poseStack.popPose();
    }

    /**
     * Maps player part names to bend bone names. Head has no entry, and setupBoneMatching never
     * bends it.
     */
    private static final Map<String, String> BEND_BONE_MAP = Map.of(
        "body", "torso_bend",
        "right_arm", "right_arm_bend",
        "left_arm", "left_arm_bend",
        "right_leg", "right_leg_bend",
        "left_leg", "left_leg_bend"
    );

    /**
     * Positions and rotations for all six parts are set before any bend bone. Both helpers skip
     * bones the model lacks.
     */
    private void setupBoneMatching(BakedGeoModel model) {
        if (currentPlayerModel == null) return;
        matchPlayerModelPart(model, currentPlayerModel.head, "head");
        matchPlayerModelPart(model, currentPlayerModel.body, "body");
        matchPlayerModelPart(model, currentPlayerModel.rightArm, "right_arm");
        matchPlayerModelPart(model, currentPlayerModel.leftArm, "left_arm");
        matchPlayerModelPart(model, currentPlayerModel.rightLeg, "right_leg");
        matchPlayerModelPart(model, currentPlayerModel.leftLeg, "left_leg");

        matchBendBone(model, currentPlayerModel.body, "body");
        matchBendBone(model, currentPlayerModel.rightArm, "right_arm");
        matchBendBone(model, currentPlayerModel.leftArm, "left_arm");
        matchBendBone(model, currentPlayerModel.rightLeg, "right_leg");
        matchBendBone(model, currentPlayerModel.leftLeg, "left_leg");
    }

    /**
     * Each case cancels a fixed offset so a part at that spot lands at the bone origin. For
     * example, a right arm at x = -5, y = 2 gives (0, 0), and a right leg at x = -2, y = 12 gives
     * (0, 0). X and Y rotations are negated because the X/Y flip in actuallyRender is a half turn
     * about Z.
     */
    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName) {
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();

            switch (boneName) {
                case "head" -> {
                    bone.setPosX(part.x * 1.0F);
                    bone.setPosY(-part.y + 0.0f);
                    bone.setPosZ(part.z + 0.0f);
                    bone.setRotX(-part.xRot);
                    bone.setRotY(-part.yRot);
                    bone.setRotZ(part.zRot);
                }
                case "body" -> {
                    // Body X is scaled, not offset: x = 4 gives 3. Z gets a constant +0.75, so a
                    // body at z = 0 sits at 0.75.
                    bone.setPosX(part.x * 0.75F);
                    bone.setPosY(-part.y + 0.0f);
                    bone.setPosZ(part.z + 0.75f);
                    bone.setRotX(-part.xRot);
                    bone.setRotY(-part.yRot);
                    bone.setRotZ(part.zRot);
                }
                case "right_arm", "left_arm" -> {
                    // 手臂：X中心 ±5，Y向下偏移2（手臂骨骼在顶部）
                    float armXCalc = part.x * 1.0F;
                    armXCalc += ("right_arm".equals(boneName) ? 5.0F : -5.0F);
                    bone.setPosX(armXCalc);
                    bone.setPosY(-part.y + 2.0f);  // 向下偏移 2（手臂骨骼在顶部，需要向下移动）
                    bone.setPosZ(part.z + 0.0f);

                    bone.setRotX(-part.xRot);
                    bone.setRotY(-part.yRot);
                    bone.setRotZ(part.zRot);
                }
                case "right_leg", "left_leg" -> {
                    // 腿部：X ±2，Y向下偏移12（腿部骨骼在顶部，需要向下移动到底部）
                    float legXCalc = part.x * 1.0F;
                    legXCalc += ("right_leg".equals(boneName) ? 2.0F : -2.0F);
                    bone.setPosX(legXCalc);
                    bone.setPosY(-part.y + 12.0f);  // 向下偏移 12（腿部从腰部到脚底的长度）
                    bone.setPosZ(part.z + 0.0f);

                    bone.setRotX(-part.xRot);
                    bone.setRotY(-part.yRot);
                    bone.setRotZ(part.zRot);
                }
                default -> {
                    bone.setPosX(-part.x);
                    bone.setPosY(-part.y);
                    bone.setPosZ(part.z);

                    bone.setRotX(-part.xRot);
                    bone.setRotY(-part.yRot);
                    bone.setRotZ(part.zRot);
                }
            }
        }
    }

    /**
     * The bend is split by axis into X = value·cos(axis) and Z = value·sin(axis). Z is always
     * negated here, while X is negated for limbs but kept for the torso. For example, value 0.4 at
     * axis 0 gives torso rotX 0.4, limb rotX -0.4, and rotZ 0.
     */
    private void matchBendBone(BakedGeoModel model, ModelPart part, String partName) {
        String bendBoneName = BEND_BONE_MAP.get(partName);
        if (bendBoneName == null) return;

        Optional<GeoBone> optionalBendBone = model.getBone(bendBoneName);
        if (optionalBendBone.isEmpty()) return;
        GeoBone bendBone = optionalBendBone.get();

        BendyLibAccessor.BendParams bendParams =
            BendyLibAccessor.getBendParams(part);
        // With no bend data the bone is zeroed, so it does not keep a rotation written for an
        // earlier frame or player.
        if (bendParams == null) {
            bendBone.setRotX(0.0F);
            bendBone.setRotY(0.0F);
            bendBone.setRotZ(0.0F);
            return;
        }

        float bendValue = bendParams.bendValue;
        float bendAxis = bendParams.bendAxis;

        float bendX = bendValue * (float) Math.cos(bendAxis);
        float bendZ = bendValue * (float) Math.sin(bendAxis);

        if ("torso_bend".equals(bendBoneName)) {
            bendBone.setRotX(bendX);
        } else {
            bendBone.setRotX(-bendX);
        }
        bendBone.setRotY(0.0F);
        bendBone.setRotZ(-bendZ);
    }

    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        Player player = VirtualBetaCapsuleModel.getCurrentRenderingPlayer();
        if (player != null) {
            // Keys the animation cache by the player's entity id, widened to long; with no player
            // set, the item's hash is used.
            return player.getId();
        }
        return animatable.hashCode();
    }
}
