/*
 * Renders a translucent, emissive GeckoLib effect model on a player's head, with a single virtual
 * capsule item as the animatable. renderVfxOnPlayer records the player in a static slot on the
 * model class and the HumanoidModel on this renderer, then hands off to GeckoLib's render, which
 * calls preRender and then actuallyRender. getInstanceId and both of those methods read the player
 * from that slot. preRender starts the animation when BeamExtensionState's consume call returns
 * true, advances the animation, and then syncs the head bone to the player's head. The slot is
 * emptied after rendering, including on the exception path.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.model.PhotonEdgeVfxModel;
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

/**
 * Photon Edge 特效渲染器
 */
public class PhotonEdgeVfxRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {
    
    /**
     * Obtained from the item registry the first time it is needed; static, so every instance of
     * this renderer uses the same one.
     */
    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE;
    /**
     * Replaced on each renderVfxOnPlayer call and read by setupBoneMatching in that call's
     * preRender; it keeps the last model after the call ends.
     */
    private HumanoidModel<?> currentPlayerModel;
    private int renderLogCounter = 0;
    
    // VFX Y 轴偏移量
    private static final float VFX_Y_OFFSET = -1.5F;
    
    public PhotonEdgeVfxRenderer() {
        super(new PhotonEdgeVfxModel());
    }
    
    /**
     * 在玩家身上渲染特效
     */
    public void renderVfxOnPlayer(AbstractClientPlayer player, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, float partialTick,
            HumanoidModel<?> playerModel) {
        // Order matters: the player slot is filled before render so that getInstanceId, preRender
        // and actuallyRender can find it.
        try {
            if (VIRTUAL_CAPSULE_INSTANCE == null) {
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();
            }
            
            // 设置当前渲染玩家，玩家模型的引用
            PhotonEdgeVfxModel.setCurrentRenderingPlayer(player);
            this.currentPlayerModel = playerModel;
            
            ResourceLocation textureResource = ((PhotonEdgeVfxModel) this.model).getTextureResource(VIRTUAL_CAPSULE_INSTANCE);
            RenderType renderType = RenderType.entityTranslucentEmissive(textureResource);
            // Packs light level 15 for block and sky, so the model renders fully lit in any
            // surroundings.
            int maxLight = 0x00F000F0;
            
            this.render(poseStack, VIRTUAL_CAPSULE_INSTANCE, bufferSource, renderType,
                null, maxLight, partialTick);
            
            // Emptying the slot makes getInstanceId fall back to the item's hash and skips the
            // first-person offset on later calls with no player set.
            PhotonEdgeVfxModel.setCurrentRenderingPlayer(null);
            
        } catch (Exception e) {
            UltramanMod.LOGGER.error("Photon Edge VFX Render Error: ", e);
            PhotonEdgeVfxModel.setCurrentRenderingPlayer(null);
        }
    }
    
    @Override
    public void preRender(PoseStack poseStack, VirtualBetaCapsule animatable,
            BakedGeoModel model, @Nullable MultiBufferSource bufferSource,
            @Nullable VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, int colour) {
        
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());
        
        Player player = PhotonEdgeVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            long instanceId = getInstanceId(animatable);
            AnimatableManager<GeoAnimatable> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
            
            // The animation starts only when this returns true. The controller is reset first so a
            // new trigger restarts the animation rather than joining a run already in progress.
            if (BeamExtensionState.consumePhotonEdgeVfxTrigger(player)) {
                AnimationController<GeoAnimatable> ctrl = manager.getAnimationControllers().get("main_controller");
                if (ctrl != null) {
                    ctrl.forceAnimationReset();
                }
                manager.tryTriggerAnimation("main_controller", "photon_edge_vfx");
            }
            
            // No limb movement is passed (zeros, not moving); the player is set as ENTITY data for
            // the model to read.
            AnimationState<VirtualBetaCapsule> animationState = new AnimationState<>(animatable, 0, 0, partialTick, false);
            animationState.setData(DataTickets.ENTITY, player);
            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }

        // 应用缩放
        scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable,
            model, isReRender, partialTick, packedLight, packedOverlay);

        // Done after handleAnimations, so the synced head transform overwrites what the animation
        // set on that bone.
        setupBoneMatching(model);
    }
    
    @Override
    public void actuallyRender(PoseStack poseStack, VirtualBetaCapsule animatable,
            BakedGeoModel model, @Nullable RenderType renderType,
            MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
            boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {

        poseStack.pushPose();

        // Negating X and Y rotates the model 180 degrees about Z, so later Y moves are mirrored:
        // the -1.5 offset lifts it 1.5 in the parent frame, and the 0.01 lift becomes a 0.01 drop.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, VFX_Y_OFFSET, 0.0F);
        
        Player player = PhotonEdgeVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            Minecraft mc = Minecraft.getInstance();
            boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();
            boolean isThisPlayer = mc.player != null && mc.player.getId() == player.getId();

            // Applied only when the camera is first person and the drawn player is the local
            // player by entity id.
            if (isFirstPerson && isThisPlayer) {
                poseStack.translate(0.0F, 0.0F, -0.5F);
            }
        }

        poseStack.translate(0.0F, 0.01F, 0.0F);
        
        // Captured after every offset so it matches the pose the bones are drawn from.
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());

        int maxLight = 0x00F000F0;

        for (GeoBone group : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, group, renderType, bufferSource,
                buffer, isReRender, partialTick, maxLight, packedOverlay, colour);
        }

        poseStack.popPose();
    }
    
    /**
     * 设置骨骼层级匹配
     * 将模型骨骼与玩家模型部件进行匹配
     */
    private void setupBoneMatching(BakedGeoModel model) {
        if (this.currentPlayerModel == null) return;
        
        // 匹配玩家的头部位置
        matchPlayerModelPart(model, this.currentPlayerModel.head, "head");
    }
    
    /**
     * 匹配玩家模型部件到GeoBone
     */
    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName) {
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isPresent()) {
            GeoBone bone = optionalBone.get();
            
            // 位置同步
            bone.setPosX(part.x * 0.75F);
            
            // Y is negated and Z offset by 0.75 after X is scaled by 0.75: a head at (-2, 1, 0)
            // becomes (-1.5, -1, 0.75).
            bone.setPosY(-part.y + 0.0F);
            bone.setPosZ(part.z + 0.75F);
            
            // 旋转同步
            bone.setRotX(-part.xRot);
            bone.setRotY(-part.yRot);
            bone.setRotZ(part.zRot);
        }
    }
    
    @Override
    public long getInstanceId(VirtualBetaCapsule animatable) {
        Player player = PhotonEdgeVfxModel.getCurrentRenderingPlayer();
        if (player != null) {
            // BeamExtensionState supplies the id per player, so that player's animation state
            // stays in its own manager.
            return BeamExtensionState.getPhotonEdgeVfxInstanceId(player);
        }
        return animatable.hashCode();
    }
}
