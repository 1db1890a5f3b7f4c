/*
 * Draws the virtual Ultraman armor GeckoLib model on top of a player, then stacks extra passes on
 * the same model: a tinted afterimage, a hurt flash, eye and colour-timer glows with a low-energy
 * blink and warning sound, timed transform and form-change glows, body and hand VFX layers, and
 * attachments for some characters. renderUltramanOnPlayer is the entry point. It stores the player
 * and its HumanoidModel in instance fields and in VirtualUltramanArmorModel, where preRender, bone
 * matching, the first-person check and getGlowTexture read them, and it clears them before
 * returning. Static maps keyed by entity id hold glow start times, cached energy, blink state and
 * remote heal phases, which static trigger and update methods fill from elsewhere. The override
 * colours striumVfxColour and glitterGlowColour are set around a render call and read by
 * actuallyRender, so each of those passes flushes its batch before the colour is reset.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.client.ability.MebiumDynamiteHandler;
import com.melrovan.ultraman.client.ability.StrongPunchHandler;
import com.melrovan.ultraman.client.ability.UltraDynamiteHandler;
import com.melrovan.ultraman.client.animation.HealAnimationManager;
import com.melrovan.ultraman.client.bending.BendyLibAccessor;
import com.melrovan.ultraman.client.model.CosmoMiracleBeamVfxModel;
import com.melrovan.ultraman.client.model.GigaSpaciumBeamVfxModel;
import com.melrovan.ultraman.client.model.GlitterPunchVfxModel;
import com.melrovan.ultraman.client.model.HealVfxModel;
import com.melrovan.ultraman.client.model.LightningFistVfxModel;
import com.melrovan.ultraman.client.model.StrongPunchVfxModel;
import com.melrovan.ultraman.client.model.VirtualUltramanArmorModel;
import com.melrovan.ultraman.client.render.BeamExtensionState;
import com.melrovan.ultraman.client.render.HandheldCuttingWheelState;
import com.melrovan.ultraman.client.renderer.entity.ThunderSprintTrailRenderer;
import com.melrovan.ultraman.common.handlers.UltramanInventorySyncHandler;
import com.melrovan.ultraman.entity.projectile.EyeSluggerProjectile;
import com.melrovan.ultraman.entity.projectile.ThrownJackWeaponEntity;
import com.melrovan.ultraman.entity.projectile.UltraSparkProjectile;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.item.VirtualUltramanArmor;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * 奥特装甲渲染器 - 集成Bendy Lib支持
 *
 * ========== 坐标系统 ==========
 * 本渲染器继承 GeoObjectRenderer<VirtualUltramanArmor>
 * 可以直接通过 model.getBone("bone_name") 获取骨骼并调整位置
 * 不需要像 GeoArmorRenderer 那样调整 HumanoidModel
 */
public class UltramanTrueArmorRenderer extends GeoObjectRenderer<VirtualUltramanArmor> {

    // ==================== 模型缩放配置 ====================

    /**
     * Y轴偏移量（向下）
     */
    public static final float MODEL_Y_OFFSET = -1.5f;

    // ==================== 位置、缩放调整配置（集中管理） ====================

    // 头部位置调整
    public static final float HEAD_POS_X_SCALE = 1.0f;
    /**
     * Added to the negated ModelPart y and to z in matchPlayerModelPart; at zero the head bone
     * sits exactly on the player's head pivot.
     */
    public static final float HEAD_POS_Y_OFFSET = 0f;
    public static final float HEAD_POS_Z_OFFSET = 0f;

    // 身体位置调整
    public static final float BODY_POS_X_SCALE = 0.75f;
    public static final float BODY_POS_Y_OFFSET = 0f;
    /**
     * Only applied when the body part has an x or z offset or an x or y rotation; a body at rest
     * keeps its raw z, so this 0.75 shift appears only while the body is posed.
     */
    public static final float BODY_POS_Z_OFFSET = 0.75f;

    // 手臂位置调整
    public static final float ARM_POS_X_SCALE = 1.0f;
    /**
     * Added for the right arm and subtracted for the left; a right arm at x = -5 gives -5 * 1.0 +
     * 5 = 0, and a left arm at x = 5 gives 5 - 5 = 0, so both arm bones land on the model's centre
     * line.
     */
    public static final float ARM_POS_X_OFFSET = 5.0f;
    /**
     * Added after the part's y is negated, so an arm pivot at y = 2 becomes -2 + 2 = 0 on the
     * bone.
     */
    public static final float ARM_POS_Y_OFFSET = 2.0f;
    public static final float ARM_POS_Z_OFFSET = 0f;

    // 腿部位置调整
    public static final float LEG_POS_X_SCALE = 1.0f;
    /**
     * Same sign rule as the arms: a right leg at x = -1.9 becomes -1.9 + 2 = 0.1, and a left leg
     * at 1.9 becomes -0.1.
     */
    public static final float LEG_POS_X_OFFSET = 2.0f;
    /**
     * A leg pivot at y = 12 becomes -12 + 12 = 0 on the bone.
     */
    public static final float LEG_POS_Y_OFFSET = 12.0f;
    public static final float LEG_POS_Z_OFFSET = 0f;

    // 辉光增量配置 - 用于重叠模式
    private static final boolean ENABLE_GLOW_EFFECT = true;

    // debug辉光
    private static final boolean ENABLE_EYES_GLOW = true;
    private static final boolean ENABLE_COLORTIMER_GLOW = true;
    private static final boolean ENABLE_RED_GLOW = true;
    /**
     * Splits the colour-timer states in renderGlowEffect: energy from 1201 to 3600 draws the
     * steady timer, 1 to 1200 draws the red blink, and the blink speed steps down at 600, 450, 300
     * and 150.
     */
    private static final float ENERGY_THRESHOLD = 1200f;
    /**
     * Gates only the warning sound; the red blink is still drawn when this is false.
     */
    private static final boolean ENABLE_RED_SOUND = true;

    /** 静态共享的虚拟盔甲实例 */
    private static VirtualUltramanArmor VIRTUAL_ARMOR_INSTANCE;

    // ==================== 当前渲染玩家上下文 ====================
    /** 当前渲染的每个玩家的HumanoidModel */
    private HumanoidModel<?> currentPlayerModel;
    /**
     * Set at the start of renderUltramanOnPlayer and cleared at its end; isFirstPersonView and
     * hideEyeSluggerBoneIfNeeded read it during the nested render calls, and both treat null as
     * "no player context".
     */
    private AbstractClientPlayer currentRenderingPlayer;

    // 追踪每个玩家的红色能量闪烁状态（用于播放音效）
    private static final Map<Integer, Boolean> RED_BLINK_STATE = new ConcurrentHashMap<>();

    // 能量值缓存（避免每帧都查询数据系统）
    private static final Map<Integer, Float> ENERGY_CACHE = new ConcurrentHashMap<>();

    // ==================== 蒂加形态变化辉光效果 ====================

    /** 记录每个玩家最后一次形态变化的时间戳 (playerId -> timestamp) */
    private static final Map<Integer, Long> TIGA_MORPHOLOGY_GLOW_START = new ConcurrentHashMap<>();

    /** 形态变化辉光持续时间（游戏刻） */
    private static final int TIGA_MORPHOLOGY_GLOW_DURATION = 30; // 1.5秒 = 30 ticks

    /**
     * Stores wall-clock milliseconds; step 4 of renderGlowEffect turns the age into 50 ms ticks
     * and fades the glow over 30 ticks, so a second call simply restarts the fade.
     */
    public static void triggerTigaMorphologyGlow(int playerId) {
        TIGA_MORPHOLOGY_GLOW_START.put(playerId, System.currentTimeMillis());
    }

    /**
     * Writes to the same map as the Tiga trigger, so a Dyna change gets the same 30-tick fade and
     * the same texture selection by type.
     */
    public static void triggerDynaMorphologyGlow(int playerId) {
        TIGA_MORPHOLOGY_GLOW_START.put(playerId, System.currentTimeMillis());
    }

    /**
     * Also shares the Tiga map; Gaia V2 and SV types get their fixed glow textures in step 4,
     * other Gaia types fall back to the per-form lookup.
     */
    public static void triggerGaiaFormGlow(int playerId) {
        TIGA_MORPHOLOGY_GLOW_START.put(playerId, System.currentTimeMillis());
    }

    // ==================== 变身缩放辉光效果 ====================

    /** 记录每个玩家变身/变大的时间戳 (playerId -> timestamp) */
    private static final Map<Integer, Long> TRANSFORM_SCALE_GLOW_START = new ConcurrentHashMap<>();

    // ==================== 解除变身闪光效果 ====================

    /** 记录每个玩家解除变身的时间戳和ultramanType (playerId -> DetransformGlowData) */
    private static final Map<Integer, DetransformGlowData> DETRANSFORM_GLOW_START = new ConcurrentHashMap<>();

    /**
     * 解除变身辉光数据
     */
    private static class DetransformGlowData {
        /**
         * Wall-clock milliseconds; compared against System.currentTimeMillis(), not the player's
         * tick count.
         */
        final long startTime;
        /**
         * Step 6 of renderGlowEffect builds the glow path from this stored type rather than the
         * player's live data; a null here makes that step throw inside its try and draw nothing
         * until the entry expires.
         */
        final String ultramanType; // 用于确定使用哪个形态的 glow 贴图

        DetransformGlowData(long startTime, String ultramanType) {
            this.startTime = startTime;
            this.ultramanType = ultramanType;
        }
    }

    /**
     * 触发变身缩放辉光效果（变身时/变大时调用）
     */
    public static void triggerTransformScaleGlow(int playerId) {
        // Starts or restarts a 20-tick (1000 ms) full-strength glow in step 5 of renderGlowEffect;
        // the entry is removed only when a frame sees it expired.
        TRANSFORM_SCALE_GLOW_START.put(playerId, System.currentTimeMillis());
    }

    /**
     * 触发解除变身闪光效果
     * @param playerId 玩家ID
     * @param ultramanType 解除前的ultramanType（用于确定 glow 贴图）
     */
    public static void triggerDetransformGlow(int playerId, String ultramanType) {
        // Keyed by entity id, so a second call for the same player replaces the earlier start time
        // and type.
        DETRANSFORM_GLOW_START.put(playerId, new DetransformGlowData(System.currentTimeMillis(), ultramanType));
    }

    /**
     * 检查解除变身闪光效果是否激活
     */
    public static boolean isDetransformGlowing(int playerId) {
        // Reads without removing; expired entries are cleared by renderGlowEffect, so this may see
        // an old entry and still return false by age.
        DetransformGlowData data = DETRANSFORM_GLOW_START.get(playerId);
        if (data == null) {
            return false;
        }

        // Elapsed time is wall-clock based, so the effect keeps running at the same speed whatever
        // the frame rate or tick rate.
        long elapsed = System.currentTimeMillis() - data.startTime;
        long elapsedTicks = elapsed / 50; // 转换为游戏刻 (50ms per tick)

        // Integer division makes the window exactly 1000 ms: 999 ms gives 19 ticks (true), 1000 ms
        // gives 20 (false).
        return elapsedTicks < 20; // 20 ticks 持续时间
    }

    // 当前赛文形态追踪（用于动画和渲染）
    private static String currentSevenForm = "normal";

    /**
     * 获取当前赛文形态（用于动画）
     */
    public static String getCurrentSevenForm() {
        // A single static value shared by every player; renderSevenEyeSlugger overwrites it each
        // time it draws a Seven, so it reflects the most recent Seven rendered, and it is "normal"
        // until the first one.
        return currentSevenForm;
    }


    public UltramanTrueArmorRenderer() {
        // The model passed here becomes the inherited model field that every texture and
        // model-resource lookup below goes through.
        super(new VirtualUltramanArmorModel());
    }

    /**
     * 自定义渲染方法 - 将盔甲渲染集成到玩家模型渲染管线中
     */
    public void renderUltramanOnPlayer(
            AbstractClientPlayer player,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            float partialTick,
            HumanoidModel<?> playerModel) {

        // 玩家隐身时不渲染盔甲，除非正在渲染雷霆冲刺残影
        if (player.isInvisible() && !ThunderSprintTrailRenderer.IS_RENDERING_BLUE_TRAIL) {
            // Returns before any context field is set, so nothing needs clearing on this path.
            return;
        }

        // The registered armor item is fetched once and shared statically by every renderer
        // instance; it is the single animatable passed to every render and reRender call.
        if (VIRTUAL_ARMOR_INSTANCE == null) {
            VIRTUAL_ARMOR_INSTANCE = (VirtualUltramanArmor) ModItems.VIRTUAL_ULTRAMAN_ARMOR.get();
        }

        // Context must be in place before the first render call, because preRender matches bones
        // from currentPlayerModel and getGlowTexture reads the player from
        // VirtualUltramanArmorModel.
        this.currentRenderingPlayer = player;
        VirtualUltramanArmorModel.setCurrentRenderingPlayer(player);
        this.currentPlayerModel = playerModel;

        // ==================== 残影渲染模式 ====================
        // 用带颜色的半透明方式渲染整个奥特战甲，然后直接返回（不渲染辉光和其他特效）
        if (ThunderSprintTrailRenderer.IS_RENDERING_BLUE_TRAIL) {
            // Only the afterimage pass runs in this mode; no glow, VFX or attachment passes are
            // drawn for a trail copy.
            float trailOpacity = ThunderSprintTrailRenderer.TRAIL_OPACITY;
            ResourceLocation textureResource = model.getTextureResource(VIRTUAL_ARMOR_INSTANCE);
            RenderType blueTrailType = RenderType.entityTranslucent(textureResource);
            // Opacity is doubled before clamping: 0.3 gives 153, and any opacity of 0.5 or more
            // gives a fully opaque 255.
            int alpha = Math.min(255, (int) (trailOpacity * 510.0f));
            int trailColor;
            // The "ultraman_max" test runs before "mebius", though both give the same red; any
            // other type, including null, gets the sky-blue trail.
            if (ThunderSprintTrailRenderer.TRAIL_ULTRAMAN_TYPE != null && ThunderSprintTrailRenderer.TRAIL_ULTRAMAN_TYPE.contains("ultraman_max")) {
                // MAX: 红色残影 #FF1E1E
                trailColor = (alpha << 24) | 0xFF0000 | 0x1E00 | 0x1E;
            } else if (ThunderSprintTrailRenderer.TRAIL_ULTRAMAN_TYPE != null && ThunderSprintTrailRenderer.TRAIL_ULTRAMAN_TYPE.contains("mebius")) {
                // 梦比优斯: 红色残影 #FF1E1E
                trailColor = (alpha << 24) | 0xFF0000 | 0x1E00 | 0x1E;
            } else {
                // 默认天蓝色 #32B4FF
                trailColor = (alpha << 24) | 0x32_0000 | 0xB400 | 0xFF;
            }

            // The trail colour goes in as the colour argument, so its alpha and tint apply to
            // every vertex of the armor.
            BakedGeoModel blueTrailBakedModel = getGeoModel().getBakedModel(model.getModelResource(VIRTUAL_ARMOR_INSTANCE));
            this.reRender(blueTrailBakedModel, poseStack, bufferSource, VIRTUAL_ARMOR_INSTANCE, blueTrailType,
                    bufferSource.getBuffer(blueTrailType), partialTick,
                    packedLight, OverlayTexture.NO_OVERLAY, trailColor);

            // Clears both copies of the player context before the early return, matching the end
            // of the normal path.
            VirtualUltramanArmorModel.setCurrentRenderingPlayer(null);
            this.currentRenderingPlayer = null;
            return;
        }

        // 使用 model 实例获取纹理 ResourceLocation
        ResourceLocation textureResource = model.getTextureResource(VIRTUAL_ARMOR_INSTANCE);
        // The base pass uses the model's current texture in a translucent render type, so
        // transparent texels in the armor texture stay see-through.
        RenderType baseRenderType = RenderType.entityTranslucent(textureResource);

        // 渲染基础盔甲模型
        render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, baseRenderType, null, packedLight, partialTick);

