/*
 * Draws the beam effects of transformed players once per frame at the AFTER_PARTICLES stage of
 * level rendering. Each frame it first flushes the pending beam and capsule sync messages and the
 * BreathBeamVisuals queue, then walks the active beam states and picks a beam type for each
 * player. Each type goes to one placement helper, which computes world-space start points, lets
 * BeamExtensionState produce the extended start and end, and draws through the IBeamRenderer that
 * BeamRendererRegistry gives for the type, optionally cut into dashes. The pose stack is shifted
 * by the negative camera position once, so every helper can pass plain world coordinates.
 */
package com.melrovan.ultraman.client.render;

import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager;
import com.melrovan.ultraman.client.renderer.BreathBeamVisuals;
import com.melrovan.ultraman.client.renderer.beam.BeamRendererRegistry;
import com.melrovan.ultraman.client.renderer.beam.IBeamRenderer;
import com.melrovan.ultraman.network.BeamStateSyncMessage;
import com.melrovan.ultraman.network.BetaCapsuleStateSyncMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * 变身者光束渲染器
 *
 * 1. 每帧先处理待同步的光束状态
 * 2. 根据光束类型选择发射位置与渲染方式
 * 3. 支持闪电纹理、多光束效果、长度延长机制
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class ClientBreathRenderer {

    /**
     * 渲染世界事件：渲染所有激活状态的变身者光束
     */
    @SubscribeEvent
    public static void onRenderWorld(RenderLevelStageEvent event) {
        // 使用 AFTER_PARTICLES 阶段渲染光束
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null) return;
        if (mc.isPaused()) return;

        // All three flushes run before getActiveBeams is read, so states that arrived since the
        // last frame are drawn in this same frame.
        BreathBeamVisuals visuals = BreathBeamVisuals.get();
        BeamStateSyncMessage.flushPending(mc.level);
        BetaCapsuleStateSyncMessage.flushPending(mc.level);
        visuals.flushPending(mc.level);
        Map<Integer, BreathBeamVisuals.State> activeBeams = visuals.getActiveBeams();
        // Returning here, before pushPose, keeps the pose stack balanced when nothing is active.
        if (activeBeams.isEmpty()) return;

        Vec3 cam = event.getCamera().getPosition();  // 相机位置
        PoseStack ps = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        // This push is paired with the single popPose after the loop; the loop only uses continue,
        // so the pop is reached on every path that gets here.
        ps.pushPose();
        ps.translate(-cam.x, -cam.y, -cam.z);  // 世界坐标 → 相机坐标

        for (Map.Entry<Integer, BreathBeamVisuals.State> entry : activeBeams.entrySet()) {
            int entityId = entry.getKey();
            BreathBeamVisuals.State state = entry.getValue();
            // Inactive entries stay in the map but are skipped without drawing.
            if (!state.active()) continue;

            // An id that resolves to no entity, or to a non-player, yields null or fails the
            // instanceof check. Its state goes back through queue with the same active and
            // continuous flags instead of being drawn or dropped.
            Entity entity = mc.level.getEntity(entityId);
            if (!(entity instanceof Player player)) {
                // 非玩家实体：将状态重新放回队列
                BreathBeamVisuals.get().queue(entityId, state.active(), state.continuous());
                continue;
            }

            UltramanEnergyData data = UltramanEnergyData.getData(player);
            // Players without energy data, or not transformed, draw nothing even if their beam
            // state is active.
            if (data == null || !data.isTransformed()) continue;

            // 判断光束类型；本地玩家使用当前绑定的光束类型
            Minecraft minecraft = Minecraft.getInstance();
            // The local player's type comes from the currently bound beam, and other players'
            // types come from the per-player lookup. renderPalladiumStyleBeam repeats this same
            // split when it picks a renderer.
            boolean isLocalPlayer = (minecraft.player != null && player.getId() == minecraft.player.getId());
            UltramanAbilityManager.BeamType beamType = isLocalPlayer
                    ? UltramanAbilityManager.getCurrentBeamType()
                    : UltramanAbilityManager.getBeamTypeForPlayer(player);

            boolean isEmerium = beamType == UltramanAbilityManager.BeamType.EMERIUM;
            boolean isPunchLaser = beamType == UltramanAbilityManager.BeamType.PUNCH_LASER;
            boolean isEnergyCharge = beamType == UltramanAbilityManager.BeamType.ENERGY_CHARGE;
            boolean isDeracium = beamType == UltramanAbilityManager.BeamType.DERACIUM;
            boolean isMetalium = beamType == UltramanAbilityManager.BeamType.METALIUM;
            boolean isStrium = beamType == UltramanAbilityManager.BeamType.STRIUM;
            boolean isMaxiumCannon = beamType == UltramanAbilityManager.BeamType.MAXIUM_CANNON;
            boolean isCosmoMiracle = beamType == UltramanAbilityManager.BeamType.COSMO_MIRACLE;
            boolean isPhotonEdge = beamType == UltramanAbilityManager.BeamType.PHOTON_EDGE;
            boolean isPhotonStream = beamType == UltramanAbilityManager.BeamType.PHOTON_STREAM;

            // 插值计算玩家眼睛位置
            float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
            // Blending the previous-tick position (xo, yo, zo) with the current one by partialTick
            // moves the origin smoothly between ticks. For example, partialTick 0.5 with yo 64 and
            // getY 65 gives 64.5 before eye height is added.
            double lerpX = Mth.lerp(partialTick, player.xo, player.getX());
            double lerpY = Mth.lerp(partialTick, player.yo, player.getY());
            double lerpZ = Mth.lerp(partialTick, player.zo, player.getZ());
            Vec3 eye = new Vec3(lerpX, lerpY + player.getEyeHeight(), lerpZ);
            Vec3 look = player.getLookAngle().normalize();
            double yawRad = Math.toRadians(player.getYRot());
            // A horizontal unit vector built from yaw alone, so pitch does not change it. It is
            // the sideways axis for spawn offsets and the fan spread below.
            Vec3 right = new Vec3(Math.cos(yawRad), 0, Math.sin(yawRad)).normalize();
            Vec3 up = new Vec3(0, 1, 0);
            // The data was already checked as transformed above, so this reduces to not full scale
            // and selects the small-form sizes used throughout.
            boolean isSmall = data.isTransformed() && !data.isFullScale();

            // Every branch ends with continue, so exactly one drawing path runs per player. Head
            // beams differ only in headOffsetUp: 0.15 by default, -0.4 for photon edge and
            // crusher, 0.25 for punch laser. Photon stream uses the multi-beam head fan at -0.65.
            if (isEmerium) {
                renderEmeriumBeam(ps, buffers, player, eye, look, isSmall, event);
                continue;
            }
            if (isPhotonEdge) {
                renderEmeriumBeam(ps, buffers, player, eye, look, isSmall, event, -0.4);
                continue;
            }
            boolean isPhotonCrusher = beamType == UltramanAbilityManager.BeamType.PHOTON_CRUSHER;
            if (isPhotonCrusher) {
                renderEmeriumBeam(ps, buffers, player, eye, look, isSmall, event, -0.4);
                continue;
            }
            if (isPhotonStream) {
                renderMultiBeamFromHead(ps, buffers, player, eye, look, isSmall, event, -0.65);
                continue;
            }
            if (isPunchLaser) {
                renderEmeriumBeam(ps, buffers, player, eye, look, isSmall, event, 0.25);
                continue;
            }
            if (isEnergyCharge) {
                renderSingleBeamFromHands(ps, buffers, player, eye, look, right, up, isSmall, event, beamType);
                continue;
            }
            if (isDeracium) {
                renderSingleBeamFromHands(ps, buffers, player, eye, look, right, up, isSmall, event, beamType);
                continue;
            }
            if (isMetalium) {
                renderMultiBeamFromHands(ps, buffers, player, eye, look, right, up, isSmall, event, beamType, false);
                continue;
            }
            if (isStrium) {
                renderMultiBeamFromHands(ps, buffers, player, eye, look, right, up, isSmall, event, beamType, true);
                continue;
            }
            if (isMaxiumCannon) {
                renderMultiBeamFromHands(ps, buffers, player, eye, look, right, up, isSmall, event, beamType, true);
                continue;
            }
            if (isCosmoMiracle) {
                renderCosmoMiracleBeam(ps, buffers, player, eye, look, right, up, isSmall, event, beamType);
                continue;
            }

            // 默认：多根闪电光束
            double spawnRight = DebugConfig.BEAM_SPAWN_RIGHT;
            double spawnUp = DebugConfig.BEAM_SPAWN_UP;
            double spawnForward = DebugConfig.BEAM_SPAWN_FORWARD;
            // Width is floored at 0.05 before scaling. With BEAM_SCALE 1, 0.03 is raised to 0.05,
            // which gives 0.0045 in small form and 0.025 in full form.
            float scaleWidth = Math.max(0.05f, DebugConfig.BEAM_SCALE * 0.03f);
            boolean isCosmoMiracleBeam = beamType == UltramanAbilityManager.BeamType.COSMO_MIRACLE;
            if (isSmall) {
                if (isCosmoMiracleBeam) {
                    spawnRight *= 0.02;
                    spawnRight -= 0.093;
                    spawnUp *= 0.12;
                } else {
                    spawnRight *= 0.07;
                    spawnUp *= 0.08;
                }
                spawnForward = 0.15;
                scaleWidth *= 0.09f;
            } else {
                scaleWidth *= 0.5f;
                if (isCosmoMiracleBeam) {
                    spawnRight += 3.8;
                    spawnRight -= 6.4;
                } else {
                    spawnRight += 3.8;
                }
                spawnUp += 2.5;
            }

            // Origin = eye + right·spawnRight + worldUp·spawnUp + look·(0.2 + spawnForward). The
            // extra 0.2 always pushes the start ahead of the eye along the view.
            Vec3 baseStart = eye.add(right.scale(spawnRight))
                    .add(up.scale(spawnUp))
                    .add(look.scale(0.2 + spawnForward));

            // The configured count is floored at 1, but small form forces 7 beams.
            int lightningCount = Math.max(1, DebugConfig.BREATH_LIGHTNING_COUNT);
            if (isSmall) {
                lightningCount = 7;
            }
            float spreadY = DebugConfig.BREATH_SPREAD_Y;
            float randomStrength = DebugConfig.BREATH_RANDOM_STRENGTH;
            float yOffsetScale = 1.0f;
            if (isSmall) {
                spreadY *= 0.5f;
            }
            // Seeding with tickCount / 6 gives the same jitter for six consecutive ticks, so the
            // fan does not reshuffle every frame. Ticks 120 to 125 all use seed 20.
            Random random = new Random(player.tickCount / 6);

            for (int i = 0; i < lightningCount; i++) {
                float bbHeight = player.getBbHeight();
                float spacingY = (1.0f / lightningCount) * spreadY;
                // Beams are spaced evenly and centred on zero. With 7 beams and spreadY 1,
                // spacingY ≈ 0.143, so i = 0 gives ≈ -0.429, i = 3 gives 0, and i = 6 gives ≈
                // 0.429.
                float linearY = spacingY * lightningCount / -2.0f + spacingY * i + spacingY / 2.0f;

                Vec3 stableUp;
                // The fan axis is perpendicular to both the view and the sideways axis. When the
                // view is within 0.99 of vertical, a fixed Z axis is used instead.
                if (Math.abs(look.y) < 0.99) {
                    stableUp = look.cross(right).normalize();
                } else {
                    stableUp = new Vec3(0, 0, 1);
                }

                // Jitter is at most ±spacingY/4 times randomStrength, so with strength 1
                // neighbouring beams stay in order.
                float yOffset = linearY + (random.nextFloat() - 0.5f) * (spacingY / 2.0f) * randomStrength;
                if (isSmall) {
                    float mid = (lightningCount - 1) / 2.0f;
                    float sepWorld = scaleWidth * 1.35f;
                    // sepY is a world distance divided by the height that yOffset is later
                    // multiplied by. Multiplying back by bbHeight therefore places index i at (i −
                    // mid) · scaleWidth · 1.35 world units from the centre. The 1e-6 guards
                    // against a zero height.
                    float sepY = sepWorld / (bbHeight * yOffsetScale + 1e-6f);
                    yOffset = yOffset * 0.55f + (i - mid) * sepY;
                }

                // yOffset is a fraction of the player's bounding-box height, so the fan grows with
                // the hitbox. For example, 0.429 × 1.8 ≈ 0.77 blocks.
                Vec3 localOffset = stableUp.scale(yOffset * bbHeight * yOffsetScale);
                Vec3 beamBaseStart = baseStart.add(localOffset);

                // Each fan member gets its own extended start and end from BeamExtensionState,
                // using the configured max distance and this frame's partial tick.
                BeamExtensionState.BeamPoints points = BeamExtensionState.calculateBeamPoints(player, beamBaseStart,
                        look, DebugConfig.BREATH_MAX_DISTANCE,
                        event.getPartialTick().getGameTimeDeltaPartialTick(false));
                Vec3 start = points.start();
                Vec3 end = points.end();

                // Colour variation rises with the index from 0 toward 0.3; with 7 beams the last
                // gets 6/7 × 0.3 ≈ 0.257.
                float colorVariation = (float) i / lightningCount * 0.3f;
                if (DebugConfig.BREATH_DASHED_LINES) {
                    // The dash seed differs per beam index and changes every 6 ticks. At tickCount
                    // 125 it is 20000 + i, so the dash layout holds still between those updates.
                    renderDashedBeam(ps, buffers, start, end, colorVariation, i + (player.tickCount / 6) * 1000, scaleWidth, isSmall, player);
                } else {
                    renderPalladiumStyleBeam(ps, buffers, start, end, colorVariation, scaleWidth, isSmall, player);
                }
            }

            // Giga spacium keeps the default fan and adds its scatter beams from the same
            // unextended baseStart.
            boolean isGigaSpacium = beamType == UltramanAbilityManager.BeamType.GIGA_SPACIUM;
            if (isGigaSpacium) {
                renderGigaSpaciumScatterBeams(ps, buffers, player, baseStart, look, right, scaleWidth, isSmall, event);
            }
        }

        ps.popPose();
    }

    /**
     * 从头部渲染单根光束
     */
    private static void renderEmeriumBeam(PoseStack ps, MultiBufferSource.BufferSource buffers,
                                          Player player, Vec3 eye, Vec3 look, boolean isSmall,
                                          RenderLevelStageEvent event) {
        // Passing null makes the worker fall back to a head offset of 0.15.
        renderEmeriumBeam(ps, buffers, player, eye, look, isSmall, event, null);
    }

    /**
     * 从头部渲染单根光束（支持自定义headOffsetUp）
     */
    private static void renderEmeriumBeam(PoseStack ps, MultiBufferSource.BufferSource buffers,
                                          Player player, Vec3 eye, Vec3 look, boolean isSmall,
                                          RenderLevelStageEvent event,
                                          Double customHeadOffsetUp) {
        // 获取scale属性，用于缩放光束效果
        double scale = 1.0;
        // Any failure reading the SCALE attribute leaves scale at 1.0, so the offsets and width
        // fall back to unscaled values.
        try {
            scale = player.getAttributeValue(Attributes.SCALE);
        } catch (Throwable ignored) {
        }

        // 光束从头部位置发射（稍微靠前一点）
        // headOffsetUp和headOffsetForward受scale影响，使光束起点随模型大小缩放
        double baseHeadOffsetUp = customHeadOffsetUp != null ? customHeadOffsetUp : 0.15;
        double baseHeadOffsetForward = 0.15;
        // Both offsets grow with scale. At scale 2, the default 0.15 becomes 0.3 blocks up and 0.3
        // forward.
        double headOffsetUp = baseHeadOffsetUp * scale;  // 从头部向上偏移
        double headOffsetForward = baseHeadOffsetForward * scale;  // 向前偏移

        // 基础光束宽度0.03，大身模式下随scale缩放
        float beamWidth = 0.03f;
        // Only full form scales the width. Small form keeps 0.03, which is wider than the 0.0045
        // used by the small multi-beam fans.
        if (!isSmall) {
            // 大身模式：随scale缩放
            beamWidth = 0.03f * (float) scale;
        } else {
            // 小身模式：保持基础宽度
            beamWidth = 0.03f;
        }

        // The up offset is along world Y rather than relative to the view, so the start stays
        // above the eye even when looking up or down.
        Vec3 emeriumStart = eye.add(0, headOffsetUp, 0)
                .add(look.scale(headOffsetForward));

        // 光束方向就是视线方向

        if (player == Minecraft.getInstance().player && player.tickCount % 20 == 0) {
        }

        // 计算延长后的光束点
        BeamExtensionState.BeamPoints points = BeamExtensionState.calculateBeamPoints(player, emeriumStart, look,
                DebugConfig.BREATH_MAX_DISTANCE, event.getPartialTick().getGameTimeDeltaPartialTick(false));
        Vec3 start = points.start();
        Vec3 end = points.end();

        // 渲染单根光束，colorVariation=0
        renderPalladiumStyleBeam(ps, buffers, start, end, 0f, beamWidth, isSmall, player);
    }

    /**
     * Same fan layout as the default path, but the origin sits on the head like the single head
     * beam, offset up by headOffsetUpBase · scale and forward by 0.15 · scale. Unlike the default
     * path, bbHeight is not multiplied by a yOffsetScale.
     */
    private static void renderMultiBeamFromHead(PoseStack ps, MultiBufferSource.BufferSource buffers,
                                                Player player, Vec3 eye, Vec3 look, boolean isSmall,
                                                RenderLevelStageEvent event,
                                                double headOffsetUpBase) {
        double scale = 1.0;
        try {
            scale = player.getAttributeValue(Attributes.SCALE);
        } catch (Throwable ignored) {
        }
        double headOffsetUp = headOffsetUpBase * scale;
        double headOffsetForward = 0.15 * scale;

        Vec3 baseStart = eye.add(0, headOffsetUp, 0).add(look.scale(headOffsetForward));

        float scaleWidth = Math.max(0.05f, DebugConfig.BEAM_SCALE * 0.03f);
        // Small form forces 7 beams, as on the default path.
        int lightningCount = isSmall ? 7 : Math.max(1, DebugConfig.BREATH_LIGHTNING_COUNT);
        float spreadY = DebugConfig.BREATH_SPREAD_Y;
        float randomStrength = DebugConfig.BREATH_RANDOM_STRENGTH;

        if (isSmall) {
            scaleWidth *= 0.09f;
            spreadY *= 0.5f;
        } else {
            scaleWidth *= 0.5f;
        }

        // The sideways axis is rebuilt from yaw here because this helper is not given it.
        double yawRad = Math.toRadians(player.getYRot());
        Vec3 right = new Vec3(Math.cos(yawRad), 0, Math.sin(yawRad)).normalize();
        Random random = new Random(player.tickCount / 6);

        for (int i = 0; i < lightningCount; i++) {
            float bbHeight = player.getBbHeight();
            float spacingY = (1.0f / lightningCount) * spreadY;
            float linearY = spacingY * lightningCount / -2.0f + spacingY * i + spacingY / 2.0f;

            Vec3 stableUp;
            if (Math.abs(look.y) < 0.99) {
                stableUp = look.cross(right).normalize();
            } else {
                stableUp = new Vec3(0, 0, 1);
            }

            float yOffset = linearY + (random.nextFloat() - 0.5f) * (spacingY / 2.0f) * randomStrength;
            if (isSmall) {
                float mid = (lightningCount - 1) / 2.0f;
                float sepWorld = scaleWidth * 1.35f;
                float sepY = sepWorld / (bbHeight + 1e-6f);
                yOffset = yOffset * 0.55f + (i - mid) * sepY;
            }

            Vec3 localOffset = stableUp.scale(yOffset * bbHeight);
            Vec3 beamBaseStart = baseStart.add(localOffset);
            BeamExtensionState.BeamPoints points = BeamExtensionState.calculateBeamPoints(player, beamBaseStart, look,
                    DebugConfig.BREATH_MAX_DISTANCE, event.getPartialTick().getGameTimeDeltaPartialTick(false));
            Vec3 start = points.start();
            Vec3 end = points.end();

            float colorVariation = (float) i / lightningCount * 0.3f;
            if (DebugConfig.BREATH_DASHED_LINES) {
                renderDashedBeam(ps, buffers, start, end, colorVariation, i + (player.tickCount / 6) * 1000, scaleWidth, isSmall, player);
            } else {
                renderPalladiumStyleBeam(ps, buffers, start, end, colorVariation, scaleWidth, isSmall, player);
            }
        }
        // The lightning batch is flushed once more after all fan members are submitted.
        buffers.endBatch(RenderType.lightning());
    }

    /**
     * Walks from start to end laying down dashes of random length separated by random gaps. Each
     * dash is drawn as a full beam segment with the same colour and width. The same seed
     * reproduces the same layout each frame.
     */
    private static void renderDashedBeam(PoseStack ps, MultiBufferSource.BufferSource buffers, Vec3 start, Vec3 end,
                                         float colorVariation, int seed, float width, boolean smallForm, Player player) {
        Random segRandom = new Random(seed);
        Vec3 direction = end.subtract(start);
        double totalLength = direction.length();
        Vec3 unitDir = direction.normalize();

        double currentPos = 0;
        boolean first = true;
        while (currentPos < totalLength) {
            float baseSegLength = DebugConfig.BREATH_SEGMENT_LENGTH;
            if (smallForm) baseSegLength *= 0.35f;
            // The floor of 1.0 applies after the small-form scaling. A configured length of 2
            // becomes 0.7 in small form and is raised back to 1.0.
            baseSegLength = Math.max(1.0f, baseSegLength);

            float variation = DebugConfig.BREATH_LENGTH_VARIATION;
            // With variation 0.5, a base of 2 ranges from 1.5 to 2.5. Results below 0.25 (small)
            // or 0.5 (full) are raised to those floors.
            float randomSegLength = baseSegLength * (1.0f + (segRandom.nextFloat() - 0.5f) * variation);
            randomSegLength = Math.max(smallForm ? 0.25f : 0.5f, randomSegLength);

            float baseGapLength = DebugConfig.BREATH_GAP_LENGTH;
            if (smallForm) baseGapLength *= 0.5f;
            // The gap is halved in small form and then floored at 0.5.
            baseGapLength = Math.max(0.5f, baseGapLength);

            float randomGapLength = baseGapLength * (1.0f + (segRandom.nextFloat() - 0.5f) * DebugConfig.BREATH_GAP_VARIATION);
            randomGapLength = Math.max(smallForm ? 0.1f : 0.2f, randomGapLength);

            // Only the first dash in small form is halved, so the beam starts with a short stub
            // near the player.
            if (smallForm && first) {
                randomSegLength *= 0.5f;
                first = false;
            }

            double segmentStart = currentPos;
            // The last dash is cut at the beam's length, so nothing is drawn past the end.
            double segmentEnd = Math.min(currentPos + randomSegLength, totalLength);
            if (segmentEnd > segmentStart) {
                Vec3 segStart = start.add(unitDir.scale(segmentStart));
                Vec3 segEnd = start.add(unitDir.scale(segmentEnd));
                renderPalladiumStyleBeam(ps, buffers, segStart, segEnd, colorVariation, width, smallForm, player);
            }
            // Each step advances by at least 0.125 + 0.1, since dash and gap lengths have positive
            // floors, so the loop always ends. A zero-length beam draws nothing.
            currentPos += randomSegLength + randomGapLength;
        }
    }

    /**
     * 渲染一根光束段，渲染委托给当前光束类型对应的 IBeamRenderer
     */
    private static void renderPalladiumStyleBeam(PoseStack ps, MultiBufferSource.BufferSource buffers,
                                                  Vec3 start, Vec3 end, float colorVariation,
                                                  float width, boolean smallForm, Player player) {
        // 使用 BeamRendererRegistry 获取光束类型对应的渲染器
        Minecraft mc = Minecraft.getInstance();
        // The beam type is resolved again for every segment, so dashes and fan members use the
        // same renderer as the player's current type.
        boolean isLocalPlayer = mc.player != null && player.getId() == mc.player.getId();
        UltramanAbilityManager.BeamType beamType = isLocalPlayer
                ? UltramanAbilityManager.getCurrentBeamType()
                : UltramanAbilityManager.getBeamTypeForPlayer(player);
        IBeamRenderer renderer = BeamRendererRegistry.getRenderer(beamType);
        renderer.renderBeam(ps, buffers, start, end, colorVariation, width, smallForm, player);

        // 确保本次光束已绘制
        buffers.endBatch(RenderType.lightning());
    }

    /**
     * 从双手渲染单根光束（能源弹/戴拉西姆）
     */
    private static void renderSingleBeamFromHands(PoseStack ps, MultiBufferSource.BufferSource buffers,
                                                   Player player, Vec3 eye, Vec3 look, Vec3 right, Vec3 up,
                                                   boolean isSmall, RenderLevelStageEvent event,
                                                   UltramanAbilityManager.BeamType beamType) {
        // Places one thick beam using the same spawn-offset rules as the default fan, with no
        // spread or dashing.
        double spawnRight = DebugConfig.BEAM_SPAWN_RIGHT;
        double spawnUp = DebugConfig.BEAM_SPAWN_UP;
        double spawnForward = DebugConfig.BEAM_SPAWN_FORWARD;

        float scaleWidth = Math.max(0.05f, DebugConfig.BEAM_SCALE * 0.03f);
        if (isSmall) {
            spawnRight *= 0.07;
            spawnUp *= 0.08;
            spawnForward = 0.15;
            scaleWidth *= 0.09f;
        } else {
            scaleWidth *= 0.5f;
            spawnRight += 3.8;
            spawnUp += 2.5;
        }

        boolean isEnergyCharge = beamType == UltramanAbilityManager.BeamType.ENERGY_CHARGE;
        boolean isDeracium = beamType == UltramanAbilityManager.BeamType.DERACIUM;

        // Widths are multiplied per type. With BEAM_SCALE 1 in full form, the base 0.025 becomes
        // 0.05 for energy charge and 0.125 for deracium.
        if (isEnergyCharge) {
            scaleWidth *= isSmall ? 3.0f : 2.0f;
        } else if (isDeracium) {
            scaleWidth *= isSmall ? 7.0f : 5.0f;
        }

        Vec3 baseStart = eye.add(right.scale(spawnRight))
                .add(up.scale(spawnUp))
                .add(look.scale(0.2 + spawnForward));

        BeamExtensionState.BeamPoints points = BeamExtensionState.calculateBeamPoints(player, baseStart, look,
                DebugConfig.BREATH_MAX_DISTANCE, event.getPartialTick().getGameTimeDeltaPartialTick(false));
        Vec3 start = points.start();
        Vec3 end = points.end();

        renderPalladiumStyleBeam(ps, buffers, start, end, 0.0f, scaleWidth, isSmall, player);
    }

    /**
     * 渲染银河奇迹的多根光束
     */
    private static void renderCosmoMiracleBeam(PoseStack ps, MultiBufferSource.BufferSource buffers,
                                                Player player, Vec3 eye, Vec3 look, Vec3 right, Vec3 up,
                                                boolean isSmall, RenderLevelStageEvent event,
                                                UltramanAbilityManager.BeamType beamType) {
        // A fan like the default one, but with its own origin: small form scales right by 0.02 and
        // up by 0.12, and full form adds 5.0 right and 2.0 up. The count is not forced to 7 in
        // small form.
        double spawnRight = DebugConfig.BEAM_SPAWN_RIGHT;
        double spawnUp = DebugConfig.BEAM_SPAWN_UP;
        double spawnForward = DebugConfig.BEAM_SPAWN_FORWARD;

        float scaleWidth = Math.max(0.05f, DebugConfig.BEAM_SCALE * 0.03f);
        if (isSmall) {
            spawnRight *= 0.02;
            spawnRight -= 0.0;
            spawnUp *= 0.12;
            spawnForward = 0.15;
            scaleWidth *= 0.09f;
        } else {
            scaleWidth *= 0.5f;
            spawnRight += 5.0;
            spawnRight -= 0.0;
            spawnUp += 2.0;
        }

        Vec3 baseStart = eye.add(right.scale(spawnRight))
                .add(up.scale(spawnUp))
                .add(look.scale(0.2 + spawnForward));

        int lightningCount = Math.max(1, DebugConfig.BREATH_LIGHTNING_COUNT);
        float spreadY = DebugConfig.BREATH_SPREAD_Y;
        if (isSmall) {
            spreadY *= 0.5f;
        }
        // The seed is tied to the tick in the same way as the other fans, so the jitter holds for
        // six ticks.
        Random random = new Random(player.tickCount / 6);

        for (int i = 0; i < lightningCount; i++) {
            float bbHeight = player.getBbHeight();
            float spacingY = (1.0f / lightningCount) * spreadY;
            float linearY = spacingY * lightningCount / -2.0f + spacingY * i + spacingY / 2.0f;

            Vec3 stableUp;
            if (Math.abs(look.y) < 0.99) {
                stableUp = look.cross(right).normalize();
            } else {
                stableUp = new Vec3(0, 0, 1);
            }

            float yOffset = linearY + (random.nextFloat() - 0.5f) * (spacingY / 2.0f) * DebugConfig.BREATH_RANDOM_STRENGTH;
            if (isSmall) {
                float mid = (lightningCount - 1) / 2.0f;
                float sepWorld = scaleWidth * 1.35f;
                float sepY = sepWorld / (bbHeight + 1e-6f);
                yOffset = yOffset * 0.55f + (i - mid) * sepY;
            }

            Vec3 localOffset = stableUp.scale(yOffset * bbHeight);
            Vec3 beamBaseStart = baseStart.add(localOffset);

            BeamExtensionState.BeamPoints points = BeamExtensionState.calculateBeamPoints(player, beamBaseStart, look,
                    DebugConfig.BREATH_MAX_DISTANCE, event.getPartialTick().getGameTimeDeltaPartialTick(false));
            Vec3 start = points.start();
            Vec3 end = points.end();

            float colorVariation = (float) i / lightningCount * 0.3f;
            if (DebugConfig.BREATH_DASHED_LINES) {
                renderDashedBeam(ps, buffers, start, end, colorVariation, i + (player.tickCount / 6) * 1000, scaleWidth, isSmall, player);
            } else {
                // 使用该光束类型对应的渲染器
                IBeamRenderer renderer = BeamRendererRegistry.getRenderer(beamType);
                // Solid beams call the renderer directly instead of going through
                // renderPalladiumStyleBeam, so there is no flush per beam; the single flush after
                // the loop draws them.
                renderer.renderBeam(ps, buffers, start, end, colorVariation, scaleWidth, isSmall, player);
            }
        }
        buffers.endBatch(RenderType.lightning());
    }

    /**
     * 从双手渲染多根光束（麦塔利姆/斯特利姆/马克西姆加农）
     */
    private static void renderMultiBeamFromHands(PoseStack ps, MultiBufferSource.BufferSource buffers,
                                                  Player player, Vec3 eye, Vec3 look, Vec3 right, Vec3 up,
                                                  boolean isSmall, RenderLevelStageEvent event,
                                                  UltramanAbilityManager.BeamType beamType,
                                                  boolean mirrored) {
        // Always draws a fan of 7 beams from a hand position. The mirrored flag moves the origin
        // to the opposite side.
        double spawnRight = DebugConfig.BEAM_SPAWN_RIGHT;
        double spawnUp = DebugConfig.BEAM_SPAWN_UP;
        double spawnForward = DebugConfig.BEAM_SPAWN_FORWARD;

        float scaleWidth = Math.max(0.05f, DebugConfig.BEAM_SCALE * 0.03f);
        if (isSmall) {
            spawnRight *= 0.07;
            spawnUp *= 0.08;
            spawnForward = 0.15;
            scaleWidth *= 0.09f;
        } else {
            scaleWidth *= 0.5f;
            spawnRight += 3.8;
            spawnUp += 2.5;
        }

        if (mirrored) {
            // Negation happens after the form adjustments. A BEAM_SPAWN_RIGHT of 0.5 in full form
            // becomes 4.3 and, mirrored, -4.3.
            spawnRight = -spawnRight;
        }

        Vec3 baseStart = eye.add(right.scale(spawnRight))
                .add(up.scale(spawnUp))
                .add(look.scale(0.2 + spawnForward));

        // The count is fixed at 7 and ignores the configured lightning count.
        int lightningCount = 7;
        float spreadY = DebugConfig.BREATH_SPREAD_Y;
        if (isSmall) {
            spreadY *= 0.5f;
        }
        Random random = new Random(player.tickCount / 6);

        for (int i = 0; i < lightningCount; i++) {
            float bbHeight = player.getBbHeight();
            float spacingY = (1.0f / lightningCount) * spreadY;
            float linearY = spacingY * lightningCount / -2.0f + spacingY * i + spacingY / 2.0f;

            Vec3 stableUp;
            if (Math.abs(look.y) < 0.99) {
                stableUp = look.cross(right).normalize();
            } else {
                stableUp = new Vec3(0, 0, 1);
            }

            float yOffset = linearY + (random.nextFloat() - 0.5f) * (spacingY / 2.0f) * DebugConfig.BREATH_RANDOM_STRENGTH;
            if (isSmall) {
                float mid = (lightningCount - 1) / 2.0f;
                float sepWorld = scaleWidth * 1.35f;
                float sepY = sepWorld / (bbHeight + 1e-6f);
                yOffset = yOffset * 0.55f + (i - mid) * sepY;
            }

            Vec3 localOffset = stableUp.scale(yOffset * bbHeight);
            Vec3 beamBaseStart = baseStart.add(localOffset);

            BeamExtensionState.BeamPoints points = BeamExtensionState.calculateBeamPoints(player, beamBaseStart, look,
                    DebugConfig.BREATH_MAX_DISTANCE, event.getPartialTick().getGameTimeDeltaPartialTick(false));
            Vec3 start = points.start();
            Vec3 end = points.end();

            float colorVariation = (float) i / lightningCount * 0.3f;
            if (DebugConfig.BREATH_DASHED_LINES) {
                renderDashedBeam(ps, buffers, start, end, colorVariation, i + (player.tickCount / 6) * 1000, scaleWidth, isSmall, player);
            } else {
                IBeamRenderer renderer = BeamRendererRegistry.getRenderer(beamType);
                renderer.renderBeam(ps, buffers, start, end, colorVariation, scaleWidth, isSmall, player);
            }
        }
        // This flush is the only one for solid beams drawn by this helper.
        buffers.endBatch(RenderType.lightning());
    }

    /**
     * 散射光束特效：从主光束起点沿上下方向各散射10根虚线光束
     */
    private static void renderGigaSpaciumScatterBeams(PoseStack ps, MultiBufferSource.BufferSource buffers,
                                                      Player player, Vec3 baseStart, Vec3 look, Vec3 right,
                                                      float width, boolean isSmall,
                                                      RenderLevelStageEvent event) {
        // 散射角度（度），绕横轴旋转
        float[] angles = {
            -10, -9, -8, -7, -6, -5, -4, -3, -2, -1,
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10
        };

        // 散射光束的最大长度
        float scatterMaxLength = (float) DebugConfig.BREATH_MAX_DISTANCE;

        // 计算用于旋转的横轴
        Vec3 up = new Vec3(0, 1, 0);
        // The rotation axis is look × worldUp, which is horizontal and perpendicular to the view.
        // Near-vertical views fall back to the X axis, because the cross product shrinks toward
        // zero there.
        Vec3 rightAxis;
        if (Math.abs(look.y) > 0.99) {
            // 视线接近竖直时，使用x轴作为稳定的横轴
            rightAxis = new Vec3(1, 0, 0);
        } else {
            // 一般情况：视线方向与上方向的叉积
            rightAxis = look.cross(up).normalize();
        }

        // 当前帧的光束长度倍数
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // The scatter length follows the same extension progress as the main beams, through
        // BeamExtensionState's multiplier.
        float lengthMultiplier = BeamExtensionState.getLengthMultiplier(player, partialTick);

        // Seeding with tickCount · 31 gives new length jitter every tick, unlike the 6-tick seed
        // of the fans.
        Random random = new Random(player.tickCount * 31L);

        int scatterIndex = 0;
        for (float pitch : angles) {
            // 每根光束的长度随机变化（0.8-1.1倍）
            float randomMult = 0.8f + random.nextFloat() * 0.3f;
            // For example, max distance 30, multiplier 0.5 and randomMult 1.0 give 15 blocks.
            // randomMult lies in [0.8, 1.1).
            float actualLength = scatterMaxLength * lengthMultiplier * randomMult;

            // 太短的光束不渲染
            if (actualLength < 0.5f) continue;

            // 计算光束方向（绕横轴旋转pitch角度）
            Vec3 scatterDir = rotateAroundAxis(look, rightAxis, pitch);

            // 计算光束终点
            Vec3 scatterEnd = baseStart.add(scatterDir.scale(actualLength));

            // 每根光束使用略有不同的颜色变化
            float colorVariation = 0.1f + (scatterIndex * 0.03f);

            // 渲染这根散射光束（虚线光束）
            renderDashedBeam(ps, buffers, baseStart, scatterEnd, colorVariation,
                    scatterIndex + (player.tickCount / 4) * 1000, width, isSmall, player);

            // Counts only drawn beams, because the continue above skips this increment.
            scatterIndex++;
        }
    }

    /**
     * 将向量绕任意轴旋转指定角度（度）
     */
    private static Vec3 rotateAroundAxis(Vec3 vec, Vec3 axis, float angleDegrees) {
        // Rodrigues' rotation assumes a unit axis, which holds here because callers pass a
        // normalized or fixed unit axis. Rotating (0,0,1) by 90° about (1,0,0) gives term1 0,
        // term2 (0,-1,0), term3 0, so the result is (0,-1,0).
        double rad = Math.toRadians(angleDegrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);

        // 罗德里格旋转公式: rotated = vec*cos(θ) + (axis × vec)*sin(θ) + axis*(axis·vec)*(1-cos(θ))
        Vec3 term1 = vec.scale(cos);
        Vec3 term2 = axis.cross(vec).scale(sin);
        // This term restores the part of vec along the axis. It is zero when vec is perpendicular
        // to the axis, as it is for look and the scatter axis.
        Vec3 term3 = axis.scale(axis.dot(vec) * (1 - cos));

        return term1.add(term2).add(term3);
    }

}
