/*
 * Draws an effect model on a player's right arm in two passes: a translucent base pass under the
 * given light, then an additive glow pass with its own texture at full brightness.
 * renderVfxOnPlayer sets the player in MaxGalaxyVfxModel's static slot, stores the player model,
 * resets a per-call flag and calls GeckoLib's render twice. preRender advances the animation only
 * on the first pass, first firing any animation queued in MaxGalaxyVfxState; both passes copy the
 * right arm's pose onto bones. The player slot is cleared after both passes or on an exception.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.MaxGalaxyVfxModel;
import com.melrovan.ultraman.client.render.MaxGalaxyVfxState;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.item.VirtualBetaCapsule;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

public class MaxGalaxyVfxRenderer extends GeoObjectRenderer<VirtualBetaCapsule> {

    private static VirtualBetaCapsule VIRTUAL_CAPSULE_INSTANCE;
    private HumanoidModel<?> currentPlayerModel;
    /**
     * Reset before the first pass and set in preRender, so the animation advances once per
     * renderVfxOnPlayer call rather than once per pass.
     */
    private boolean animHandledThisFrame = false;

    private static final float VFX_Y_OFFSET = -1.5f;

    public MaxGalaxyVfxRenderer() { super(new MaxGalaxyVfxModel()); }

    public void renderVfxOnPlayer(AbstractClientPlayer player, PoseStack pose,
                                   MultiBufferSource buf, int light, float pt,
                                   HumanoidModel<?> model) {
        try {
            // Lazily cached and shared by all instances; a failed cast is caught and logged below.
            if (VIRTUAL_CAPSULE_INSTANCE == null)
                VIRTUAL_CAPSULE_INSTANCE = (VirtualBetaCapsule) ModItems.VIRTUAL_BETA_CAPSULE.get();

            MaxGalaxyVfxModel.setCurrentRenderingPlayer(player);
            this.currentPlayerModel = model;
            ResourceLocation tex = this.model.getTextureResource(VIRTUAL_CAPSULE_INSTANCE);
            // Must be reset before the first render call, or the base pass would skip animation
            // handling as well.
            animHandledThisFrame = false;
            // 基础纹理：正常渲染，使用原生光照
            RenderType baseType = RenderType.entityTranslucent(tex);
            // Base pass: uses the caller's light value, which actuallyRender passes through
            // unchanged.
            render(pose, VIRTUAL_CAPSULE_INSTANCE, buf, baseType, null, light, pt);
            // 高光纹理：独立贴图，加法混合 + 全亮光照（发光覆盖层）
            ResourceLocation glowTex = UltramanMod.prefix("textures/glow/ultraman_max/normal/max_galaxy_glow.png");
            RenderType glowType = UltramanRenderTypes.ultraGlowAdditive(glowTex);
            int glowLight = LightTexture.FULL_BRIGHT;
            // Glow pass: animHandledThisFrame is already true, so preRender only rescales and
            // rematches bones.
            render(pose, VIRTUAL_CAPSULE_INSTANCE, buf, glowType, null, glowLight, pt);
            MaxGalaxyVfxModel.setCurrentRenderingPlayer(null);
        } catch (Exception e) {
            UltramanMod.LOGGER.error("Max Galaxy VFX Render Error: ", e);
            MaxGalaxyVfxModel.setCurrentRenderingPlayer(null);
        }
    }

    @Override public void preRender(PoseStack pose, VirtualBetaCapsule anim,
                                     software.bernie.geckolib.cache.object.BakedGeoModel model,
                                     @Nullable MultiBufferSource buf, @Nullable VertexConsumer vc,
                                     boolean reRender, float pt, int light, int overlay, int color) {
        this.objectRenderTranslations = new org.joml.Matrix4f(pose.last().pose());
        Player p = MaxGalaxyVfxModel.getCurrentRenderingPlayer();
        // 同一帧内只处理一次动画（基础层与发光层各渲染一次）
        if (p != null && !animHandledThisFrame) {
            animHandledThisFrame = true;
            long id = getInstanceId(anim);
            // The manager is looked up by the per-player id from getInstanceId.
            var mgr = anim.getAnimatableInstanceCache().getManagerForId(id);
            // 消费该玩家待触发的动画名
            String targetAnim = MaxGalaxyVfxState.consumeModelAnimTrigger(p);
            if (targetAnim != null) {
                var mcCtrl = mgr.getAnimationControllers().get("main_controller");
                // The controller is reset before triggering when it exists; tryTriggerAnimation is
                // still called when it does not.
                if (mcCtrl != null) mcCtrl.forceAnimationReset();
                mgr.tryTriggerAnimation("main_controller", targetAnim);
                // Logged at info level on each trigger, with the controller names available.
                UltramanMod.LOGGER.info("[MaxGalaxy] Trigger anim '{}', ctrl exists={}, controllers={}",
                    targetAnim, mgr.getAnimationControllers().containsKey("main_controller"),
                    mgr.getAnimationControllers().keySet());
            }
            var state = new AnimationState<>(anim, 0, 0, pt, false);
            state.setData(DataTickets.ENTITY, p);
            this.model.handleAnimations(anim, id, state, pt);
        }
        scaleModelForRender(this.scaleWidth, this.scaleHeight, pose, anim, model,
                            reRender, pt, light, overlay);
        // Runs on both passes, after animation handling, so the arm pose overrides the animation
        // on these bones.
        setupBoneMatching(model);
    }

    @Override public void actuallyRender(PoseStack pose, VirtualBetaCapsule anim,
                                          software.bernie.geckolib.cache.object.BakedGeoModel model,
                                          @Nullable RenderType rt, MultiBufferSource buf,
                                          @Nullable VertexConsumer vc, boolean reRender,
                                          float pt, int light, int overlay, int color) {
        pose.pushPose();
        pose.scale(-1, -1, 1);
        pose.translate(0, VFX_Y_OFFSET, 0);
        Player p2 = MaxGalaxyVfxModel.getCurrentRenderingPlayer();
        if (p2 != null) {
            Minecraft mc = Minecraft.getInstance();
            boolean fp = mc.options.getCameraType().isFirstPerson();
            boolean self = mc.player != null && mc.player.getId() == p2.getId();
            if (fp && self) pose.translate(0, 0, -0.5f);
        }
        pose.translate(0, 0.01f, 0);
        this.modelRenderTranslations = new org.joml.Matrix4f(pose.last().pose());
        // Unlike LeoKickVfxRenderer, the given light is used as-is, which lets the two passes
        // differ in brightness.
        for (var group : model.topLevelBones()) {
            renderRecursively(pose, anim, group, rt, buf, vc, reRender, pt,
                              light, overlay, color);
        }
        pose.popPose();
    }

    private void setupBoneMatching(software.bernie.geckolib.cache.object.BakedGeoModel model) {
        if (this.currentPlayerModel == null) return;
        matchPlayerModelPart(model, this.currentPlayerModel.rightArm, "right_arm");
        matchBendBone(model, this.currentPlayerModel.rightArm);
    }

    private void matchBendBone(software.bernie.geckolib.cache.object.BakedGeoModel model, ModelPart part) {
        var opt = model.getBone("right_arm_bend");
        if (opt.isEmpty()) return;
        var bone = opt.get();
        var p = BendyLibAccessor.getBendParams(part);
        // No bend data zeroes the bone. There is no small-bend threshold here. Example: bendValue
        // 0.3 with bendAxis π gives cos −1, so rotX 0.3 and rotZ about 0.
        if (p == null) { bone.setRotX(0); bone.setRotY(0); bone.setRotZ(0); return; }
        float v = p.bendValue, a = p.bendAxis;
        float bx = v * (float) Math.cos(a), bz = v * (float) Math.sin(a);
        bone.setRotX(-bx);
        bone.setRotY(0);
        bone.setRotZ(bz);
    }

    private void matchPlayerModelPart(software.bernie.geckolib.cache.object.BakedGeoModel model,
                                       ModelPart part, String name) {
        var opt = model.getBone(name);
        if (opt.isEmpty()) return;
        var gb = opt.get();
        // Right arm adds 5, any other name subtracts 5. Example: part.x −5 on right_arm gives posX
        // 0; part.y 2 gives posY 0.
        float px = part.x * 1.0f + ("right_arm".equals(name) ? 5.0f : -5.0f);
        gb.setPosX(px);
        gb.setPosY(-part.y + 2f);
        gb.setPosZ(part.z + 0f);
        gb.setRotX(-part.xRot);
        gb.setRotY(-part.yRot);
        gb.setRotZ(part.zRot);
    }

    @Override public long getInstanceId(VirtualBetaCapsule anim) {
        Player p = MaxGalaxyVfxModel.getCurrentRenderingPlayer();
        // This id from MaxGalaxyVfxState is used for both the manager lookup and handleAnimations,
        // keeping each player's animation separate.
        if (p != null) return MaxGalaxyVfxState.getInstanceId(p);
        return anim.hashCode();
    }
}