        // 赛文：渲染头镖
        if (isSevenUltraman(player)) {
            // Seven's head blade is drawn as a separate attachment; the bone on the armor model is
            // hidden in hideEyeSluggerBoneIfNeeded under the same conditions.
            renderSevenEyeSlugger(player, poseStack, bufferSource, packedLight, partialTick);
        }

        // Max：渲染头镖和 Max Spark
        if (isMaxUltraman(player)) {
            renderMaxEyeSlugger(player, poseStack, bufferSource, packedLight, partialTick);
            renderMaxSpark(player, poseStack, bufferSource, packedLight, partialTick);
        }

        // 渲染受击效果
        if (player.hurtTime > 0) {
            // hurtTime counts down after a hit, so the flash fades out over those ticks; see
            // renderSufferEffect for the alpha.
            renderSufferEffect(player, poseStack, bufferSource, packedLight, partialTick);
        }

        // 渲染辉光效果
        renderGlowEffect(player, poseStack, bufferSource, partialTick);

        // 渲染强力拳VFX
        renderStrongPunchVfx(player, poseStack, bufferSource, partialTick);

        // 渲染迪迦闪电拳VFX
        renderLightningFistVfx(player, poseStack, bufferSource, partialTick);

        // 渲染回复能量VFX
        renderHealVfx(player, poseStack, bufferSource, partialTick);

        // 渲染双手 Giga Spacium 光束VFX
        renderGigaSpaciumBeamHandsVfx(player, poseStack, bufferSource, partialTick);

        // 渲染双手 Cosmo Miracle 光束VFX
        renderCosmoMiracleBeamHandsVfx(player, poseStack, bufferSource, partialTick);

        // The bracelet is drawn after the VFX passes and before the cutting wheel; each of these
        // passes checks its own conditions and returns early when they fail.
        if (isJackUltraman(player)) {
            renderJackUltraBracelet(player, poseStack, bufferSource, packedLight, partialTick);
        }

        // 渲染手持切割光轮
        renderHandheldCuttingWheel(player, poseStack, bufferSource, partialTick);

        // After this, getGlowTexture called from anywhere else falls back to Minecraft's local
        // player, because the model's player context is null again.
        VirtualUltramanArmorModel.setCurrentRenderingPlayer(null);
        this.currentRenderingPlayer = null;
    }

    /**
     * 渲染手持切割光轮
     * 使用 lightning() 渲染类型实现光晕，锯齿结构模拟刀刃，持续旋转。
     * 挂载于右手（右臂骨骼）。
     */
    private void renderHandheldCuttingWheel(AbstractClientPlayer player, PoseStack poseStack,
                                            MultiBufferSource bufferSource, float partialTick) {
        // 仅在玩家手持光轮时渲染
        if (!HandheldCuttingWheelState.isHolding(player)) return;
        // The wheel is attached to the vanilla right arm, so it cannot be placed without the
        // HumanoidModel stored by renderUltramanOnPlayer.
        if (currentPlayerModel == null) return;

        // Read live config values so changes are reflected immediately
        float radius      = Math.max(0.5f,  DebugConfig.CUTTING_WHEEL_RADIUS);
        // The config is read on every frame and clamped, so a zero or negative setting still gives
        // a visible wheel of at least these sizes.
        float thickness   = Math.max(0.05f, DebugConfig.CUTTING_WHEEL_THICKNESS);
        // At least 8 segments keeps each step at 45 degrees or less.
        int   segments    = Math.max(8,     DebugConfig.CUTTING_WHEEL_SEGMENTS);
        int   bloomLayers = Math.max(1,     DebugConfig.CUTTING_WHEEL_BLOOM_LAYERS);

        // Everything below, including the arm transform and scaling, is undone by the matching pop
        // at the end of the method.
        poseStack.pushPose();

        // ── 1. 挂载到右手（遵循弯曲） ─────────────
        ModelPart rightArm = currentPlayerModel.rightArm;
        // Applies the arm's pivot and rotation, so the wheel follows swings and poses of the right
        // arm.
        rightArm.translateAndRotate(poseStack);

        BendyLibAccessor.BendParams bendParams = BendyLibAccessor.getBendParams(rightArm);
        // Tiny bends under 0.01 are treated as straight, so the hand offset does not jitter
        // between the two branches.
        boolean bending = bendParams != null && Math.abs(bendParams.bendValue) > 0.01f;

        if (bending) {
            // The bend is split into X and Z rotations by its axis angle: bendValue 0.5 with
            // bendAxis 0 gives bendX 0.5 and bendZ 0.
            float bendX = bendParams.bendValue * (float) Math.cos(bendParams.bendAxis);
            float bendZ = bendParams.bendValue * (float) Math.sin(bendParams.bendAxis);
            poseStack.mulPose(Axis.XP.rotation(bendX));
            poseStack.mulPose(Axis.ZP.rotation(-bendZ));
            // Bent and straight arms use different hand offsets along the arm: 0.5 plus 0.2
            // sideways when bent, 0.6 when straight.
            poseStack.translate(0f, 0.5f, 0.2f);
        } else {
            poseStack.translate(0f, 0.6f, 0f);
        }

        // ── 2. 调整方向 ─────────────────────────────
        poseStack.mulPose(Axis.YP.rotationDegrees(90));
        poseStack.mulPose(Axis.ZP.rotationDegrees(90));
        float time = player.tickCount + partialTick;
        // 20 degrees per tick means a full turn every 18 ticks; at time 9.0 the wheel is at 180
        // degrees.
        float rotationAngle = time * 20; // 每刻旋转 20°
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotationAngle));

        // 非完整体型时缩小
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // Missing energy data leaves the wheel at its configured size.
        if (data != null) {
            if (!data.isFullScale()) {
                // A player who is not at full scale gets a wheel one fifth of its configured size.
                float smallScale = 0.2f;
                poseStack.scale(smallScale, smallScale, smallScale);
            } else {
                // 玩家体型放大时反向缩小光轮
                try {
                    // Only players grown beyond 1.5 times normal are compensated: a scale
                    // attribute of 4 gives 1/4 = 0.25, so the wheel keeps roughly its normal size
                    // on the enlarged arm.
                    float playerScale = (float) player.getAttributeValue(Attributes.SCALE);
                    if (playerScale > 1.5f) {
                        // Any failure reading the attribute is caught below and leaves the wheel
                        // unscaled.
                        float reverseScale = 1.0f / playerScale;
                        poseStack.scale(reverseScale, reverseScale, reverseScale);
                    }
                } catch (Exception e) {
                    // 获取缩放失败时保持原大小
                }
            }
        }

        // ── 3. 使用 lightning() 渲染光晕 ─────────────────
        VertexConsumer glowConsumer = bufferSource.getBuffer(RenderType.lightning());

        // 主层
        renderCuttingWheel(poseStack, glowConsumer, radius, thickness, segments,
                0.7f, 0.9f, 1.0f, 1.0f, 0xF00000);

        // 外扩光晕层
        for (int i = 1; i <= bloomLayers; i++) {
            // Layer i widens the radius by thickness * i * 0.5 and the thickness by thickness * i
            // * 0.3; with thickness 0.1 and i = 2 that is +0.1 radius and a thickness of 0.16.
            float layerGrow = thickness * i * 0.5f;
            float radiusGrow = thickness * i * 0.3f;
            // Each outer layer is fainter and whiter: i = 1 gives alpha 0.5 and red 1.0, i = 2
            // gives alpha 0.25, red 0.9 and green 0.975.
            float alpha = 0.5f / i;
            float r = 0.8f + 0.2f / i;
            float g = 0.95f + 0.05f / i;
            float b = 1.0f;
            renderCuttingWheel(poseStack, glowConsumer, radius + layerGrow, thickness + radiusGrow,
                    segments, r, g, b, alpha, 0xF00000);
        }

        // Balances the push at the start, so the caller's pose stack is unchanged on this path;
        // the early returns happen before the push.
        poseStack.popPose();
    }

    /**
     * 程序化生成带锯齿的切割光轮（环形四边形，外缘按 12 个齿凸起）
     */
    private void renderCuttingWheel(PoseStack poseStack, VertexConsumer consumer,
                                     float radius, float thickness, int segments,
                                     float r, float g, float b, float a, int light) {
        // All vertices are transformed by the current top of the pose stack, which already
        // includes the arm, orientation, spin and scale set by the caller.
        Matrix4f matrix = poseStack.last().pose();
        poseStack.last().normal();
        // With 24 segments each step is 15 degrees.
        float stepAngle = 360.0f / segments;

        // The teeth count is fixed at 12 regardless of the segment count, one tooth every 30
        // degrees.
        int teethCount = 12;
        float bladeHeight = thickness * 1.2f; // 每个齿的凸起高度

        for (int i = 0; i < segments; i++) {
            float angle1 = (float) Math.toRadians(i * stepAngle);
            float angle2 = (float) Math.toRadians((i + 1) * stepAngle);

            // 当前分段端点是否落在齿上
            float bladeStepAngle = 360.0f / teethCount;
            // A segment end is raised when its angle lies within one step past a tooth position:
            // with 24 segments (15 degrees) angles 0, 30, 60 give 0 < 15 (tooth) and 15, 45 give
            // 15 < 15 (no tooth), so every other point is raised; with 12 segments every point is
            // raised.
            boolean hasTooth1 = (i * stepAngle % bladeStepAngle) < stepAngle;
            boolean hasTooth2 = ((i + 1) * stepAngle % bladeStepAngle) < stepAngle;

            // 外缘半径（齿在外）
            float outer1 = radius + thickness * 1.8f + (hasTooth1 ? bladeHeight : 0);
            // With radius 1 and thickness 0.1 the plain outer edge is 1 + 0.18 = 1.18 and a tooth
            // tip is 1.18 + 0.12 = 1.30.
            float outer2 = radius + thickness * 1.8f + (hasTooth2 ? bladeHeight : 0);

            float x1o = Mth.cos(angle1) * outer1;
            float y1o = Mth.sin(angle1) * outer1;
            float x2o = Mth.cos(angle2) * outer2;
            float y2o = Mth.sin(angle2) * outer2;

            // The inner edge at half the radius makes the wheel a ring with a hole in the middle.
            float innerRadius = radius * 0.5f;
            // Each segment becomes two quads: inner-1, outer-1, outer-2, inner-2 for the front and
            // the same corners in reverse for the back, all at z = 0.
            float x1i = Mth.cos(angle1) * innerRadius;
            float y1i = Mth.sin(angle1) * innerRadius;
            float x2i = Mth.cos(angle2) * innerRadius;
            float y2i = Mth.sin(angle2) * innerRadius;

            // Front face
            consumer.addVertex(matrix, x1i, y1i, 0).setColor(r, g, b, a).setUv(0, 0).setOverlay(0).setLight(light).setNormal(0, 0, 1);
            consumer.addVertex(matrix, x1o, y1o, 0).setColor(r, g, b, a).setUv(0, 0).setOverlay(0).setLight(light).setNormal(0, 0, 1);
            consumer.addVertex(matrix, x2o, y2o, 0).setColor(r, g, b, a).setUv(0, 0).setOverlay(0).setLight(light).setNormal(0, 0, 1);
            consumer.addVertex(matrix, x2i, y2i, 0).setColor(r, g, b, a).setUv(0, 0).setOverlay(0).setLight(light).setNormal(0, 0, 1);

            // Back face (reversed winding)
            consumer.addVertex(matrix, x2i, y2i, 0).setColor(r, g, b, a).setUv(0, 0).setOverlay(0).setLight(light).setNormal(0, 0, 1);
            // The reversed corner order makes the back quad face the other way, so the wheel is
            // visible from both sides even when back faces are culled.
            consumer.addVertex(matrix, x2o, y2o, 0).setColor(r, g, b, a).setUv(0, 0).setOverlay(0).setLight(light).setNormal(0, 0, 1);
            consumer.addVertex(matrix, x1o, y1o, 0).setColor(r, g, b, a).setUv(0, 0).setOverlay(0).setLight(light).setNormal(0, 0, 1);
            consumer.addVertex(matrix, x1i, y1i, 0).setColor(r, g, b, a).setUv(0, 0).setOverlay(0).setLight(light).setNormal(0, 0, 1);
        }
    }

    /**
     * One VFX model per effect is held per renderer instance; each supplies its own model and
     * texture resources for the shared armor animatable and is drawn with reRender over the
     * armor's pose stack.
     */
    private final StrongPunchVfxModel strongPunchVfxModel = new StrongPunchVfxModel();
    private final LightningFistVfxModel lightningFistVfxModel = new LightningFistVfxModel();
    private final GlitterPunchVfxModel glitterPunchVfxModel = new GlitterPunchVfxModel();
    private final HealVfxModel healVfxModel = new HealVfxModel();
    private final GigaSpaciumBeamVfxModel gigaSpaciumBeamVfxModel = new GigaSpaciumBeamVfxModel();
    private final CosmoMiracleBeamVfxModel cosmoMiracleBeamVfxModel = new CosmoMiracleBeamVfxModel();

    /**
     * 渲染强力拳VFX（充能和攻击阶段）
     */
    private void renderStrongPunchVfx(AbstractClientPlayer player, PoseStack poseStack, MultiBufferSource bufferSource, float partialTick) {
        try {
            // Punch state is looked up by UUID, while most of the maps in this class are keyed by
            // entity id.
            StrongPunchHandler.PunchPhase phase = StrongPunchHandler.getPhase(player.getUUID());

            // Only the charging and attacking phases draw; any other phase, including a null
            // result, draws nothing.
            if (phase == StrongPunchHandler.PunchPhase.CHARGING || phase == StrongPunchHandler.PunchPhase.ATTACKING) {
                ResourceLocation vfxModelRes = strongPunchVfxModel.getModelResource(VIRTUAL_ARMOR_INSTANCE);
                ResourceLocation vfxTexRes = strongPunchVfxModel.getTextureResource(VIRTUAL_ARMOR_INSTANCE);

                BakedGeoModel vfxModel = strongPunchVfxModel.getBakedModel(vfxModelRes);

                // The eyes render type draws the effect at full brightness regardless of world
                // lighting.
                RenderType vfxRenderType = RenderType.eyes(vfxTexRes);

                // 渲染，不使用overlay
                this.reRender(vfxModel, poseStack, bufferSource, VIRTUAL_ARMOR_INSTANCE, vfxRenderType,
                        bufferSource.getBuffer(vfxRenderType), partialTick,
                        LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            }
        } catch (Exception e) {
            // VFX渲染失败不影响主模型显示
        }
    }

    /**
     * 渲染迪迦闪电拳VFX
     * 普通闪电拳优先，否则渲染闪耀形态拳光效
     */
    private void renderLightningFistVfx(AbstractClientPlayer player, PoseStack poseStack, MultiBufferSource bufferSource, float partialTick) {
        try {
            // If no data is returned, the call on the next line throws and the catch below skips
            // the effect.
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            
            // 仅在迪迦系列时渲染
            if (ultramanType == null || !ultramanType.contains("tiga")) {
                return;
            }

            boolean isLightningFistActive = data.isLightningFistActive();

            // The plain lightning fist wins when both flags are set; the glitter fist is drawn
            // only when the plain one is off.
            if (isLightningFistActive) {
                // 渲染普通闪电拳光效
                ResourceLocation vfxModelRes = lightningFistVfxModel.getModelResource(VIRTUAL_ARMOR_INSTANCE);
                ResourceLocation vfxTexRes = lightningFistVfxModel.getTextureResource(VIRTUAL_ARMOR_INSTANCE);
                BakedGeoModel vfxModel = lightningFistVfxModel.getBakedModel(vfxModelRes);
                RenderType vfxRenderType = RenderType.eyes(vfxTexRes);
                this.reRender(vfxModel, poseStack, bufferSource, VIRTUAL_ARMOR_INSTANCE, vfxRenderType,
                        bufferSource.getBuffer(vfxRenderType), partialTick,
                        LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            } else if (data.isLightningFistGlitterActive()) {
                // 渲染闪耀形态拳光效
                ResourceLocation vfxModelRes = glitterPunchVfxModel.getModelResource(VIRTUAL_ARMOR_INSTANCE);
                ResourceLocation vfxTexRes = glitterPunchVfxModel.getTextureResource(VIRTUAL_ARMOR_INSTANCE);
                BakedGeoModel vfxModel = glitterPunchVfxModel.getBakedModel(vfxModelRes);
                RenderType vfxRenderType = RenderType.eyes(vfxTexRes);
                this.reRender(vfxModel, poseStack, bufferSource, VIRTUAL_ARMOR_INSTANCE, vfxRenderType,
                        bufferSource.getBuffer(vfxRenderType), partialTick,
                        LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            }
        } catch (Exception e) {
            // VFX渲染失败不影响主模型显示
        }
    }

    /**
     * 渲染双手 Giga Spacium 光束VFX
     */
    private void renderGigaSpaciumBeamHandsVfx(AbstractClientPlayer player, PoseStack poseStack, MultiBufferSource bufferSource, float partialTick) {
        try {
            // Whether to draw and which colour to use both come from BeamExtensionState, which
            // this class does not manage.
            if (!BeamExtensionState.shouldRenderGigaSpaciumHandsVfx(player)) {
                return;
            }

            // 动态颜色
            int vfxColor = BeamExtensionState.getGigaSpaciumVfxColor(player);

            ResourceLocation vfxModelRes = gigaSpaciumBeamVfxModel.getModelResource(VIRTUAL_ARMOR_INSTANCE);
            ResourceLocation vfxTexRes = gigaSpaciumBeamVfxModel.getTextureResource(VIRTUAL_ARMOR_INSTANCE);

            BakedGeoModel vfxModel = gigaSpaciumBeamVfxModel.getBakedModel(vfxModelRes);

            RenderType vfxRenderType = RenderType.eyes(vfxTexRes);

            // 渲染，使用动态颜色
            this.reRender(vfxModel, poseStack, bufferSource, VIRTUAL_ARMOR_INSTANCE, vfxRenderType,
                    bufferSource.getBuffer(vfxRenderType), partialTick,
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, vfxColor);
        } catch (Exception e) {
            // VFX渲染失败不影响主模型显示
        }
    }

    /**
     * 渲染双手 Cosmo Miracle 光束VFX
     */
    private void renderCosmoMiracleBeamHandsVfx(AbstractClientPlayer player, PoseStack poseStack, MultiBufferSource bufferSource, float partialTick) {
        try {
            // Same flow as the Giga Spacium hands effect, with the Cosmo Miracle state, colour and
            // model.
            if (!BeamExtensionState.shouldRenderCosmoMiracleHandsVfx(player)) {
                return;
            }

            // 动态颜色
            int vfxColor = BeamExtensionState.getCosmoMiracleVfxColor(player);

            ResourceLocation vfxModelRes = cosmoMiracleBeamVfxModel.getModelResource(VIRTUAL_ARMOR_INSTANCE);
            ResourceLocation vfxTexRes = cosmoMiracleBeamVfxModel.getTextureResource(VIRTUAL_ARMOR_INSTANCE);

            BakedGeoModel vfxModel = cosmoMiracleBeamVfxModel.getBakedModel(vfxModelRes);

            RenderType vfxRenderType = RenderType.eyes(vfxTexRes);

            // 渲染，使用动态颜色
            this.reRender(vfxModel, poseStack, bufferSource, VIRTUAL_ARMOR_INSTANCE, vfxRenderType,
                    bufferSource.getBuffer(vfxRenderType), partialTick,
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, vfxColor);
        } catch (Exception e) {
            // VFX渲染失败不影响主模型显示
        }
    }

    /**
     * 渲染迪迦天空型回复动画的能量VFX
     * 本地玩家按 HealAnimationManager 的激活阶段，远程玩家按同步的阶段 2
     */
    private void renderHealVfx(AbstractClientPlayer player, PoseStack poseStack, MultiBufferSource bufferSource, float partialTick) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            // 仅在蒂加天空形态时渲染
            if (ultramanType == null || !ultramanType.contains("tiga") || !ultramanType.contains("sky")) {
                return;
            }

            boolean isPlayingHealAnimation = false;
            Minecraft mc = Minecraft.getInstance();
            
            // 对于本地玩家，使用 HealAnimationManager 检查
            if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
                isPlayingHealAnimation = HealAnimationManager.isInActivePhase(mc.player);
            } else {
                // 对于远程玩家，使用缓存的同步阶段
                isPlayingHealAnimation = isPlayingHealAnimation(player);
            }

            // The VFX is drawn in white at full brightness, so only the texture gives it colour.
            if (isPlayingHealAnimation) {
                ResourceLocation vfxModelRes = healVfxModel.getModelResource(VIRTUAL_ARMOR_INSTANCE);
                ResourceLocation vfxTexRes = healVfxModel.getTextureResource(VIRTUAL_ARMOR_INSTANCE);

                BakedGeoModel vfxModel = healVfxModel.getBakedModel(vfxModelRes);

                RenderType vfxRenderType = RenderType.eyes(vfxTexRes);

                // 渲染，使用最大亮度和白色
                this.reRender(vfxModel, poseStack, bufferSource, VIRTUAL_ARMOR_INSTANCE, vfxRenderType,
                        bufferSource.getBuffer(vfxRenderType), partialTick,
                        LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            }
        } catch (Exception e) {
            // VFX渲染失败不影响主模型显示
        }
    }

    // ==================== 客户端本地追踪远程玩家的回复阶段 ====================
    private static final Map<Integer, Integer> REMOTE_HEAL_PHASES = new ConcurrentHashMap<>();

    /**
     * 更新远程玩家的回复阶段（从网络包接收）
     */
    public static void updateRemoteHealPhase(int entityId, int phase) {
        // 如果 phase > 0 表示有激活的动画
        if (phase > 0) {
            // Only phases above zero are kept, so the map holds just players whose animation is
            // running; zero or a negative phase removes the entry.
            REMOTE_HEAL_PHASES.put(entityId, phase);
        } else {
            // 否则动画结束，从缓存中删除
            REMOTE_HEAL_PHASES.remove(entityId);
        }
    }

    /**
     * 检查远程玩家是否正在播放回复动画
     * 从 REMOTE_HEAL_PHASES 缓存获取当前阶段
     */
    private boolean isPlayingHealAnimation(AbstractClientPlayer player) {
        try {
            // Entries are keyed by entity id, and only phase 2 counts as playing; a stored phase 1
            // or 3 draws nothing.
            Integer phase = REMOTE_HEAL_PHASES.get(player.getId());
            // Phase 2 = 正在播放动画
            return phase != null && phase == 2;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 渲染受击效果
     * 使用 suffer 贴图重新渲染模型，实现受击闪烁效果
     */
    private void renderSufferEffect(AbstractClientPlayer player, PoseStack poseStack,
                                    MultiBufferSource bufferSource, int packedLight, float partialTick) {
        // Repeats the caller's check, so a call with no active hurt time does nothing.
        if (player.hurtTime <= 0) return;

        // With no suffer texture found for this type, no flash is drawn.
        ResourceLocation sufferTexture = getSufferTexture(player);
        if (sufferTexture == null) return;

        // With hurtTime 10 and partialTick 0 the progress is 1.0 and alpha 0.8; with hurtTime 1
        // and partialTick 0.9 it is 0.01 and alpha 0.008.
        float hurtProgress = (player.hurtTime - partialTick) / 10.0f;
        float alpha = Math.max(0.0f, Math.min(1.0f, hurtProgress * 0.8f));

        // Nearly invisible flashes such as the 0.008 case are skipped entirely.
        if (alpha <= 0.01f) return;

        // 使用 additive 混合让suffer效果更明亮（通过叠加实现闪烁感）
        RenderType sufferRenderType = UltramanRenderTypes.ultraGlowAdditive(sufferTexture);

        // The flash is drawn at full brightness (the same value as fullBright), so it shows in the
        // dark. The fading alpha is passed in the colour, so the flash fades out.
        BakedGeoModel sufferBakedModel = getGeoModel().getBakedModel(model.getModelResource(VIRTUAL_ARMOR_INSTANCE));
        // The alpha goes into the colour's top byte: alpha 0.8 gives 204, so the colour is
        // 0xCCFFFFFF.
        this.reRender(sufferBakedModel, poseStack, bufferSource, VIRTUAL_ARMOR_INSTANCE, sufferRenderType,
                bufferSource.getBuffer(sufferRenderType), partialTick,
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, ((int) (alpha * 255.0f) << 24) | 0xFFFFFF);
    }

    /**
     * 获取玩家对应的suffer贴图路径
     * 根据ultramanType映射到suffer文件夹中的文件名
     */
    private ResourceLocation getSufferTexture(AbstractClientPlayer player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            // A player with no type has nothing to map and gets no flash.
            if (ultramanType == null) return null;

            // 解析ultramanType，例如 ultraman_dyna_normal -> bodyName=ultraman_dyna, formFolder=normal, fullType=ultraman_dyna_normal
            String bodyName = ultramanType;
            String formFolder = "normal";
            String fullType = ultramanType;

            // Multi-form types carry the form as the third part: ultraman_dyna_strong gives
            // bodyName ultraman_dyna and formFolder strong.
            if (ultramanType.contains("dyna") || ultramanType.contains("trigger") ||
                ultramanType.contains("tiga") || ultramanType.contains("gaia") ||
                ultramanType.contains("agul")) {
                // 格式: ultraman_xxx_normal/multi/sky/...
                String[] parts = ultramanType.split("_");
                // A multi-form type with fewer than three underscore parts keeps the whole type as
                // bodyName and the "normal" folder.
                if (parts.length >= 3) {
                    // ultraman_dyna_normal -> parts[0]=ultraman, parts[1]=dyna, parts[2]=normal
                    bodyName = parts[0] + "_" + parts[1];
                    formFolder = parts[2];
                }
            } else {
                // 标准格式: 去掉最后一个下划线之后的部分
                if (ultramanType.contains("_")) {
                    // Other types drop the last part: ultraman_ace_normal gives ultraman_ace; a
                    // type with no underscore is used whole.
                    bodyName = ultramanType.substring(0, ultramanType.lastIndexOf("_"));
                }
            }

            // 构建纹理路径列表，尝试多个可能的路径
            ResourceLocation[] possiblePaths = {
                // 1. textures/glow/{bodyName}/{formFolder}/{fullType}_suffer.png
                ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                    "textures/glow/" + bodyName + "/" + formFolder + "/" + fullType + "_suffer.png"),
                // 2. textures/glow/{bodyName}/normal/{bodyName}_suffer.png
                ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                    "textures/glow/" + bodyName + "/normal/" + bodyName + "_suffer.png"),
                // 3. textures/glow/{bodyName}_suffer.png
                ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                    "textures/glow/" + bodyName + "_suffer.png"),
                // 4. textures/entity/{bodyName}_suffer.png
                ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                    "textures/entity/" + bodyName + "_suffer.png")
            };

            Minecraft mc = Minecraft.getInstance();
            // The paths are tried in array order and the first one that exists wins, so the
            // per-form file takes priority over the shared body files.
            for (ResourceLocation path : possiblePaths) {
                if (mc.getResourceManager().getResource(path).isPresent()) {
                    return path;
                }
            }

            // No file exists for this type in any of the four places, so the caller skips the
            // flash.
            return null;
        } catch (Throwable e) {
            // Any error, including errors from the resource manager, is treated as "no texture".
            return null;
        }
    }

    public AbstractClientPlayer getCurrentRenderingPlayer() {
        return this.currentRenderingPlayer;
    }

    private boolean isSevenUltraman(AbstractClientPlayer player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            // A plain substring test, so it matches every type containing "seven", such as Seven
            // X.
            return ultramanType != null && ultramanType.contains("seven");
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isMaxUltraman(AbstractClientPlayer player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            // Requires the full "ultraman_max" text, unlike the shorter markers used for Seven and
            // Jack.
            return ultramanType != null && ultramanType.contains("ultraman_max");
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isJackUltraman(AbstractClientPlayer player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            // Any type containing "jack" counts.
            return ultramanType != null && ultramanType.contains("jack");
        } catch (Exception e) {
            return false;
        }
    }

    // 赛文头镖渲染器
    private static SevenEyeSluggerRenderer eyeSluggerRenderer;

    // Max头镖渲染器
    private static MaxEyeSluggerRenderer maxEyeSluggerRenderer;

    /**
     * 渲染赛文头镖
     */
    private void renderSevenEyeSlugger(AbstractClientPlayer player, PoseStack poseStack,
                                       MultiBufferSource bufferSource, int packedLight, float partialTick) {
        // The checks run in order: first person, blade held as an item, blade flying or just
        // returned; any one of them skips the attachment.
        try {
            // 第一人称视角不渲染
            if (isFirstPersonView()) return;

            // 玩家持有头镖物品时不渲染（使用物品渲染）
            if (playerHasEyeSluggerItem(player)) {
                return;
            }

            // 头镖正在飞行（或刚返回）时不渲染
            if(playerHasFlyingEyeSlugger(player)) {
                return;
            }

            // Detect current seven form from ultramanType
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            // Overwrites the shared static form used by getCurrentSevenForm on every Seven render.
            currentSevenForm = (ultramanType != null && ultramanType.contains("seven_x")) ? "x" : "normal";

            // One static renderer is created on first use and shared by all instances.
            if (eyeSluggerRenderer == null) {
                eyeSluggerRenderer = new SevenEyeSluggerRenderer();
            }

            // 使用匹配当前形态的纹理
            ResourceLocation sluggerTexture;
            // The texture follows the detected form, so the blade matches the body texture of
            // Seven X or normal Seven.
            if ("x".equals(currentSevenForm)) {
                sluggerTexture = UltramanMod.prefix("textures/entity/ultraman_seven/x/ultraman_seven_x.png");
            } else {
                sluggerTexture = UltramanMod.prefix("textures/entity/ultraman_seven/normal/ultraman_seven.png");
            }
            RenderType sluggerRenderType = RenderType.entityTranslucent(sluggerTexture);

            // The player's HumanoidModel is passed so that the attachment renderer can follow the
            // player's pose.
            eyeSluggerRenderer.renderEyeSlugger(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource,
                    sluggerRenderType, packedLight, partialTick, currentPlayerModel);
        } catch (Exception e) {
            // 不影响主模型渲染
        }
    }

    /**
     * 渲染Max头镖
     */
    private void renderMaxEyeSlugger(AbstractClientPlayer player, PoseStack poseStack,
                                     MultiBufferSource bufferSource, int packedLight, float partialTick) {
        try {
            // 第一人称视角不渲染
            if (isFirstPersonView()) return;

            // 玩家持有头镖物品时不渲染（使用物品渲染）
            if (playerHasMaxEyeSluggerItem(player)) {
                return;
            }

            // 头镖正在飞行（或刚返回）时不渲染
            if(playerHasFlyingEyeSlugger(player)) {
                // Both the Seven and Max paths test for EyeSluggerProjectile entities owned by the
                // player.
                return;
            }

            if (maxEyeSluggerRenderer == null) {
                maxEyeSluggerRenderer = new MaxEyeSluggerRenderer();
            }

            // Max always uses the normal-form texture, whatever form the type names.
            ResourceLocation sluggerTexture = UltramanMod.prefix("textures/entity/ultraman_max/normal/ultraman_max.png");
            RenderType sluggerRenderType = RenderType.entityTranslucent(sluggerTexture);

            maxEyeSluggerRenderer.renderEyeSlugger(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource,
                    sluggerRenderType, packedLight, partialTick, currentPlayerModel);
        } catch (Exception e) {
            // 不影响主模型渲染
        }
    }

    /**
     * 检查玩家是否持有Max头镖物品
     * 检查本地背包和网络同步的背包数据
     */
    private boolean playerHasMaxEyeSluggerItem(Player player) {
        try {
            Minecraft mc = Minecraft.getInstance();
            // The local player is identified by entity id.
            boolean isLocalPlayer = (mc.player != null && player.getId() == mc.player.getId());

            // For the local player the client inventory is checked first, before the synced data.
            if (isLocalPlayer) {
                if (checkInventoryForMaxEyeSlugger(player)) {
                    return true;
                }
            }

            // The synced check is the same one the Seven path uses, not a Max-specific one.
            if (UltramanInventorySyncHandler.hasEyeSluggerInInventory(player)) {
                return true;
            }

            // Remote players fall back to their client-side inventory after the synced data.
            if (!isLocalPlayer) {
                if (checkInventoryForMaxEyeSlugger(player)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            // If anything above throws, the plain inventory scan is tried once more, and a second
            // failure returns false.
            try {
                return checkInventoryForMaxEyeSlugger(player);
            } catch (Exception e2) {
                return false;
            }
        }
    }

    private boolean checkInventoryForMaxEyeSlugger(Player player) {
        try {
            var inventory = player.getInventory();
            if (inventory == null) return false;

            var eyeSluggerItem = ModItems.MAX_EYE_SLUGGER.get();
            if (eyeSluggerItem == null) return false;

            // Each slot index up to the container size is scanned and the first matching stack
            // ends the search.
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                var stack = inventory.getItem(i);
                if (stack != null && !stack.isEmpty() && stack.is(eyeSluggerItem)) {
                    return true;
                }
            }

            // The offhand list is also checked on its own, reading only its first element.
            if (inventory.offhand != null && !inventory.offhand.isEmpty()) {
                var offhandStack = inventory.offhand.get(0);
                if (offhandStack != null && !offhandStack.isEmpty() && offhandStack.is(eyeSluggerItem)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    // Max Spark 渲染器
    private static MaxSparkRenderer maxSparkRenderer;

    /**
     * 渲染Max Spark
     */
    private void renderMaxSpark(AbstractClientPlayer player, PoseStack poseStack,
                                MultiBufferSource bufferSource, int packedLight, float partialTick) {
        try {
            // 第一人称视角不渲染
            if (isFirstPersonView()) return;

            // Created once on first use and shared statically, like the eye blade renderers.
            if (maxSparkRenderer == null) {
                maxSparkRenderer = new MaxSparkRenderer();
            }

            ResourceLocation sparkTexture = UltramanMod.prefix("textures/entity/ultraman_max/normal/ultraman_max_max_spark.png");
            RenderType sparkRenderType = RenderType.entityTranslucent(sparkTexture);

            maxSparkRenderer.renderMaxSpark(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource,
                    sparkRenderType, packedLight, partialTick, currentPlayerModel);
        } catch (Exception e) {
            // 不影响主模型渲染
        }
    }

    // Jack Ultra Bracelet 渲染器
    private static JackUltraBraceletRenderer ultraBraceletRenderer;

    /**
     * 渲染杰克的奥特手镯
     * 冷却期或持有/投掷 Jack 武器时隐藏
     */
    private void renderJackUltraBracelet(AbstractClientPlayer player, PoseStack poseStack,
                                         MultiBufferSource bufferSource, int packedLight, float partialTick) {
        try {
            // If no data is returned, the cooldown call throws and the catch skips the bracelet.
            UltramanEnergyData data = UltramanEnergyData.getData(player);

            // 冷却期间不渲染手镯
            if (data.isInUltraSparkCooldown()) return;

            // 持有或投掷 Jack 武器时隐藏手镯
            if (playerHasJackWeapon(player)) return;

            // 初始化渲染器（延迟加载）
            if (ultraBraceletRenderer == null) {
                // Created on first use and then shared by every renderer instance.
                ultraBraceletRenderer = new JackUltraBraceletRenderer();
            }

            // 使用 normal 形态的纹理
            ResourceLocation braceletTexture = ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                    "textures/entity/ultraman_jack/normal/ultra_bracelet.png");
            // The bracelet texture is fixed to the normal form.
            RenderType braceletRenderType = RenderType.entityTranslucent(braceletTexture);

            // 渲染手镯
            ultraBraceletRenderer.renderUltraBracelet(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource,
                    braceletRenderType, packedLight, partialTick, currentPlayerModel);

        } catch (Exception e) {
            // 忽略渲染错误
        }
    }

    /**
     * 检查玩家是否持有或投掷了 Jack 武器（Ultra Spark/Lance/Cross/Shield）
     * 用于决定是否隐藏手镯
     */
    private boolean playerHasJackWeapon(Player player) {
        // Four checks run in order, and the two world entity searches run only when both inventory
        // checks fail.
        try {
            // 检查1：网络同步的背包数据
            boolean hasWeaponByNBT = UltramanInventorySyncHandler.hasJackWeaponInInventory(player);

            // 检查2：客户端背包（含副手）
            boolean hasWeaponByInventory = false;
            // The client inventory scan is skipped as soon as the synced data already reports a
            // weapon.
            if (!hasWeaponByNBT) {
                Inventory inventory = player.getInventory();

                // 检查背包槽
                for (int i = 0; i < inventory.getContainerSize(); i++) {
                    ItemStack stack = inventory.getItem(i);
                    // Any of the four Jack weapons in any slot hides the bracelet; the loop stops
                    // at the first match.
                    if (stack.is(ModItems.ULTRA_SPARK.get()) ||
                            stack.is(ModItems.ULTRA_LANCE.get()) ||
                            stack.is(ModItems.ULTRA_CROSS.get()) ||
                            stack.is(ModItems.ULTRA_SHIELD.get())) {
                        hasWeaponByInventory = true;
                        break;
                    }
                }

                // 检查副手位
                if (!hasWeaponByInventory) {
                    // The offhand is read as its first element and is only checked when no slot
                    // matched.
                    ItemStack offhandStack = inventory.offhand.get(0);
                    if (offhandStack.is(ModItems.ULTRA_SPARK.get()) ||
                            offhandStack.is(ModItems.ULTRA_LANCE.get()) ||
                            offhandStack.is(ModItems.ULTRA_CROSS.get()) ||
                            offhandStack.is(ModItems.ULTRA_SHIELD.get())) {
                        hasWeaponByInventory = true;
                    }
                }
            }

            // Either inventory source is enough; the world searches below run only when the player
            // holds none of the weapons.
            if (hasWeaponByNBT || hasWeaponByInventory) return true;

            // 检查3：世界中是否有该玩家投掷的 Jack 武器实体
            boolean hasThrownWeapon = hasThrownJackWeaponInWorld(player);
            if (hasThrownWeapon) return true;

            // 检查4：世界中是否有该玩家发射的 Ultra Spark 弹体
            return hasUltraSparkProjectileInWorld(player);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检查世界中是否存在该玩家投掷的 ThrownJackWeaponEntity
     *
     * @param player 奥特曼玩家
     * @return 如果有投掷的武器实体返回 true
     */
    private boolean hasThrownJackWeaponInWorld(Player player) {
        try {
            Level level = player.level();
            // The box reaches 200 blocks out from the player on every axis; thrown weapons farther
            // away or not loaded on the client are not found.
            List<ThrownJackWeaponEntity> nearbyEntities =
                    level.getEntitiesOfClass(
                            ThrownJackWeaponEntity.class,
                            player.getBoundingBox().inflate(200.0),
                            entity -> {
                                // 检查是否为该玩家所有的实体
                                Entity owner = entity.getOwner();
                                // Ownership is matched by UUID, so an entity with no owner never
                                // counts.
                                boolean isOwner = owner != null && owner.getUUID().equals(player.getUUID());
                                return isOwner;
                            }
                    );
            return !nearbyEntities.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检查世界中是否存在该玩家发射的 UltraSparkProjectile
     */
    private boolean hasUltraSparkProjectileInWorld(Player player) {
        try {
            Level level = player.level();
            // Same search as for thrown weapons, but for Ultra Spark projectiles.
            List<UltraSparkProjectile> nearby =
                    level.getEntitiesOfClass(
                            UltraSparkProjectile.class,
                            player.getBoundingBox().inflate(200.0),
                            projectile -> {
                                Entity owner = projectile.getOwner();
                                return owner != null && owner.getUUID().equals(player.getUUID());
                            }
                    );
            return !nearby.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检查玩家背包中是否有赛文头镖物品
     * 检查本地背包和网络同步的背包数据
     */
    private boolean playerHasEyeSluggerItem(Player player) {
        try {
            // 首先检查客户端本地背包 (对于本地玩家最快且最可靠)
            Minecraft mc = Minecraft.getInstance();
            // The local player is identified by entity id.
            boolean isLocalPlayer = (mc.player != null && player.getId() == mc.player.getId());

            if (isLocalPlayer) {
                if (checkInventoryForEyeSlugger(player)) {
                    return true;
                }
            }

            // 通过网络同步的背包数据检查 (服务器同步)
            if (UltramanInventorySyncHandler.hasEyeSluggerInInventory(player)) {
                // The synced data is consulted for both local and remote players; remote players
                // get their client inventory checked afterwards.
                return true;
            }

            // 对于远程玩家也检查客户端背包
            if (!isLocalPlayer) {
                if (checkInventoryForEyeSlugger(player)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            // 出现问题时回退到背包检查
            try {
                return checkInventoryForEyeSlugger(player);
            } catch (Exception e2) {
                return false;
            }
        }
    }

    /**
     * Scans every slot up to the container size, then the first offhand element, and returns true
     * on the first Seven blade found.
     */
    private boolean checkInventoryForEyeSlugger(Player player) {
        try {
            // 检查客户端背包
            var inventory = player.getInventory();
            if (inventory == null) return false;

            var eyeSluggerItem = ModItems.EYE_SLUGGER.get();
            if (eyeSluggerItem == null) return false;

            // 检查主要背包槽
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                var stack = inventory.getItem(i);
                if (stack != null && !stack.isEmpty() && stack.is(eyeSluggerItem)) {
                    return true;
                }
            }

            // 检查副手槽
            if (inventory.offhand != null && !inventory.offhand.isEmpty()) {
                var offhandStack = inventory.offhand.get(0);
                if (offhandStack != null && !offhandStack.isEmpty() && offhandStack.is(eyeSluggerItem)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    // 头镖返回后的隐藏延迟（记录结束时的玩家刻）
    private static final Map<Integer, Integer> sluggerReturnDelayCache = new ConcurrentHashMap<>();
    /**
     * Ten player ticks, half a second at 20 ticks per second, of extra hiding after the blade is
     * seen returning.
     */
    private static final int SLUGGER_RETURN_RENDER_DELAY = 10;

    /**
     * 检查世界中是否存在该玩家的 EyeSluggerProjectile 实体
     * 如果存在则不渲染玩家模型上的头镖
     *
     * 头镖正在返回时设置延迟，延迟期间继续隐藏，
     * 避免背包物品同步前头镖过早重新出现在玩家模型上
     */
    private boolean playerHasFlyingEyeSlugger(Player player) {
        try {
            // The delay is tracked per entity id in a static map, so it is shared by every
            // renderer instance.
            int playerId = player.getId();

            // 首先检查是否处于返回后的延迟期间
            Integer delayTicks = sluggerReturnDelayCache.get(playerId);
            // The entry holds the player tick at which the delay ends, so repeated queries within
            // a frame do not shorten it. Once that tick is reached the entry is removed and the
            // world search runs again.
            if (delayTicks != null) {
                // If the blade is seen returning at tick 100, the entry holds 110, and the blade
                // stays hidden through tick 109.
                if (player.tickCount < delayTicks) {
                    return true; // 延迟期间保持隐藏
                } else {
                    // 延迟结束，清除缓存
                    sluggerReturnDelayCache.remove(playerId);
                }
            }

            // 从客户端世界中查询此玩家的 EyeSluggerProjectile 实体
            Level level = player.level();
            // A 100-block reach in every direction around the player's box.
            double searchRange = 100.0; // 搜索半径

            AABB searchBox = player.getBoundingBox().inflate(searchRange);

            boolean hasActiveSlugger = false;
            for (var entity : level.getEntitiesOfClass(EyeSluggerProjectile.class, searchBox)) {
                // The owner is compared by object identity with the player passed in, unlike the
                // UUID match used for Jack weapons.
                if (entity.getOwner() == player && !entity.isRemoved()) {
                    // 实体正在返回时设置隐藏延迟
                    if (entity.isReturningToPlayer()) {
                        // Rewritten on every frame the blade is still returning, so the 10 ticks
                        // count from the last frame it was seen.
                        sluggerReturnDelayCache.put(playerId, player.tickCount + SLUGGER_RETURN_RENDER_DELAY);
                    }
                    hasActiveSlugger = true;
                    // One owned blade is enough, so the scan stops at the first one.
                    break;
                }
            }

            return hasActiveSlugger;
        } catch (Exception e) {
            return false;
        }
    }

    private void renderGlowEffect(AbstractClientPlayer player, PoseStack poseStack,
                                  MultiBufferSource bufferSource, float partialTick) {
        // 获取缓存的能量值
        float currentEnergy = getCachedEnergy(player);
        // Every glow pass uses full brightness, so the glow is not darkened by world lighting.
        int fullBright = LightTexture.FULL_BRIGHT;

        // Stone mode: render the _stone.png overlay instead of any glow effects.
        try {
            // Stone mode replaces every other glow and VFX layer in this method.
            UltramanEnergyData stoneData = UltramanEnergyData.getData(player);
            if (stoneData != null && stoneData.isStoneMode()) {
                ResourceLocation stoneTex = getGlowTexture("stone");
                if (stoneTex != null) {
                    RenderType stoneRT = RenderType.entityTranslucent(stoneTex);
                    render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, stoneRT, null, fullBright, partialTick);
                }
                // Returns even when the stone texture is missing, so a stone-mode player draws
                // none of the later layers; pending timed glows expire by wall-clock time
                // meanwhile.
                return;
            }
        } catch (Throwable ignored) {}

        // 1. 渲染眼部发光
        if (currentEnergy >= 1.0f && currentEnergy <= 3600.0f) {
            // Eye glow is drawn for any energy from 1 to 3600 and disappears at zero.
            ResourceLocation eyeGlowTex = getGlowTexture("eye");
            if (eyeGlowTex != null) {
                RenderType eyesGlowType = UltramanRenderTypes.ultraGlowAdditive(eyeGlowTex);

                // 第一遍渲染：使用原始比例
                render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, eyesGlowType, null, fullBright, partialTick);

                // 第二遍渲染：略微放大，叠加出轻微的发光增量
                poseStack.pushPose();
                // The second pass is 0.08% larger, so its surface sits just outside the first and
                // the additive layers add up into a brighter glow.
                poseStack.scale(1.0008F, 1.0008F, 1.0008F);
                render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, eyesGlowType, null, fullBright, partialTick);
                poseStack.popPose();
            }
        }

        // 2. 渲染彩色计时器的正常光
        if (currentEnergy >= ENERGY_THRESHOLD + 1 && currentEnergy <= 3600.0f) {
            // The steady timer shows from 1201 to 3600; values outside this range fall through to
            // the red-blink test.
            ResourceLocation colortimerTex = getGlowTexture("colortimer");
            if (colortimerTex != null) {
                RenderType colortimerGlowType = UltramanRenderTypes.ultraGlowAdditive(colortimerTex);
                render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, colortimerGlowType, null, fullBright, partialTick);
            }
        }
        // 3. 渲染彩色计时器的红色闪烁光（并播放音效）
        else if (currentEnergy >= 1.0f && currentEnergy <= ENERGY_THRESHOLD) {
            ResourceLocation redTex = getGlowTexture("red");
            // When the red texture is missing, the cached energy for this player is dropped, so
            // the next frame reads the energy again from the player data.
            if (redTex != null) {
                // 根据能量值确定闪烁间隔（能量越低闪烁越快）
                int blinkSpeed;
                // Blink half-periods by energy: 1000 gives 10 ticks, 500 gives 8, 400 gives 6, 200
                // gives 4, and 100 gives 2.
                if (currentEnergy > ENERGY_THRESHOLD / 2f) {
                    blinkSpeed = 10;
                } else if (currentEnergy > 450f) {
                    blinkSpeed = 8;
                } else if (currentEnergy > ENERGY_THRESHOLD / 4f) {
                    blinkSpeed = 6;
                } else if (currentEnergy > 150f) {
                    blinkSpeed = 4;
                } else {
                    blinkSpeed = 2;   // 非常快闪烁
                }

                Minecraft mc = Minecraft.getInstance();
                int currentTick = player.tickCount;
                // The light is on for blinkSpeed ticks and then off for the same number: with
                // speed 10, ticks 0–9 are on and 10–19 are off.
                boolean redBlinkOn = (currentTick / blinkSpeed) % 2 == 0;

                // 上一次的闪烁状态，用于在亮起时播放一次音效
                boolean previousBlinkOn = RED_BLINK_STATE.getOrDefault(player.getId(), false);

                // 根据 ultramanType 选择警告音效
                SoundEvent redSound = null;
                // Sound selection reads the live type; a null type or a failed lookup leaves the
                // sound null, so the blink is silent.
                try {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    String ultramanType = data.getUltramanType();
                    if (ultramanType != null) {
                        // Tests run in this order and the first match wins; Seven types are
                        // silent, and any type matching none of the names gets the first
                        // Ultraman's sound.
                        if (ultramanType.contains("seven")) {
                            redSound = null;
                        } else if (ultramanType.contains("ace")) {
                            redSound = ModSounds.ULTRAMAN_ACE_RED.get();
                        } else if (ultramanType.contains("taro")) {
                            redSound = ModSounds.ULTRAMAN_TARO_RED.get();
                        } else if (ultramanType.contains("trigger")) {
                            redSound = ModSounds.TRIGGER_RED.get();
                        } else if (ultramanType.contains("tiga")) {
                            redSound = ModSounds.TIGA_RED.get();
                        } else if (ultramanType.contains("dyna")) {
                            redSound = ModSounds.DYNA_RED.get();
                        } else if (ultramanType.contains("agul")) {
                            redSound = ModSounds.AGUL_RED.get();
                        } else if (ultramanType.contains("gaia")) {
                            redSound = ModSounds.GAIA_RED.get();
                        } else if (ultramanType.contains("ultraman_max")) {
                            redSound = ModSounds.MAX_RED.get();
                        } else if (ultramanType.contains("ultraman_mebius")) {
                            redSound = ModSounds.MEBIUS_RED.get();
                        } else {
                            redSound = ModSounds.ULTRAMAN_FIRST_RED.get();
                        }
                    }
                } catch (Exception ignored) {}

                // 检测从熄灭到亮起的转换，只在每次亮起时播放一次
                if (ENABLE_RED_SOUND && redBlinkOn && !previousBlinkOn &&
                    redSound != null && mc != null && mc.level != null) {
                    // Plays only on a frame where the light goes from off to on, so a light that
                    // stays on over several frames sounds once; the very first lit frame sounds
                    // because the stored state defaults to off.
                    try {
                        // 从玩家位置播放音效以获得空间音频
                        mc.level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                                redSound, SoundSource.PLAYERS, 1.0F, 1.0F, false);
                    } catch (Throwable sndErr) {
                        // 不让声音问题阻止视觉渲染
                        // 使用Throwable捕获NoClassDefFoundError和其他链接错误
                    }
                }
                // The state is stored after the sound check so that the next frame compares
                // against this one.
                RED_BLINK_STATE.put(player.getId(), redBlinkOn);

                // An off phase draws nothing, which creates the blink.
                if (redBlinkOn) {
                    RenderType redGlowType = UltramanRenderTypes.ultraGlowAdditive(redTex);
                    render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, redGlowType, null, fullBright, partialTick);
                }
            } else {
                // 纹理未找到 - 清理能量缓存
                ENERGY_CACHE.remove(player.getId());
            }
        }

        // 4. 渲染形态变化辉光效果（30游戏刻）
        Long glowStartTime = TIGA_MORPHOLOGY_GLOW_START.get(player.getId());
        // Any of the Tiga, Dyna and Gaia triggers can start this entry.
        if (glowStartTime != null) {
            long elapsed = System.currentTimeMillis() - glowStartTime;
            // Ages are measured in wall-clock time: 760 ms gives 15 ticks.
            long elapsedTicks = elapsed / 50; // 转换为游戏刻 (50ms per tick)

            // Within 30 ticks the glow is drawn; after that the entry is removed, so a stale
            // trigger never shows again.
            if (elapsedTicks < TIGA_MORPHOLOGY_GLOW_DURATION) {
                try {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    String ultramanType = data.getUltramanType();
                    ResourceLocation glowTexture = null;

                    // 部分形态使用固定的形态专属 glow 贴图
                    if (ultramanType != null && ultramanType.contains("tiga") && ultramanType.contains("glitter")) {
                        // Fixed textures are checked first, so Tiga glitter and the Gaia/Agul V2
                        // and SV types never reach the per-form lookup. Types outside Tiga,
                        // Trigger, Dyna and Gaia that match none of these get no morph glow.
                        glowTexture = UltramanMod.prefix("textures/glow/ultraman_tiga/glitter/ultraman_tiga_glitter_glow.png");
                    } else if (ultramanType != null && ultramanType.contains("gaia_v2")) {
                        // These fixed textures are used without checking that the files exist; the
                        // per-form lookup returns null for a missing file.
                        glowTexture = UltramanMod.prefix("textures/glow/ultraman_gaia/v2/ultraman_gaia_v2_glow.png");
                    } else if (ultramanType != null && ultramanType.contains("gaia_sv")) {
                        glowTexture = UltramanMod.prefix("textures/glow/ultraman_gaia/sv/ultraman_gaia_sv_glow.png");
                    } else if (ultramanType != null && ultramanType.contains("agul_v2")) {
                        glowTexture = UltramanMod.prefix("textures/glow/ultraman_agul/v2/ultraman_agul_v2_glow.png");
                    } else if (ultramanType != null && ultramanType.contains("agul_sv")) {
                        glowTexture = UltramanMod.prefix("textures/glow/ultraman_agul/sv/ultraman_agul_sv_glow.png");
                    } else if (ultramanType != null && (ultramanType.contains("tiga") || ultramanType.contains("trigger")
                            || ultramanType.contains("dyna") || ultramanType.contains("gaia"))) {
                        // 其他迪迦/特利迦/戴拿/盖亚形态按形态查找 glow 贴图
                        glowTexture = getGlowTexture("glow");
                    }

                    // A type that selected no texture gets no form-change glow, but the entry
                    // still expires on time.
                    if (glowTexture != null) {
                        // 计算渐入/渐出透明度
                        float glowAlpha;
                        // Fade in over ticks 0–14 and out over 15–29: tick 5 gives 0.33, tick 20
                        // gives 0.67, and tick 29 gives 0.07.
                        if (elapsedTicks < 15) {
                            // 渐入：0 到 1 (15 游戏刻)
                            glowAlpha = elapsedTicks / 15.0f;
                        } else {
                            // 渐出：1 到 0 (15 游戏刻)
                            glowAlpha = 1.0f - (elapsedTicks - 15) / 15.0f;
                        }

                        // The clamp keeps alpha between 0 and 1 whatever the tick.
                        glowAlpha = Math.max(0.0f, Math.min(1.0f, glowAlpha));

                        RenderType morphologyGlowType = UltramanRenderTypes.ultraGlowAdditive(glowTexture);
                        BakedGeoModel morphologyBakedModel = getGeoModel().getBakedModel(model.getModelResource(VIRTUAL_ARMOR_INSTANCE));
                        // The alpha goes in the colour's top byte, so the same texture fades with
                        // the timer.
                        this.reRender(morphologyBakedModel, poseStack, bufferSource, VIRTUAL_ARMOR_INSTANCE, morphologyGlowType,
                                bufferSource.getBuffer(morphologyGlowType), partialTick,
                                fullBright, OverlayTexture.NO_OVERLAY, ((int) (glowAlpha * 255.0f) << 24) | 0xFFFFFF);
                    }
                } catch (Throwable e) {
                    // Ignore rendering errors
                }
            } else {
                // 动画结束，清理
                TIGA_MORPHOLOGY_GLOW_START.remove(player.getId());
            }
        }

        // 5. 渲染变身/变大辉光效果（形态的 glow.png，20 游戏刻 = 1 秒）
        Long transformGlowStart = TRANSFORM_SCALE_GLOW_START.get(player.getId());
        // Set by triggerTransformScaleGlow; unlike step 4, this glow is drawn at full strength for
        // its whole window.
        if (transformGlowStart != null) {
            long elapsed = System.currentTimeMillis() - transformGlowStart;
            long elapsedTicks = elapsed / 50; // 转换为游戏刻 (50ms per tick)
            // 20 ticks is 1000 ms of wall-clock time.
            final long TRANSFORM_GLOW_DURATION = 20; // 20 游戏刻 = 1 秒

            if (elapsedTicks < TRANSFORM_GLOW_DURATION) {
                try {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    String ultramanType = data.getUltramanType();

                    // Only these names get a transform glow; the entry still expires for any other
                    // type.
                    if (ultramanType != null && (
                            ultramanType.contains("first") || ultramanType.contains("tiga") ||
                            ultramanType.contains("dyna") || ultramanType.contains("jack") ||
                            ultramanType.contains("ace") || ultramanType.contains("taro") ||
                            ultramanType.contains("trigger") || ultramanType.contains("gaia") ||
                            ultramanType.contains("agul") || ultramanType.contains("ultraman_max") ||
                            ultramanType.contains("ultraman_mebius"))) {

                        // Parse ultramanType to extract bodyName, formFolder, fullType
                        String bodyName = ultramanType;
                        String formFolder = "normal";
                        String fullType = ultramanType;

                        // A "_normal" suffix is tested first: ultraman_tiga_normal gives bodyName
                        // ultraman_tiga with folder normal and the full type kept, which leads to
                        // the same path the split branch would build.
                        if (bodyName.endsWith("_normal")) {
                            bodyName = bodyName.substring(0, bodyName.length() - "_normal".length());
                        } else if (ultramanType.contains("dyna") || ultramanType.contains("trigger") ||
                                   ultramanType.contains("tiga") || ultramanType.contains("gaia") ||
                                   ultramanType.contains("agul")) {
                            // Other multi-form types are split: ultraman_tiga_sky gives bodyName
                            // ultraman_tiga and folder sky.
                            String[] parts = ultramanType.split("_");
                            if (parts.length >= 3) {
                                bodyName = parts[0] + "_" + parts[1];
                                formFolder = parts[2];
                                fullType = ultramanType;
                            }
                        } else {
                            // Any other type has a known form suffix stripped from its body name,
                            // so ultraman_ace_flash would give ultraman_ace, and the path always
                            // uses the normal folder.
                            if (bodyName.endsWith("_multi") || bodyName.endsWith("_sky") ||
                                bodyName.endsWith("_strong") || bodyName.endsWith("_flash") ||
                                bodyName.endsWith("_miracle")) {
                                int lastUnderscore = bodyName.lastIndexOf('_');
                                if (lastUnderscore > 0) {
                                    bodyName = bodyName.substring(0, lastUnderscore);
                                }
                            }
                        }

                        ResourceLocation glowTexture;
                        // Multi-form types use textures/glow/{body}/{form}/{type}_glow.png; the
                        // rest use textures/glow/{body}/normal/{body}_glow.png.
                        if (ultramanType.contains("dyna") || ultramanType.contains("trigger") ||
                            ultramanType.contains("tiga") || ultramanType.contains("gaia") ||
                            ultramanType.contains("agul")) {
                            glowTexture = ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                                    "textures/glow/" + bodyName + "/" + formFolder + "/" + fullType + "_glow.png");
                        } else {
                            glowTexture = ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                                    "textures/glow/" + bodyName + "/normal/" + bodyName + "_glow.png");
                        }

                        Minecraft mc = Minecraft.getInstance();
                        // A missing file draws nothing instead of a missing-texture model.
                        if (mc.getResourceManager().getResource(glowTexture).isPresent()) {
                            RenderType transformGlowType = UltramanRenderTypes.ultraGlowAdditive(glowTexture);
                            render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, transformGlowType, null, fullBright, partialTick);
                        }
                    }
                } catch (Throwable e) {
                    // Ignore
                }
            } else {
                TRANSFORM_SCALE_GLOW_START.remove(player.getId());
            }
        }

        // 6. 渲染解除变身闪光效果（解除前形态的 glow.png，20 游戏刻 = 1 秒）
        DetransformGlowData detransformData = DETRANSFORM_GLOW_START.get(player.getId());
        // Uses the type stored when detransforming was triggered, so the glow matches the form the
        // player just left.
        if (detransformData != null) {
            long elapsed = System.currentTimeMillis() - detransformData.startTime;
            long elapsedTicks = elapsed / 50; // 转换为游戏刻 (50ms per tick)
            final long DETRANSFORM_GLOW_DURATION = 20; // 20 游戏刻 = 1 秒

            if (elapsedTicks < DETRANSFORM_GLOW_DURATION) {
                try {
                    // The stored type, not the live one, drives the whole path below.
                    String ultramanType = detransformData.ultramanType;

                    // Parse ultramanType to extract bodyName, formFolder, fullType
                    String bodyName = ultramanType;
                    String formFolder = "normal";
                    String fullType = ultramanType;

                    // Same parsing as the transform glow in step 5, with "_luna" also stripped for
                    // single-form types.
                    if (bodyName.endsWith("_normal")) {
                        bodyName = bodyName.substring(0, bodyName.length() - "_normal".length());
                    } else if (ultramanType.contains("dyna") || ultramanType.contains("trigger") ||
                               ultramanType.contains("tiga") || ultramanType.contains("gaia") ||
                               ultramanType.contains("agul")) {
                        String[] parts = ultramanType.split("_");
                        if (parts.length >= 3) {
                            bodyName = parts[0] + "_" + parts[1];
                            formFolder = parts[2];
                            fullType = ultramanType;
                        }
                    } else {
                        if (bodyName.endsWith("_multi") || bodyName.endsWith("_sky") ||
                            bodyName.endsWith("_strong") || bodyName.endsWith("_flash") ||
                            bodyName.endsWith("_miracle") || bodyName.endsWith("_luna")) {
                            int lastUnderscore = bodyName.lastIndexOf('_');
                            if (lastUnderscore > 0) {
                                bodyName = bodyName.substring(0, lastUnderscore);
                            }
                        }
                    }

                    ResourceLocation glowTexture;
                    if (ultramanType.contains("dyna") || ultramanType.contains("trigger") ||
                        ultramanType.contains("tiga") || ultramanType.contains("gaia") ||
                        ultramanType.contains("agul")) {
                        glowTexture = ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                                "textures/glow/" + bodyName + "/" + formFolder + "/" + fullType + "_glow.png");
                    } else {
                        glowTexture = ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                                "textures/glow/" + bodyName + "/normal/" + bodyName + "_glow.png");
                    }

                    Minecraft mc = Minecraft.getInstance();
                    // The file must exist, as in step 5.
                    if (mc.getResourceManager().getResource(glowTexture).isPresent()) {
                        RenderType detransformGlowType = UltramanRenderTypes.ultraGlowAdditive(glowTexture);
                        render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, detransformGlowType, null, fullBright, partialTick);
                    }
                } catch (Throwable e) {
                    // Ignore
                }
            } else {
                // Expired entries are dropped here; isDetransformGlowing only reads the map.
                DETRANSFORM_GLOW_START.remove(player.getId());
            }
        }

        // 7. 渲染 Strium 光束身体特效，颜色按彩虹序列循环
        if (BeamExtensionState.shouldRenderStriumVfx(player)) {
            try {
                // Colour cycling follows the player's tick count, so it pauses with the game,
                // unlike the wall-clock glows above.
                int gameTick = player.tickCount;
                // 彩虹颜色序列，每 2 刻切换一次
                float[][] rainbowColors = {
                    {0.85f, 0.10f, 0.65f},  // 紫红
                    {0.90f, 0.35f, 0.75f},  // 粉红
                    {0.55f, 0.25f, 0.85f},  // 亮紫
                    {0.25f, 0.40f, 0.85f},  // 蓝
                    {0.10f, 0.75f, 0.85f},  // 青
                    {0.25f, 0.80f, 0.45f},  // 绿
                    {0.90f, 0.75f, 0.20f}   // 暖金
                };

                // 根据游戏时间确定当前颜色位置
                int colorIndex = (gameTick / 2) % rainbowColors.length;
                // Each colour holds for 2 ticks over 7 colours, a 14-tick cycle; tick 15 gives
                // index 7 % 7 = 0.
                float[] currentColor = rainbowColors[colorIndex];

                Minecraft mc = Minecraft.getInstance();
                boolean isLocal = mc.player != null && mc.player.getUUID().equals(player.getUUID());
                // Logged at trace level only, with the player's name, whether it is the local
                // player, and the colour.
                UltramanMod.LOGGER.trace("[Strium VFX] Rendering for player: {} (isLocal={}), color index: {}, RGB: ({}, {}, {})",
                        player.getName().getString(), isLocal, colorIndex,
                        currentColor[0], currentColor[1], currentColor[2]);

                // 加载Strium光束VFX纹理
                ResourceLocation vfxTexture = ResourceLocation.fromNamespaceAndPath(
                    "ultraman_mod",
                    "textures/entity/ultraman_taro/normal/strium_beam_vfx.png"
                );

                // 验证纹理存在
                Minecraft minecraft = Minecraft.getInstance();
                // The texture is checked for existence before the override colour is set, so a
                // missing file leaves the colour untouched.
                if (minecraft.getResourceManager().getResource(vfxTexture).isPresent()) {
                    // 将VFX颜色设置给 actuallyRender 使用
                    int r = (int)(currentColor[0] * 255);
                    int g = (int)(currentColor[1] * 255);
                    int b = (int)(currentColor[2] * 255);
                    int vfxColor = (0xFF << 24) | (r << 16) | (g << 8) | b;  // ARGB格式
                    // actuallyRender reads this field and uses it in place of the colour argument
                    // for both layers below.
                    striumVfxColour = vfxColor;

                    try {
                        RenderType vfxRenderType = UltramanRenderTypes.ultraGlowAdditive(vfxTexture);
                        render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, vfxRenderType, null, fullBright, partialTick);

                        // 第二层渲染，略微增大
                        poseStack.pushPose();
                        // The second layer is 0.2% larger, so it sits just outside the first.
                        poseStack.scale(1.002f, 1.002f, 1.002f);
                        render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, vfxRenderType, null, fullBright, partialTick);
                        poseStack.popPose();
                        // Flush the batch while the override colour is still active
                        if (bufferSource instanceof MultiBufferSource.BufferSource bs) {
                            bs.endBatch(vfxRenderType);
                        }
                    } finally {
                        // Reset in finally so that a thrown error cannot leave later passes
                        // tinted.
                        striumVfxColour = -1;  // 一定要清理
                    }
                }
            } catch (Throwable t) {
                // VFX渲染失败不影响主模型显示
            }
        }

        // 7b. 渲染 Ultra Dynamite 火焰身体特效
        if (UltraDynamiteHandler.shouldRenderFlameVfx(player)) {
            try {
                // An alpha of zero or less skips the whole layer, including the texture check.
                float flameAlpha = UltraDynamiteHandler.getFlameVfxAlpha(player);
                if (flameAlpha > 0f) {
                    ResourceLocation vfxTexture = ResourceLocation.fromNamespaceAndPath(
                            "ultraman_mod", "textures/entity/ultraman_taro/normal/strium_beam_vfx.png"
                    );
                    Minecraft minecraft = Minecraft.getInstance();
                    if (minecraft.getResourceManager().getResource(vfxTexture).isPresent()) {
                        // 橙红色火焰，颜色随时间柔和变化
                        int gameTick = player.tickCount;
                        // The phase swings between 0 and 1 over about 21 ticks.
                        float colorPhase = (float) Math.sin(gameTick * 0.30) * 0.5f + 0.5f; // 0-1
                        // At phase 0 the colour is 229, 76, 25; at phase 1 it is 255, 178, 51, so
                        // the flame moves between deep orange and yellow-orange.
                        int dynamiteR = (int)(255 * (0.90f + 0.10f * colorPhase));
                        int dynamiteG = (int)(255 * (0.30f + 0.40f * colorPhase));
                        int dynamiteB = (int)(255 * (0.10f + 0.10f * colorPhase));
                        // The flame alpha sets the top byte: 0.5 gives 127.
                        int dynamiteColour = (int)(255 * flameAlpha) << 24
                                | (dynamiteR << 16) | (dynamiteG << 8) | dynamiteB;
                        // Reuses the Strium override field, so actuallyRender applies this colour,
                        // and the batch is flushed before the reset.
                        striumVfxColour = dynamiteColour;
                        try {
                            RenderType flameVfxType = UltramanRenderTypes.ultraGlowAdditive(vfxTexture);
                            render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, flameVfxType, null, fullBright, partialTick);
                            // 第二层渲染，随时间轻微脉动放大
                            poseStack.pushPose();
                            // The outer layer pulses between 1.001 and 1.005 times the model size.
                            float expandScale = 1.003f + 0.002f * (float) Math.sin(gameTick * 0.7);
                            poseStack.scale(expandScale, expandScale, expandScale);
                            render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, flameVfxType, null, fullBright, partialTick);
                            poseStack.popPose();
                            // 在颜色重置前立即提交批次
                            if (bufferSource instanceof MultiBufferSource.BufferSource bs) {
                                bs.endBatch(flameVfxType);
                            }
                        } finally {
                            // Reset in finally, as in step 7.
                            striumVfxColour = -1;
                        }
                    }
                }
            } catch (Throwable t) {
                // dynamite VFX 渲染失败不影响主模型显示
            }
        }

        // 7c. 渲染梦比优斯 Mebium Dynamite 火焰身体特效
        if (MebiumDynamiteHandler.shouldRenderFlameVfx(player)) {
            try {
                // The same flame formulas as step 7b, driven by the Mebium handler and drawn with
                // its own texture.
                float flameAlpha = MebiumDynamiteHandler.getFlameVfxAlpha(player);
                if (flameAlpha > 0f) {
                    ResourceLocation vfxTexture = ResourceLocation.fromNamespaceAndPath(
                            "ultraman_mod", "textures/entity/ultraman_mebius/normal/mebium_dynamite_vfx.png"
                    );
                    Minecraft minecraft = Minecraft.getInstance();
                    // The file must exist before the override is set.
                    if (minecraft.getResourceManager().getResource(vfxTexture).isPresent()) {
                        int gameTick = player.tickCount;
                        float colorPhase = (float) Math.sin(gameTick * 0.30) * 0.5f + 0.5f;
                        int dynamiteR = (int)(255 * (0.90f + 0.10f * colorPhase));
                        int dynamiteG = (int)(255 * (0.30f + 0.40f * colorPhase));
                        int dynamiteB = (int)(255 * (0.10f + 0.10f * colorPhase));
                        int dynamiteColour = (int)(255 * flameAlpha) << 24
                                | (dynamiteR << 16) | (dynamiteG << 8) | dynamiteB;
                        // Shares the override field and the flush-then-reset order of the other
                        // body layers.
                        striumVfxColour = dynamiteColour;
                        try {
                            RenderType flameVfxType = UltramanRenderTypes.ultraGlowAdditive(vfxTexture);
                            render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, flameVfxType, null, fullBright, partialTick);
                            poseStack.pushPose();
                            float expandScale = 1.003f + 0.002f * (float) Math.sin(gameTick * 0.7);
                            poseStack.scale(expandScale, expandScale, expandScale);
                            render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, flameVfxType, null, fullBright, partialTick);
                            poseStack.popPose();
                            if (bufferSource instanceof MultiBufferSource.BufferSource bs) {
                                bs.endBatch(flameVfxType);
                            }
                        } finally {
                            striumVfxColour = -1;
                        }
                    }
                }
            } catch (Throwable t) {
                // Mebius dynamite VFX 渲染失败不影响主模型显示
            }
        }

        // 7d. 渲染超级泰罗模式身体特效
        try {
            // If no data is returned, the next call throws and the catch skips this layer.
            UltramanEnergyData taroData = UltramanEnergyData.getData(player);
            String taroUltraType = taroData.getUltramanType();
            // Requires both a Taro type and the super mode flag.
            if (taroUltraType != null && taroUltraType.contains("taro") && taroData.isSuperTaroMode()) {
                ResourceLocation vfxTexture = ResourceLocation.fromNamespaceAndPath(
                        "ultraman_mod", "textures/entity/ultraman_taro/normal/strium_beam_vfx.png"
                );
                Minecraft minecraft = Minecraft.getInstance();
                if (minecraft.getResourceManager().getResource(vfxTexture).isPresent()) {
                    // 橙黄色光，颜色和透明度随时间变化
                    int gameTick = player.tickCount;
                    // Colour swings over about 25 ticks between 242, 127, 25 and 255, 204, 63.
                    float colorPhase = (float) Math.sin(gameTick * 0.25) * 0.5f + 0.5f;
                    int taroR = (int)(255 * (0.95f + 0.05f * colorPhase));
                    int taroG = (int)(255 * (0.50f + 0.30f * colorPhase));
                    int taroB = (int)(255 * (0.10f + 0.15f * colorPhase));
                    // Alpha runs from 0.30 to 0.90 with its own faster wave, so brightness and hue
                    // drift out of step.
                    float alpha = 0.60f + 0.30f * (float) Math.sin(gameTick * 0.4);
                    int taroColour = (int)(255 * alpha) << 24
                            | (taroR << 16) | (taroG << 8) | taroB;
                    // The same override field and flush-before-reset order as the other body
                    // layers.
                    striumVfxColour = taroColour;
                    try {
                        RenderType superTaroVfxType = UltramanRenderTypes.ultraGlowAdditive(vfxTexture);
                        render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, superTaroVfxType, null, fullBright, partialTick);
                        // 第二层放大渲染
                        poseStack.pushPose();
                        float expandScale = 1.003f + 0.002f * (float) Math.sin(gameTick * 0.6);
                        poseStack.scale(expandScale, expandScale, expandScale);
                        render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, superTaroVfxType, null, fullBright, partialTick);
                        poseStack.popPose();
                        if (bufferSource instanceof MultiBufferSource.BufferSource bs) {
                            bs.endBatch(superTaroVfxType);
                        }
                    } finally {
                        striumVfxColour = -1;
                    }
                }
            }
        } catch (Throwable t) {
            // 泰罗 VFX 渲染失败不影响主模型显示
        }

        // 8. 渲染 Giga Spacium 光束身体特效
        if (BeamExtensionState.shouldRenderGigaSpaciumBodyVfx(player)) {
            // Uses the same state-supplied colour as the Giga Spacium hands effect.
            try {
                // 动态颜色（同 HandsVfx）
                int vfxColor = BeamExtensionState.getGigaSpaciumVfxColor(player);

                ResourceLocation vfxTexture = ResourceLocation.fromNamespaceAndPath(
                    "ultraman_mod",
                    "textures/entity/ultraman_first/normal/giga_spacium_beam_vfx.png"
                );

                // 验证纹理存在
                Minecraft minecraft = Minecraft.getInstance();
                // The override is set only after the texture is found.
                if (minecraft.getResourceManager().getResource(vfxTexture).isPresent()) {
                    // 将VFX颜色设置给 actuallyRender 使用
                    striumVfxColour = vfxColor;

                    try {
                        RenderType vfxRenderType = UltramanRenderTypes.ultraGlowAdditive(vfxTexture);
                        render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, vfxRenderType, null, fullBright, partialTick);

                        // 第二层渲染，略微增大以获得更柔和的效果
                        int gameTick = player.tickCount;
                        poseStack.pushPose();
                        // A slow pulse between 1.001 and 1.005 times the model size.
                        float expandScale = 1.003f + 0.002f * (float) Math.sin(gameTick * 0.7);
                        poseStack.scale(expandScale, expandScale, expandScale);
                        render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, vfxRenderType, null, fullBright, partialTick);
                        poseStack.popPose();
                        if (bufferSource instanceof MultiBufferSource.BufferSource bs) {
                            bs.endBatch(vfxRenderType);
                        }
                    } finally {
                        // Reset in finally so that later passes are not tinted.
                        striumVfxColour = -1;
                    }
                }

            } catch (Throwable t) {
                // GS 身体VFX渲染失败不影响主模型显示
            }
        }

        // 9. 渲染迪迦闪耀形态（glitter）的金色辉光
        try {
            // If no data is returned, the next call throws and the catch skips the glitter glow.
            UltramanEnergyData glitterData = UltramanEnergyData.getData(player);
            String glitterUltramanType = glitterData.getUltramanType();
            // Drawn only while transformed, with a type containing "tiga_glitter".
            if (glitterUltramanType != null
                    && glitterUltramanType.contains("tiga_glitter")
                    && glitterData.isTransformed()) {

                int gameTick = player.tickCount;
                // The phase runs between 0 and 1 over about 42 ticks.
                float glitterPhase = (float) Math.sin(gameTick * 0.15) * 0.5f + 0.5f;

                // 金/橙色，随时间柔和变化
                int r = (int)(255 * (0.95f + 0.05f * glitterPhase));
                int g = (int)(255 * (0.65f + 0.15f * glitterPhase));
                int b = (int)(255 * (0.10f + 0.20f * glitterPhase));
                // 透明度 = 主波 + 两个高频扰动，限制在 0.4 ~ 0.8
                double baseWave = 0.55 + 0.25 * Math.sin(gameTick * 0.25);
                // The three waves can sum to anywhere from 0.14 to 0.96, and the clamp on the next
                // line keeps the result between 0.40 and 0.80.
                double highBand = 0.08 * Math.sin(gameTick * 0.8);
                double innerBand = 0.08 * Math.sin(gameTick * 1.1);
                float glitterAlpha = (float) Math.max(0.40, Math.min(0.80, baseWave + highBand + innerBand));
                int glitterColour = ((int)(255 * glitterAlpha)) << 24
                        | (r << 16) | (g << 8) | b;

                // This texture comes from textures/entity, not from the glow folder that the
                // form-change glow uses.
                ResourceLocation glitterTexture = ResourceLocation.fromNamespaceAndPath(
                    "ultraman_mod",
                    "textures/entity/ultraman_tiga/glitter/ultraman_tiga_glitter_glow.png"
                );

                Minecraft mc = Minecraft.getInstance();
                if (mc.getResourceManager().getResource(glitterTexture).isPresent()) {
                    // Uses its own override field; actuallyRender checks the Strium field first,
                    // which steps 7 to 8 have already reset to -1 by now.
                    glitterGlowColour = glitterColour;
                    try {
                        RenderType glitterVfxType = UltramanRenderTypes.ultraGlowAdditive(glitterTexture);
                        render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, glitterVfxType, null, fullBright, partialTick);
                        // Second layer slightly expanded
                        poseStack.pushPose();
                        float expandScale = 1.003f + 0.002f * (float) Math.sin(gameTick * 0.7);
                        poseStack.scale(expandScale, expandScale, expandScale);
                        render(poseStack, VIRTUAL_ARMOR_INSTANCE, bufferSource, glitterVfxType, null, fullBright, partialTick);
                        poseStack.popPose();
                        if (bufferSource instanceof MultiBufferSource.BufferSource bs) {
                            bs.endBatch(glitterVfxType);
                        }
                    } finally {
                        // Reset in finally, so any other render pass is drawn with its own colour.
                        glitterGlowColour = -1;
                    }
                }
            }
        } catch (Throwable t) {
            // Glitter glow 失败不影响主模型显示
        }

    }

    /** 特效覆盖颜色（身体特效渲染期间替换模型颜色） */
    private int striumVfxColour = -1; // -1 = 非 VFX 模式
    /** 迪迦闪耀形态辉光的覆盖颜色 */
    private int glitterGlowColour = -1; // -1 = 非 glitter 模式

    /**
     * 获取指定类型的辉光贴图路径
     * @param suffix 贴图后缀: "eye", "colortimer", "red", "glow"；石化模式下任意后缀都返回 stone 贴图
     */
    private ResourceLocation getGlowTexture(String suffix) {
        // These defaults are used when no player or type is available, so the lookup then searches
        // under ultraman_first/normal.
        String ultramanName = "ultraman_first";
        String formFolder = "normal";
        String fullUltramanType = "";
        // The player comes from the model's rendering context when set, otherwise from the local
        // client player.
        Player player = null;

        try {
            // 首先尝试从VirtualUltramanArmorModel获取当前渲染玩家
            player = VirtualUltramanArmorModel.getCurrentRenderingPlayer();
            // 如果那个返回null，回退到Minecraft客户端玩家（用于物品渲染）
            if (player == null) {
                player = Minecraft.getInstance().player;
            }

            // With no player at all the defaults stay and the type is empty.
            if (player != null) {
                UltramanEnergyData data = UltramanEnergyData.getData(player);

                // Stone mode: return the stone texture for the current form.
                if (data.isStoneMode()) {
                    // Stone mode returns a path for any suffix, before the suffix filter below,
                    // and does not check that the file exists.
                    String stoneType = data.getUltramanType();
                    if (stoneType != null && (stoneType.contains("dyna") || stoneType.contains("trigger")
                            || stoneType.contains("tiga") || stoneType.contains("gaia") || stoneType.contains("agul"))) {
                        // ultraman_dyna_strong maps to
                        // textures/glow/ultraman_dyna/strong/ultraman_dyna_strong_stone.png.
                        String[] parts = stoneType.split("_");
                        if (parts.length >= 3) {
                            String stoneBase = parts[0] + "_" + parts[1]; // e.g. "ultraman_dyna"
                            String stoneForm = parts[2];                  // e.g. "normal"
                            return ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                                    "textures/glow/" + stoneBase + "/" + stoneForm + "/" + stoneType + "_stone.png");
                        }
                    }
                    // Standard stone path: textures/glow/{bodyName}/normal/{bodyName}_stone.png
                    if (stoneType != null && stoneType.contains("_")) {
                        // ultraman_ace_normal gives ultraman_ace, so
                        // textures/glow/ultraman_ace/normal/ultraman_ace_stone.png; a null type or
                        // one without an underscore keeps ultraman_first.
                        ultramanName = stoneType.substring(0, stoneType.lastIndexOf("_"));
                    }
                    return ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                            "textures/glow/" + ultramanName + "/normal/" + ultramanName + "_stone.png");
                }

                String ultramanType = data.getUltramanType();
                // An empty string stands in for a null type so that the contains checks below
                // cannot throw.
                fullUltramanType = ultramanType != null ? ultramanType : "";

                // Parse ultramanType: for Dyna/Trigger/Tiga/Gaia/Agul, format is ultraman_dyna_normal
                if (ultramanType != null && ultramanType.contains("_")) {
                    // Multi-form types split into a body name and a form folder, as in the suffer
                    // lookup.
                    if (ultramanType.contains("dyna") || ultramanType.contains("trigger") ||
                        ultramanType.contains("tiga") || ultramanType.contains("gaia") ||
                        ultramanType.contains("agul")) {
                        String[] parts = ultramanType.split("_");
                        if (parts.length >= 3) {
                            // ultraman_dyna_normal -> ultraman_dyna + normal
                            ultramanName = parts[0] + "_" + parts[1];
                            formFolder = parts[2];
                        }
                    } else {
                        // 其他标准格式
                        ultramanName = ultramanType.substring(0, ultramanType.lastIndexOf("_"));
                        // Non-multi-form types always read from the normal folder.
                        formFolder = "normal";
                    }
                } else if (ultramanType != null) {
                    // A type with no underscore is used whole as the body name.
                    ultramanName = ultramanType;
                }
            }
        } catch (Throwable ignored) {
            // 使用默认值
        }

        // 仅处理辉光后缀；suffer 由 renderSufferEffect() 单独处理
        if (!suffix.equals("eye") && !suffix.equals("colortimer") && !suffix.equals("red") && !suffix.equals("glow")) {
            // Any other suffix, including "stone" outside stone mode, gets null.
            return null;
        }

        // 多形态: textures/glow/{bodyName}/{morphology}/{ultramanType}_{suffix}.png
        if (fullUltramanType.contains("dyna") || fullUltramanType.contains("trigger") ||
            fullUltramanType.contains("tiga") || fullUltramanType.contains("gaia") ||
            fullUltramanType.contains("agul")) {

            Minecraft minecraft = Minecraft.getInstance();

            // The full type names the file, for example
            // textures/glow/ultraman_tiga/sky/ultraman_tiga_sky_eye.png.
            ResourceLocation newGlowFormat = ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                    "textures/glow/" + ultramanName + "/" + formFolder + "/" + fullUltramanType + "_" + suffix + ".png");
            if (minecraft.getResourceManager().getResource(newGlowFormat).isPresent()) {
                return newGlowFormat;
            }

            // 尝试后缀重复的文件名
            if (suffix.equals("colortimer")) {
                // Only the colour timer tries a doubled suffix, such as
                // ..._colortimer_colortimer.png.
                ResourceLocation fallback = ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                        "textures/glow/" + ultramanName + "/" + formFolder + "/" + fullUltramanType + "_" + suffix + "_" + suffix + ".png");
                if (minecraft.getResourceManager().getResource(fallback).isPresent()) {
                    return fallback;
                }
            }
        }

        // 尝试用户格式: textures/glow/{ultramanName}/{formFolder}/{ultramanName}_{suffix}.png
        ResourceLocation userFormat = ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                "textures/glow/" + ultramanName + "/" + formFolder + "/" + ultramanName + "_" + suffix + ".png");
        Minecraft minecraft = Minecraft.getInstance();
        // Multi-form types reach this check only when their full-type files are missing; for
        // ultraman_ace_normal and "eye" this is
        // textures/glow/ultraman_ace/normal/ultraman_ace_eye.png.
        if (minecraft.getResourceManager().getResource(userFormat).isPresent()) {
            return userFormat;
        }

        // 尝试标准格式: textures/glow/{ultramanName}/{formFolder}/{ultramanName}_normal_{suffix}.png
        ResourceLocation standardFormat = ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                "textures/glow/" + ultramanName + "/" + formFolder + "/" + ultramanName + "_normal_" + suffix + ".png");
        // The last try inserts "_normal_", for example ultraman_ace_normal_eye.png in the same
        // folder.
        if (minecraft.getResourceManager().getResource(standardFormat).isPresent()) {
            return standardFormat;
        }

        // Every caller treats null as "skip this glow layer".
        return null;
    }

    /**
     * 从缓存中获取能量值，如果没有则从玩家数据系统查询
     * 避免每帧渲染都查询玩家数据系统
     */
    private float getCachedEnergy(@Nullable AbstractClientPlayer player) {
        // With no player, energy is taken as the full 3600, so eyes and the steady timer show.
        if (player == null) return 3600f;

        try {
            // The first lookup stores the player's energy at that moment; later frames return the
            // stored value until updateCachedEnergy or a missing red texture removes it.
            return ENERGY_CACHE.computeIfAbsent(player.getId(), k -> {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                // Missing data is cached as 3600 too.
                return data != null ? data.getCurrentEnergy() : 3600f;
            });
        } catch (Throwable t) {
            // 使用Throwable捕获NoClassDefFoundError和其他链接错误
            return 3600f;
        }
    }

    /**
     * 由网络处理器调用，以实时更新缓存的能量值。
     */
    public static void updateCachedEnergy(int entityId, float energy) {
        // 能量低于 200 时写入缓存，否则移除缓存
        if (energy >= 200f) {
            // Removal makes the next getCachedEnergy read the player data again and store that
            // value.
            ENERGY_CACHE.remove(entityId);
        } else {
            // Values below 200 are written directly: 120 would make the timer blink every 2 ticks.
            ENERGY_CACHE.put(entityId, energy);
        }
    }

    /**
     * Runs before actuallyRender for the armor and its glow passes, so bones are placed for the
     * current player's pose before any vertices are drawn.
     */
    @Override
    public void preRender(PoseStack poseStack, VirtualUltramanArmor animatable,
                          BakedGeoModel model, @Nullable MultiBufferSource bufferSource,
                          @Nullable VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {

        // Captures the pose before scaling and before actuallyRender's flip and offset.
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());

        // scaleWidth and scaleHeight are inherited renderer settings.
        scaleModelForRender(scaleWidth, scaleHeight, poseStack, animatable, model,
                isReRender, partialTick, packedLight, packedOverlay);

        // 设置骨骼匹配和Bendy Lib支持
        setupBoneMatching(model);
        // Runs after bone matching; only the hidden flag of one bone is changed.
        hideEyeSluggerBoneIfNeeded(model);
    }

    /**
     * 赛文形态下，头镖在背包中或正在飞行时隐藏 eye_slugger 骨骼
     */
    private void hideEyeSluggerBoneIfNeeded(BakedGeoModel model) {
        try {
            // Without a rendering context (for example outside renderUltramanOnPlayer) the bone is
            // left as it is.
            if (currentRenderingPlayer == null) return;
            if (!isSevenUltraman(currentRenderingPlayer)) return;

            // Models without an eye_slugger bone are left alone.
            Optional<GeoBone> optionalBone = model.getBone("eye_slugger");
            if (optionalBone.isEmpty()) return;

            GeoBone eyeSluggerBone = optionalBone.get();

            // 与 renderSevenEyeSlugger 使用相同的判断条件
            boolean shouldHide = playerHasEyeSluggerItem(currentRenderingPlayer)
                    || playerHasFlyingEyeSlugger(currentRenderingPlayer);

            // The flag is written true or false for every Seven render, so the bone comes back as
            // soon as neither condition holds.
            eyeSluggerBone.setHidden(shouldHide);
        } catch (Exception e) {
            // 忽略异常，不影响渲染
        }
    }

    /**
     * Draws the top-level bones under a flipped, offset pose, replacing the colour with an active
     * override colour.
     */
    @Override
    public void actuallyRender(PoseStack poseStack, VirtualUltramanArmor animatable,
                               BakedGeoModel model, @Nullable RenderType renderType,
                               MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
                               boolean isReRender, float partialTick, int packedLight,
                               int packedOverlay, int colour) {

        // 特效渲染期间使用覆盖颜色而不是原始 colour
        int actualColour = colour;
        // The Strium override is checked first; the glitter colour applies only when no
        // Strium-style layer is being drawn.
        if (striumVfxColour != -1) {
            actualColour = striumVfxColour;
        } else if (glitterGlowColour != -1) {
            actualColour = glitterGlowColour;
        }

        poseStack.pushPose();
        // Flipping X and Y turns the model upright in the player's render space; Z is unchanged.
        poseStack.scale(-1, -1, 1); // 翻转缩放以匹配模型方向
        // Applied after the flip, so MODEL_Y_OFFSET moves the model in the flipped space.
        poseStack.translate(0, MODEL_Y_OFFSET, 0); // Y偏移量使模型向下

        // Add small offset to prevent z-fighting
        poseStack.translate(0, 0.01F, 0);

        // Stores the pose after the flip and offsets, separately from the one captured in
        // preRender.
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());

        // 第一人称视角只渲染手臂骨骼
        boolean isFirstPerson = isFirstPersonView();

        // Each top-level bone is drawn with its children by renderRecursively.
        for (GeoBone group : model.topLevelBones()) {
            // In first person only bones named exactly right_arm and left_arm are drawn; anything
            // nested under other top-level bones is skipped with them.
            if (isFirstPerson) {
                // 奥特战甲中是right_arm和left_arm
                String boneName = group.getName();
                if (!"right_arm".equals(boneName) && !"left_arm".equals(boneName)) {
                    // 跳过非手臂骨骼
                    continue;
                }
            }
            // 渲染该骨骼（第一人称时只有手臂，第三人称时全部）
            renderRecursively(poseStack, animatable, group, renderType, bufferSource, buffer,
                    isReRender, partialTick, packedLight, packedOverlay, actualColour);
        }

        // Balances the push, so the caller's pose stack is unchanged.
        poseStack.popPose();
    }

    /**
     * 检查当前是否是第一人称视角
     * 在背包UI预览中始终返回false（强制第三人称渲染）
     */
    private boolean isFirstPersonView() {
        // 背包UI预览期间需要渲染全身
        if (InventoryRenderState.isRenderingInventoryPreview()) {
            // Inventory previews always count as third person, so the whole body shows even while
            // the camera is in first person.
            return false;
        }

        Minecraft mc = Minecraft.getInstance();
        // With no local player or no rendering context, the full body is drawn.
        if (mc.player == null || currentRenderingPlayer == null) return false;

        // 检查当前正在渲染的是否是本地玩家且为第一人称
        boolean isLocalPlayer = mc.player.equals(currentRenderingPlayer);
        boolean isFirstPersonCamera = mc.options.getCameraType().isFirstPerson();

        return isLocalPlayer && isFirstPersonCamera;
    }

    /**
     * 弯曲骨骼映射
     */
    private static final Map<String, String> BEND_BONE_MAP = Map.of(
            "body", "torso_bend",
            "right_arm", "right_arm_bend",
            "left_arm", "left_arm_bend",
            "right_leg", "right_leg_bend",
            "left_leg", "left_leg_bend"
    );

    /**
     * 设置头部、身体、手臂、腿部的骨骼匹配
     */
    private void setupBoneMatching(BakedGeoModel model) {
        // Without the player's HumanoidModel no bone is moved and the bones keep whatever pose
        // they had before.
        if (currentPlayerModel == null) return;

        // 匹配六个身体部位
        matchPlayerModelPart(model, currentPlayerModel.head, "head");
        // Positions and rotations for the six parts are copied before any bend, so the bend bones
        // start from the matched pose.
        matchPlayerModelPart(model, currentPlayerModel.body, "body");
        matchPlayerModelPart(model, currentPlayerModel.rightArm, "right_arm");
        matchPlayerModelPart(model, currentPlayerModel.leftArm, "left_arm");
        matchPlayerModelPart(model, currentPlayerModel.rightLeg, "right_leg");
        matchPlayerModelPart(model, currentPlayerModel.leftLeg, "left_leg");

        // 匹配弯曲骨骼 (BendyLib)
        matchBendBone(model, currentPlayerModel.body, "body");
        // The head has no entry in BEND_BONE_MAP, so only the body and the four limbs get bend
        // bones.
        matchBendBone(model, currentPlayerModel.rightArm, "right_arm");
        matchBendBone(model, currentPlayerModel.leftArm, "left_arm");
        matchBendBone(model, currentPlayerModel.rightLeg, "right_leg");
        matchBendBone(model, currentPlayerModel.leftLeg, "left_leg");
    }

    /**
     * 匹配单个部位的基础位置和旋转
     * 公式: 骨骼位置 = 玩家部位位置 * 缩放系数 + 偏移（Y 取反）
     */
    private void matchPlayerModelPart(BakedGeoModel model, ModelPart part, String boneName) {
        // A model lacking a bone name simply skips that part.
        Optional<GeoBone> optionalBone = model.getBone(boneName);
        if (optionalBone.isEmpty()) return;

        GeoBone bone = optionalBone.get();

        // 根据不同部位应用不同的缩放和偏移
        switch (boneName) {
            case "head":
                // Y is negated and the X and Y rotations are negated, while Z rotation is copied
                // unchanged; the arms and legs below follow the same rule.
                bone.setPosX(part.x * HEAD_POS_X_SCALE);
                bone.setPosY(-part.y + HEAD_POS_Y_OFFSET);
                bone.setPosZ(part.z + HEAD_POS_Z_OFFSET);
                bone.setRotX(-part.xRot);
                bone.setRotY(-part.yRot);
                bone.setRotZ(part.zRot);
                break;

            case "body":
                // 身体部位：仅在有位移或旋转时应用 X 缩放和 Z 偏移
                boolean hasBodyAnimation = (part.x != 0 || part.z != 0 ||
                        part.xRot != 0 || part.yRot != 0);

                // A standing body with zero offsets and zero rotations keeps its raw x and z; with
                // xRot 0.5 the bone moves to z + 0.75 and x * 0.75.
                if (hasBodyAnimation) {
                    bone.setPosX(part.x * BODY_POS_X_SCALE);
                    bone.setPosZ(part.z + BODY_POS_Z_OFFSET);
                } else {
                    // 默认站立位置直接使用原值
                    bone.setPosX(part.x);
                    bone.setPosZ(part.z);
                }
                bone.setPosY(-part.y + BODY_POS_Y_OFFSET);
                bone.setRotX(-part.xRot);
                bone.setRotY(-part.yRot);
                bone.setRotZ(part.zRot);
                break;

            case "right_arm":
            case "left_arm":
                // A right arm at x = -5 gives -5 + 5 = 0, and a left arm at 5 gives 5 - 5 = 0.
                float armXCalc = part.x * ARM_POS_X_SCALE;
                armXCalc += ("right_arm".equals(boneName)) ? ARM_POS_X_OFFSET : -ARM_POS_X_OFFSET;
                bone.setPosX(armXCalc);
                // An arm pivot at y = 2 gives -2 + 2 = 0.
                bone.setPosY(-part.y + ARM_POS_Y_OFFSET);
                bone.setPosZ(part.z + ARM_POS_Z_OFFSET);
                bone.setRotX(-part.xRot);
                bone.setRotY(-part.yRot);
                bone.setRotZ(part.zRot);
                break;

            case "right_leg":
            case "left_leg":
                // A right leg at x = -1.9 gives 0.1, and a left leg at 1.9 gives -0.1.
                float legXCalc = part.x * LEG_POS_X_SCALE;
                legXCalc += ("right_leg".equals(boneName)) ? LEG_POS_X_OFFSET : -LEG_POS_X_OFFSET;
                bone.setPosX(legXCalc);
                // A leg pivot at y = 12 gives -12 + 12 = 0.
                bone.setPosY(-part.y + LEG_POS_Y_OFFSET);
                bone.setPosZ(part.z + LEG_POS_Z_OFFSET);
                bone.setRotX(-part.xRot);
                bone.setRotY(-part.yRot);
                bone.setRotZ(part.zRot);
                break;

            default:
                bone.setPosX(-part.x);
                bone.setPosY(-part.y);
                bone.setPosZ(part.z);
                bone.setRotX(-part.xRot);
                bone.setRotY(-part.yRot);
                bone.setRotZ(part.zRot);
                break;
        }
    }

    /**
     * 匹配 BendyLib 弯曲骨骼
     * 计算: bendX = bendValue * cos(bendAxis), bendZ = bendValue * sin(bendAxis)
     */
    private void matchBendBone(BakedGeoModel model, ModelPart part, String partName) {
        // Parts with no mapped bend bone are skipped.
        String bendBoneName = BEND_BONE_MAP.get(partName);
        if (bendBoneName == null) return;

        Optional<GeoBone> optionalBendBone = model.getBone(bendBoneName);
        if (optionalBendBone.isEmpty()) return;

        GeoBone bendBone = optionalBendBone.get();

        // 获取弯曲参数
        BendyLibAccessor.BendParams bendParams = BendyLibAccessor.getBendParams(part);
        // With no bend data the bone is reset to zero, so an earlier bend does not linger on the
        // shared model.
        if (bendParams == null) {
            // 没有弯曲时重设
            bendBone.setRotX(0);
            bendBone.setRotY(0);
            bendBone.setRotZ(0);
            return;
        }

        float bendValue = bendParams.bendValue;
        float bendAxis = bendParams.bendAxis;

        // bendValue 0.6 with bendAxis π/2 gives bendX ≈ 0 and bendZ 0.6, so all of the bend goes
        // to the Z rotation.
        float bendX = bendValue * (float) Math.cos(bendAxis);
        float bendZ = bendValue * (float) Math.sin(bendAxis);

        // The torso bend keeps the sign of X, while limb bends negate it; Z is positive for both.
        if ("torso_bend".equals(bendBoneName)) {
            // 躯干使用正 X
            bendBone.setRotX(bendX);
        } else {
            // 四肢使用负 X
            bendBone.setRotX(-bendX);
        }
        // Y rotation is always zeroed, because the bend is split only into X and Z.
        bendBone.setRotY(0);
        // Z 轴使用正值
        bendBone.setRotZ(bendZ);
    }

    @Override
    public long getInstanceId(VirtualUltramanArmor animatable) {
        // Every player is drawn with the one shared armor item, so all of them get the same
        // instance id and share one set of animation state.
        return animatable.hashCode();
    }
}
