/*
 * Keeps a server player's transformation state, meaning attributes, body scale, hunger, equipment
 * and what clients see, in step with the transformed flag in UltramanEnergyData. Each tick,
 * onPlayerTick fires timed equipment restores and delayed state syncs, advances animation and
 * scale timers, and forces detransform or stone mode when energy runs out. It then calls
 * onTransformBegin or onTransformEnd whenever the flag and the HEALTH_MOD marker disagree. The
 * login, dimension-change, clone, respawn and death handlers repair the stored data, call
 * reconcileAttributes and resend state to clients. Per-player bookkeeping lives in static
 * concurrent maps keyed by UUID, which these paths fill and clear.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.common.config.UltramanStats;
import com.melrovan.ultraman.common.scale.SmoothScaleData;
import com.melrovan.ultraman.entity.projectile.EyeSluggerProjectile;
import com.melrovan.ultraman.network.BeamStateMessage;
import com.melrovan.ultraman.network.BeamStateSyncMessage;
import com.melrovan.ultraman.network.DeathAnimationMessage;
import com.melrovan.ultraman.network.DetransformGlowMessage;
import com.melrovan.ultraman.network.EnergySyncMessage;
import com.melrovan.ultraman.network.FlightAnimationMessage;
import com.melrovan.ultraman.network.FlightAnimationSyncMessage;
import com.melrovan.ultraman.network.FlightPoseMessage;
import com.melrovan.ultraman.network.FlightPoseSyncMessage;
import com.melrovan.ultraman.network.GaiaTransformMessage;
import com.melrovan.ultraman.network.GlitterEnergySyncMessage;
import com.melrovan.ultraman.network.GlitterModeSyncMessage;
import com.melrovan.ultraman.network.SoundSyncMessage;
import com.melrovan.ultraman.network.StoneModeMessage;
import com.melrovan.ultraman.network.SuperTaroSyncMessage;
import com.melrovan.ultraman.network.TransformPoseAnimationSyncMessage;
import com.melrovan.ultraman.network.TransformScaleGlowSyncMessage;
import com.melrovan.ultraman.network.TransformStateSyncMessage;
import com.melrovan.ultraman.network.UnlockedAbilitiesSyncMessage;
import com.melrovan.ultraman.network.UnlockedFormsSyncMessage;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.UltramanAttributes;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.registry.attachments.UltramanEquipmentData;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 奥特曼变身玩家属性与数据同步处理器。
 *
 * <p>管理变身时血量、交互距离、跳跃、速度等属性修饰符的应用与移除，
 * 将变身状态同步给客户端，并处理死亡、重生、维度切换、登录等场景下的状态恢复。</p>
 *
 * <h3>核心流程：</h3>
 * <ul>
 *   <li>{@link #onPlayerTick(PlayerTickEvent.Post)} 每 tick：延迟装备还原、延迟状态同步、过渡动画、
 *       体型平滑、能量耗尽处理、饥饿锁定、治疗窗口</li>
 *   <li>{@link #onTransformBegin(ServerPlayer)} / {@link #onTransformEnd(ServerPlayer)} 变身/解除生命周期</li>
 *   <li>{@link #applyServerAttributes(ServerPlayer)} 应用变身属性（最大生命值、台阶高度、水中效率、攻速）</li>
 *   <li>{@link #setAgulSvSpectatorMode(ServerPlayer)} 将指定玩家设为旁观者模式</li>
 * </ul>
 *
 * <h3>注意：</h3>
 * <ul>
 *   <li>{@link #applySmoothScale(ServerPlayer, UltramanEnergyData)} 平滑体型过渡</li>
 *   <li>{@link #reconcileAttributes(ServerPlayer)} 属性与变身态不一致时补齐/移除</li>
 *   <li>{@link #onTransformBegin(ServerPlayer)} 变身时拍摄装备快照并清空装备（白名单物品例外）</li>
 *   <li>{@link #scheduleEquipmentRestore(ServerPlayer, long)} 解除后延迟还原装备</li>
 * </ul>
 *
 * <h3>用途：</h3>
 * <ul>
 *   <li>统一处理多种变身形态的属性加成</li>
 *   <li>变身/解除/死亡/重生/维度切换等事件的完整状态管理</li>
 *   <li>装备快照/白名单逻辑（见 {@link #onTransformBegin(ServerPlayer)}）</li>
 * </ul>
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class UltramanTransformHandler {
    
    // 血量属性修饰符
    private static final ResourceLocation HEALTH_MOD = UltramanMod.prefix("ultraman_health");
    // 方块交互距离属性修饰符
    private static final ResourceLocation BLOCK_REACH_MOD = UltramanMod.prefix("ultraman_block_reach");
    // 实体交互距离属性修饰符
    private static final ResourceLocation ENTITY_REACH_MOD = UltramanMod.prefix("ultraman_entity_reach");
    // 移动速度属性修饰符
    private static final ResourceLocation SPEED_MOD = UltramanMod.prefix("ultraman_speed");
    // 台阶高度属性修饰符
    private static final ResourceLocation STEP_MOD = UltramanMod.prefix("ultraman_step_height");
    // 水下移动效率属性修饰符
    private static final ResourceLocation WATER_EFF_MOD = UltramanMod.prefix("ultraman_water_efficiency");
    // 特殊地形移动速度属性修饰符
    private static final ResourceLocation TERRAIN_SPEED_MOD = UltramanMod.prefix("ultraman_terrain_speed");
    // 跳跃助推属性修饰符
    private static final ResourceLocation JUMP_MOD = UltramanMod.prefix("ultraman_jump_boost");

    /**
     * Modifier id for attack speed. applyServerAttributes sets it to the type's attack speed minus
     * 4.0, and removeServerAttributes drops it.
     */
    private static final ResourceLocation ATTACK_SPEED_MOD = UltramanMod.prefix("ultraman_attack_speed");
    // 水中移动效率提升值
    private static final double WATER_EFFICIENCY = 1.0;
    
    // 治疗效果窗口管理 - 记录变身后持续生效的治疗计时
    private static final Map<UUID, Integer> healWindow = new ConcurrentHashMap<>();

    /**
     * The scale value at which applySmoothScale last refreshed the player's dimensions. A missing
     * entry forces a refresh on the next apply, and removeServerAttributes deletes the entry for
     * exactly that reason.
     */
    private static final Map<UUID, Float> lastAppliedScale = new ConcurrentHashMap<>();

    // 装备还原延迟管理 - 记录需要延迟还原装备的玩家和延迟结束时间
    private static final Map<UUID, Long> pendingEquipmentRestore = new ConcurrentHashMap<>();

    // 阿古茹 SV 旁观者模式原始游戏模式存储
    private static final Map<UUID, net.minecraft.world.level.GameType> agulSvOriginalGameMode = new ConcurrentHashMap<>();


    // 盖亚/阿古茹跳过变身序列标志（UUID -> skip）

    private static final Map<UUID, Boolean> skipGaiaSequenceMap = new ConcurrentHashMap<>();

    /**
     * A true value stores the flag; false deletes the entry instead of storing false, so the map
     * only holds players who asked to skip. onTransformBegin reads and removes the entry, so each
     * flag covers one transformation.
     */
    public static void setSkipGaiaSequence(UUID playerId, boolean skip) {
        if (skip) {
            skipGaiaSequenceMap.put(playerId, true);
        } else {
            skipGaiaSequenceMap.remove(playerId);
        }
    }

    // 状态同步延迟管理 - 记录玩家登录后需要延迟同步状态的计时数
    private static final Map<UUID, Integer> pendingStateSyncTicks = new ConcurrentHashMap<>();
    // 状态同步次数跟踪 - 记录已完成首次延迟同步的玩家
    private static final Set<UUID> COMPLETED_FIRST_SYNC = ConcurrentHashMap.newKeySet();
    // 延迟同步的 tick 数量(1秒=20ticks)
    private static final int SYNC_DELAY_TICKS = 20; // 1秒后同步状态

    /**
     * 将平滑过渡缩放应用到玩家的 SCALE 属性
     * 始终运行，不依赖变身状态
     */
    private static void applySmoothScale(ServerPlayer player, UltramanEnergyData data) {
        // Runs every server tick from onPlayerTick right after tickSmoothScale, so it only mirrors
        // the interpolated value into the SCALE attribute; the interpolation itself lives in
        // SmoothScaleData.
        SmoothScaleData smoothScale = data.getSmoothScale();

        // 当前缩放值
        float currentScale = smoothScale.getCurrentScale();

        // 未变身时回到默认缩放(1.0)
        if (!data.isTransformed()) {
            // While untransformed, a target still more than 0.01 away from 1.0 with no animation
            // running is re-aimed at 1.0 after a 20-tick delay. For example, a leftover target of
            // 6.0 is reset. A shrink already in progress is left alone so it is not restarted.
            float targetScale = smoothScale.getTargetScale();
            if (Math.abs(targetScale - 1.0f) > 0.01f && !smoothScale.isAnimating()) {
                smoothScale.setTargetScale(1.0f);
                smoothScale.setScaleTickDelay(20);
                smoothScale.setEasingType(SmoothScaleData.EasingType.LINEAR);
            }
            // Re-read after any re-targeting so the attribute below uses whatever SmoothScaleData
            // now reports as current.
            currentScale = smoothScale.getCurrentScale();
        }

        // 转换为 SCALE 属性修饰符
        // 公式: 修饰符值 = 目标缩放 - 1.0
        var scaleAttr = player.getAttribute(Attributes.SCALE);
        // The modifier is removed and re-added every tick, so at most one copy exists. Its
        // ADD_VALUE amount is current minus 1.0: a current scale of 3.5 gives +2.5 on the base of
        // 1.0.
        if (scaleAttr != null) {
            // 移除旧的修饰符
            scaleAttr.removeModifier(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "ultraman_scale"));

            // 计算需要的缩放修饰符值
            double scaleModifier = currentScale - 1.0;
            // Differences of 0.001 or less add nothing, so a human-sized player carries no scale
            // modifier at all.
            if (Math.abs(scaleModifier) > 0.001) {
                scaleAttr.addTransientModifier(new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("ultraman_mod", "ultraman_scale"),
                    scaleModifier,
                    AttributeModifier.Operation.ADD_VALUE
                ));
            }

            // 只有当缩放实际改变或动画进行中时才刷新尺寸
            Float lastScale = lastAppliedScale.get(player.getUUID());
            // Refresh when nothing was recorded yet or the scale moved by more than 0.01. A step
            // from 2.00 to 2.005 alone does not refresh, but any tick with an animation running
            // always does.
            boolean shouldRefresh = (lastScale == null || Math.abs(currentScale - lastScale) > 0.01f);
            if (shouldRefresh || smoothScale.isAnimating()) {
                player.refreshDimensions();
                // 记录这次应用的缩放值
                lastAppliedScale.put(player.getUUID(), currentScale);
            }
        }
    }

    /**
     * Hunger values captured when the hunger lock starts, put back by removeServerAttributes when
     * the transformation ends.
     */
    private static final class FoodSnapshot {
        final int food; final float saturation; final float exhaustion;
        FoodSnapshot(int f, float s, float e) { food=f; saturation=s; exhaustion=e; }
    }

    /**
     * computeIfAbsent in onPlayerTick means only the first transformed tick captures values; later
     * ticks keep the original snapshot even though food is forced to 20. performEquipmentRestore
     * discards an entry without applying it.
     */
    private static final Map<UUID, FoodSnapshot> savedFood = new ConcurrentHashMap<>();

    /**
     * Per-tick driver for every player. The order of the steps below matters: timers and scale are
     * updated before the energy check, and the energy check runs before the begin/end
     * reconciliation that reads the same local transformed flag.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Only the server copy of the player is processed; client-side ticks return immediately.
        if (player == null || player.level().isClientSide) return;

        // transformed is read once here. The depletion branch below sets it to false so the later
        // steps in this same tick act on the new state.
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        boolean transformed = data.isTransformed();

        // 处理延迟的装备还原
        if (player instanceof ServerPlayer sp) {
            // The restore deadline is in wall-clock milliseconds rather than ticks. The entry is
            // removed before the restore runs, so each scheduled restore fires once.
            Long targetTime = pendingEquipmentRestore.get(player.getUUID());
            if (targetTime != null && System.currentTimeMillis() >= targetTime) {
                pendingEquipmentRestore.remove(player.getUUID());
                performEquipmentRestore(sp, data);
            }

            // 延迟状态同步检查
            Integer remainingTicks = pendingStateSyncTicks.get(player.getUUID());
            // Two-stage delayed sync. Login or respawn stores 20, and each tick decrements it, so
            // the value 0 is seen 21 ticks later and the first full sync goes out. The counter is
            // then set to 40, giving a second sync 41 ticks after that, after which both markers
            // are cleared.
            if (remainingTicks != null) {
                // A sync pushes every other player's state to this player and this player's state
                // to all trackers, covering clients that were not ready at login.
                if (remainingTicks <= 0) {
                    // 延迟时间到,执行状态同步
                    sendAllTransformStatesTo(sp);  // 发送所有玩家信息给该玩家
                    broadcastTransformState(sp, data.isTransformed());  // 广播该玩家信息给所有人

                    // 第一次同步完成后,再延迟一次同步
                    if (!COMPLETED_FIRST_SYNC.contains(player.getUUID())) {
                        // Membership in COMPLETED_FIRST_SYNC is what tells the first pass apart
                        // from the second; without it the 40-tick re-arm would loop forever.
                        COMPLETED_FIRST_SYNC.add(player.getUUID());
                        // 再延迟 40ticks(2秒)后做第二次同步
                        pendingStateSyncTicks.put(player.getUUID(), 40);
                    } else {
                        // 两次同步都完成,清除所有标记
                        pendingStateSyncTicks.remove(player.getUUID());
                        COMPLETED_FIRST_SYNC.remove(player.getUUID());
                    }
                } else {
                    // 还没到时间,继续等待
                    pendingStateSyncTicks.put(player.getUUID(), remainingTicks - 1);
                }
            }
        }

        // ========== 过渡动画帧数更新 ==========
        data.tickTransformAnimation();
        
        // ========== 解除变身延迟更新 ==========
        data.tickDetransformDelay();
        
        // ========== 平滑过渡缩放更新 ==========
        // 在任何时候都应用缩放（包括缩回和变身动画）
        data.tickSmoothScale();
        // applySmoothScale must follow tickSmoothScale so the attribute gets this tick's
        // interpolated value and not last tick's.
        if (player instanceof ServerPlayer sp) {
            applySmoothScale(sp, data);
        }

        // 变身状态下移除插在身上的箭矢
        if (transformed && player instanceof ServerPlayer serverPlayer) {
            // While transformed, stuck arrows are zeroed every tick without dropping items; only
            // onTransformBegin turns them into dropped arrows.
            int arrowCount = serverPlayer.getArrowCount();
            if (arrowCount > 0) {
                serverPlayer.setArrowCount(0);
            }
        }
        
        // 盖亚变身序列的服务端 tick
        if (player instanceof ServerPlayer serverPlayer) {
            // Called for every server player each tick regardless of transformation state, so
            // GaiaTransformMessage decides on its own whether a sequence is running.
            GaiaTransformMessage.serverTick(serverPlayer);
        }

        // ========== 能量耗尽自动解除变身（基于安全网触发） ==========
        if (transformed && data.getCurrentEnergy() < 1.0f && !data.isStoneMode() && player instanceof ServerPlayer serverPlayer) {
            // Safety net for energy below 1.0 while transformed and not stone. Types whose id
            // contains "gaia" or "agul" detransform outright; every other type enters stone mode
            // and stays transformed.
            String safetyType = data.getUltramanType();
            boolean isGaiaAgulSafety = safetyType != null && (safetyType.contains("gaia") || safetyType.contains("agul"));
            if (isGaiaAgulSafety) {
                UltramanMod.LOGGER.info("玩家 {} (盖亚/阿古茹) 能量耗尽（安全网触发），自动解除变身", serverPlayer.getName().getString());
                if (data.isTelekineticActive()) data.setTelekineticActive(false);
                if (data.isLightningFistActive()) data.deactivateLightningFist();
                if (data.isSpeedForceActive()) SpeedForceHandler.deactivateSpeedForce(serverPlayer, data);
                cleanupPlayerEyeSluggers(serverPlayer);
                // The glow packet is sent while the type is still known. Any failure is swallowed
                // so the detransform below still happens.
                try {
                    String glowType = data.getUltramanType();
                    if (glowType != null && !glowType.isEmpty()) {
                        DetransformGlowMessage glowMsg = new DetransformGlowMessage(serverPlayer.getId(), glowType);
                        PacketDistributor.sendToPlayersTrackingEntityAndSelf(serverPlayer, glowMsg);
                    }
                } catch (Throwable ignored) {}
                // The flag is cleared and saved before onTransformEnd is called directly. Because
                // onTransformEnd removes the health marker, the reconciliation further down sees
                // no mismatch and does not run the end path a second time.
                data.setTransformed(false);
                data.setEnergyDepleted(false);
                data.setEnergyDepletedTimer(0);
                data.saveToFile(serverPlayer);
                onTransformEnd(serverPlayer);
                transformed = false;
                scheduleEquipmentRestore(serverPlayer, 1000);
                serverPlayer.sendSystemMessage(Component.translatable("message.ultraman_mod.energy.depleted_detransform"));
            } else {
                // Stone branch: transformed stays true and stone mode is set. The !isStoneMode
                // condition above keeps later ticks from re-entering this branch.
                UltramanMod.LOGGER.info("玩家 {} 能量耗尽（安全网触发），进入石化状态", serverPlayer.getName().getString());
                data.setStoneMode(true);
                data.setEnergyDepleted(false);
                data.setEnergyDepletedTimer(0);
                data.saveToFile(serverPlayer);
                StoneModeMessage stoneModeMsg = new StoneModeMessage(serverPlayer.getId(), true, data.getStoneModeTimer());
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(serverPlayer, stoneModeMsg);
                serverPlayer.sendSystemMessage(Component.translatable("message.ultraman_mod.stone_mode.entered"));
            }
        }

        // 属性管理（变身态切换时更新）
        boolean hasTransformAttributes = hasModifier(player, Attributes.MAX_HEALTH, HEALTH_MOD);

        // The MAX_HEALTH modifier serves as the "attributes applied" marker. Any code that only
        // flips the transformed flag therefore gets the full begin or end path here on the next
        // tick.
        if (transformed && !hasTransformAttributes) {
            if (player instanceof ServerPlayer sp) {
                onTransformBegin(sp);
            }
        } else if (!transformed && hasTransformAttributes) {
            if (player instanceof ServerPlayer sp) {
                onTransformEnd(sp);
            }
        }
        
        // 变身期间锁定饥饿度，并熄灭身上的火
        if (transformed) {
            // Hunger lock: the original values are saved once, then food and saturation are pinned
            // at 20 and exhaustion at 0 every tick while transformed.
            FoodData fd = player.getFoodData();
            savedFood.computeIfAbsent(player.getUUID(),
                k -> new FoodSnapshot(fd.getFoodLevel(), fd.getSaturationLevel(), getExhaustionSafe(fd)));
            fd.setFoodLevel(20);
            fd.setSaturation(20.0f);
            setExhaustionSafe(fd, 0f);
            // Fire ticks above -20 are forced to -20, which also puts out any burning on each
            // transformed tick.
            if (player.getRemainingFireTicks() > -20) {
                player.setRemainingFireTicks(-20);
            }
        }
        
        // 治疗窗口：巨大状态下保持满血并递减计时
        UUID id = player.getUUID();
        // Heal window countdown. startHealWindow(20) gives 20 ticks of topping health up to max,
        // and the entry is removed on the 21st tick when 0 is seen.
        Integer left = healWindow.get(id);
        if (left != null) {
            if (left > 0) {
                // Defaults to true if the data lookup throws, so the top-up still applies in that
                // case; a human-sized player (isFullScale false) gets no top-up but the counter
                // still runs down.
                boolean isFullScale = true;
                try { isFullScale = UltramanEnergyData.getData(player).isFullScale(); } catch (Throwable ignored) {}
                if (isFullScale && player.getHealth() < player.getMaxHealth()) {
                    player.setHealth(player.getMaxHealth());
                }
                healWindow.put(id, left - 1);
            } else {
                healWindow.remove(id);
            }
        }
    }
    
    /**
     * 变身开始：收起装备、确定体型、应用属性并发送变身动画
     */
    public static void onTransformBegin(ServerPlayer sp) {
        // ===== 装备管理：变身时拍摄快照并清空装备 =====
        try {
            // Unless the debug flag allows inventory while transformed, a snapshot is taken before
            // anything is cleared, so performEquipmentRestore has the pre-transform items to give
            // back. The whole block is wrapped so an equipment failure never stops the
            // transformation.
            if(!DebugConfig.ALLOW_INVENTORY_WHILE_TRANSFORMED) {
                // 拍取装备快照
                UltramanEquipmentData eqData = UltramanEquipmentData.get(sp);
                // snapshotFrom must run before clearAll; reversing them would snapshot an empty
                // inventory.
                eqData.snapshotFrom(sp);

                UltramanEquipmentData.clearAll(sp);

                // 手持物品白名单处理
                ItemStack mainHand = sp.getItemInHand(InteractionHand.MAIN_HAND);
                // Hands are checked separately: a whitelisted stack stays in hand, and any other
                // stack is replaced with EMPTY.
                ItemStack offHand = sp.getItemInHand(InteractionHand.OFF_HAND);

                // 清空非白名单物品，但保留白名单物品
                if (!isWhitelistItem(mainHand)) {
                    sp.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                }
                if (!isWhitelistItem(offHand)) {
                    sp.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
                }
            }
        } catch (Throwable ignored) {}

        UltramanEnergyData data = UltramanEnergyData.getData(sp);

        // The type is read after any earlier steps and decides the scale rule, the attribute path
        // and the pose animation below.
        String ultramanType = data.getUltramanType();

        // 检测是否在光之国维度，以及玩家周围是否有足够空间
        boolean inLandOfLight = sp.level().dimension() == com.melrovan.ultraman.registry.ModDimensions.LAND_OF_LIGHT_LEVEL;
        // Space decision order: the strict detector first, then the one-shot force flag overrides
        // it to true, then being in Land of Light overrides everything to false.
        boolean hasEnoughSpace = com.melrovan.ultraman.common.util.SpaceDetector.hasEnoughSpaceForGiantStrict(sp);
        // 检查强制巨大化标记
        if (sp.getPersistentData().contains("force_giant_transform")) {
            // The force flag is removed as soon as it is read, so it affects only this one
            // transformation.
            hasEnoughSpace = true;
            sp.getPersistentData().remove("force_giant_transform");
        }
        // 光之国内不能变大
        if (inLandOfLight) {
            // This runs after the force flag, so even a forced giant transformation stays
            // human-sized in this dimension.
            hasEnoughSpace = false;
        }

        // 七代奥特曼特殊处理：先保持人类大小，记录是否有足够空间变巨大
        if (ultramanType != null && ultramanType.contains("seven")) {
            // Types containing "seven" always start human-sized. The space result is stored in
            // persistent data under "ultraman_has_space_for_giant" for later use instead of being
            // acted on here.
            data.setFullScale(false);
            sp.getPersistentData().putBoolean("ultraman_has_space_for_giant", hasEnoughSpace);
        } else {
            // 其他奥特曼正常处理
            data.setFullScale(hasEnoughSpace);
        }

        // 变身时触发体型平滑过渡
        com.melrovan.ultraman.common.scale.SmoothScaleData smoothScale = data.getSmoothScale();
        // A full-scale start snaps to 1.0 and aims at 6.0 after a 20-tick delay.
        // applyServerAttributes, called just below, runs applyGiantOnly while full scale is set
        // and replaces this target with the type's own scale from UltramanStats.
        if (data.isFullScale()) {
            // 有足够空间，变为巨大：1.0 -> 6.0
            smoothScale.setScaleInstant(1.0f);  // 先重置到基础值
            smoothScale.setTargetScale(6.0f);   // 目标为 6.0
            // 延迟 20 ticks 后线性过渡
            smoothScale.setScaleTickDelay(20);
            smoothScale.setEasingType(com.melrovan.ultraman.common.scale.SmoothScaleData.EasingType.LINEAR);
        } else {
            // 空间不足，保持人类大小 1.0
            smoothScale.setScaleInstant(1.0f);
            // Not enough space: current and target are both 1.0, so no scale animation runs.
            smoothScale.setTargetScale(1.0f);
        }

        // 保存变身状态（包括 isFullScale）
        try { data.saveToFile(sp); } catch(Throwable ignored) {}
        
        // 特殊处理：莱奥尼克斯不使用数据驱动的属性修饰符
        if (ultramanType != null && ultramanType.contains("leonixon")) {
            // Types containing "leonixon" get fixed attribute values instead of the stats table.
            // In both branches health is filled to the new maximum only after the health modifier
            // has been added.
            applyLeonixonAttributes(sp);
            sp.setHealth(sp.getMaxHealth());
        } else {
            applyServerAttributes(sp);
            sp.setHealth(sp.getMaxHealth());
        }
        
        // 清除所有负面效果
        clearNegativeEffects(sp);
        
        // 移除插在身上的箭矢
        removeStuckArrows(sp);
        
        // Clients are told about the transformation before the heal window starts and before the
        // pose animation packets go out.
        broadcastTransformState(sp, true);
        // 启动治疗窗口：20 ticks = 1秒
        startHealWindow(sp, 20);
        
        // 检查是否跳过过渡动画
        boolean skipGaiaSeq = skipGaiaSequenceMap.getOrDefault(sp.getUUID(), false);
        // The skip flag is consumed here whether or not it was used, so it never carries over to a
        // later transformation.
        skipGaiaSequenceMap.remove(sp.getUUID());
        
        // 根据奥特曼类型发送对应的姿势动画
        // 盖亚和阿古茹仅在空间不足或跳过序列时播放该动画
        try {
            // Matching uses substrings, so every form id that contains a listed word gets the pose
            // animation. Gaia and Agul types get it only when there was no room to grow or the
            // sequence was skipped; otherwise no pose packet is sent from here.
            if (ultramanType != null && (
                ultramanType.contains("first") ||
                ultramanType.contains("tiga") ||
                ultramanType.contains("trigger") ||
                ultramanType.contains("jack") ||
                ultramanType.contains("ace") ||
                ultramanType.contains("dyna") ||
                ultramanType.contains("taro") ||
                ultramanType.contains("zoffy") ||
                ultramanType.contains("ultraman_max") ||
                ultramanType.contains("ultraman_mebius") ||
                (ultramanType.contains("ultraman_gaia") && (!hasEnoughSpace || skipGaiaSeq)) ||
                (ultramanType.contains("ultraman_agul") && (!hasEnoughSpace || skipGaiaSeq))
            )) {
                // The pose and glow packets go to every tracker and to the player, so all nearby
                // clients play the same animation.
                TransformPoseAnimationSyncMessage poseMsg = new TransformPoseAnimationSyncMessage(sp.getId(), ultramanType);
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, poseMsg);
                
                // 同时发送身体发光效果
                TransformScaleGlowSyncMessage glowMsg = new TransformScaleGlowSyncMessage(sp.getId());
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, glowMsg);
            }
        } catch (Throwable ignored) {}
    }
    
    /**
     * 解除变身：停止光线、清除光辉能量、移除属性并同步状态
     */
    public static void onTransformEnd(ServerPlayer sp){
        // Reverses onTransformBegin. It is reached both from the tick reconciliation and directly
        // from the depletion path, and it starts a 20-tick detransform delay before anything else.
        UltramanEnergyData data = UltramanEnergyData.getData(sp);

        // 启动解除变身延迟（20 ticks）
        data.setDetransformDelayActive(true, 20);

        // 停止光线并广播停止信号给所有客户端
        boolean wasBeamActive = BeamStateMessage.isBeamActive(sp.getUUID());

        // 清理玩家的音效状态
        BeamStateMessage.clearPlayerSoundState(sp.getUUID());

        // The beam state is read before clearPlayerSoundState runs. The stop packet goes to
        // trackers and to the player separately, while the stop-sound packet goes to trackers
        // only.
        if (wasBeamActive) {
            // 广播停止信号给追踪该玩家的客户端和自己
            BeamStateSyncMessage beamStopMsg = new BeamStateSyncMessage(sp.getId(), false, false, sp.isFallFlying());
            PacketDistributor.sendToPlayersTrackingEntity(sp, beamStopMsg);
            PacketDistributor.sendToPlayer(sp, beamStopMsg);

            // 发送停止音效的 SoundSyncMessage
            SoundSyncMessage soundStopMsg = SoundSyncMessage.stopSound(sp.getId(), ModSounds.SPACIUM.get(), sp.getX(), sp.getEyeY(), sp.getZ());
            PacketDistributor.sendToPlayersTrackingEntity(sp, soundStopMsg);
        }

        // 清除光辉能量（包括光辉模式）
        if (data.getGlitterEnergy() > 0 || data.isInGlitterMode()) {
            // Glitter energy and glitter mode are cleared together, and both resets are sent to
            // the owning player only.
            data.clearGlitterEnergy();
            // 同步光辉能量到客户端
            GlitterEnergySyncMessage glitterSyncMsg = new GlitterEnergySyncMessage(sp.getId(), 0);
            PacketDistributor.sendToPlayer(sp, glitterSyncMsg);
            // 同步光辉模式状态到客户端
            GlitterModeSyncMessage glitterModeMsg = new GlitterModeSyncMessage(sp.getId(), false, null);
            PacketDistributor.sendToPlayer(sp, glitterModeMsg);
        }

        // 移除莱奥尼克斯属性
        removeLeonixonAttributes(sp);

        // 如果处于超王模式，调用超王模式解除处理
        if (data.isSuperTaroMode()) {
            // Leonixon-only modifiers are removed first; the health marker they share is removed
            // later by removeServerAttributes. Super Taro mode is then ended through
            // SuperTaroHandler.
            com.melrovan.ultraman.common.handlers.SuperTaroHandler.deactivateSuperTaroWithEnergyRestore(sp);
        }

        // 移除服务器属性修饰符
        removeServerAttributes(sp);

        // 同步状态到客户端
        broadcastTransformState(sp, false);
    }
    
    /**
     * 将指定玩家设为旁观者模式，并记录其原始游戏模式
     */
    public static void setAgulSvSpectatorMode(ServerPlayer agulPlayer) {
        if (agulPlayer == null || agulPlayer.getServer() == null) return;
        // Finds an online player by a fixed name and does nothing if that player is offline or
        // there is no server.
        MinecraftServer server = agulPlayer.getServer();

        // 查找目标玩家
        ServerPlayer target = server.getPlayerList().getPlayerByName("SampleUser");
        if (target == null) return;

        // 记录原始游戏模式
        agulSvOriginalGameMode.put(target.getUUID(), target.gameMode.getGameModeForPlayer());

        // 设为旁观者模式
        server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack().withSuppressedOutput(),
                "gamemode spectator SampleUser"
        );

        // The stored mode is recorded before the command runs, and it is logged after. The command
        // runs from the server's own command source with output suppressed.
        UltramanMod.LOGGER.info("Agul SV: Set SampleUser to spectator mode (original: {})",
                agulSvOriginalGameMode.get(target.getUUID()));
    }

    /**
     * 恢复目标玩家的原始游戏模式
     */
    public static void restoreAgulSvGameMode(ServerPlayer agulPlayer) {
        // Counterpart of setAgulSvSpectatorMode, keyed on the same fixed name.
        if (agulPlayer == null || agulPlayer.getServer() == null) return;
        MinecraftServer server = agulPlayer.getServer();

        // 查找目标玩家
        ServerPlayer target = server.getPlayerList().getPlayerByName("SampleUser");
        if (target == null) {
            // 目标玩家不在线，清理记录
            agulSvOriginalGameMode.entrySet().removeIf(e -> true);
            // With the target offline, every stored mode is dropped, so a later restore call has
            // nothing to apply.
            return;
        }

        // 恢复原始游戏模式
        var originalMode = agulSvOriginalGameMode.remove(target.getUUID());
        // remove returns and deletes the stored mode in one step. A null value means nothing was
        // recorded, so no command runs. GameType.getName supplies the word the gamemode command
        // expects.
        if (originalMode != null) {
            server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack().withSuppressedOutput(),
                    "gamemode " + originalMode.getName() + " SampleUser"
            );

            UltramanMod.LOGGER.info("Agul SV: Restored SampleUser game mode to {}", originalMode);
        }
    }

    /**
     * 执行实际的装备还原（延迟到期后调用），并将部分形态重置为默认形态
     * @param sp 服务端玩家
     * @param data 奥特曼能量数据
     */
    private static void performEquipmentRestore(ServerPlayer sp, UltramanEnergyData data) {
        // Runs once per schedule from onPlayerTick. The snapshot is applied and then cleared, so a
        // second call finds no snapshot and restores nothing.
        try {
            UltramanEquipmentData eq = UltramanEquipmentData.get(sp);
            if (eq.hasSnapshot()) {
                eq.restoreTo(sp);
                eq.clearSnapshot();
            }
        } catch (Throwable ignored) {}

        // 清理治疗窗口与饥饿锁定状态
        healWindow.remove(sp.getUUID());
        // Both entries are simply dropped here; the food snapshot is discarded without being
        // applied.
        savedFood.remove(sp.getUUID());

        // 戴拿重置为默认形态
        String currentType = data.getUltramanType();
        // Dyna, Tiga and Trigger forms match by substring and reset to their default forms. Seven
        // X, Gaia SV and Agul SV match only by exact id. Every check compares against the type
        // read once above, and each reset saves and sends the player a sync with transformed false
        // and full scale true.
        if (currentType != null && currentType.contains("dyna") && !currentType.equals("ultraman_dyna_flash")) {
            data.setUltramanType("ultraman_dyna_flash");
            try { data.saveToFile(sp); } catch(Throwable ignored) {}
            // 发送变化到客户端
            TransformStateSyncMessage syncMsg = new TransformStateSyncMessage(sp.getId(),
                    false, true, "ultraman_dyna_flash", false);
            PacketDistributor.sendToPlayer(sp, syncMsg);
        }

        // 迪迦重置为默认形态
        if (currentType != null && currentType.contains("tiga") && !currentType.equals("ultraman_tiga_multi")) {
            // Same pattern as the Dyna reset: store the default id, save, then tell only the
            // owning player.
            data.setUltramanType("ultraman_tiga_multi");
            try { data.saveToFile(sp); } catch(Throwable ignored) {}
            TransformStateSyncMessage syncMsg = new TransformStateSyncMessage(sp.getId(),
                    false, true, "ultraman_tiga_multi", false);
            PacketDistributor.sendToPlayer(sp, syncMsg);
        }

        // 特利迦重置为默认形态
        if (currentType != null && currentType.contains("trigger") && !currentType.equals("ultraman_trigger_multi")) {
            data.setUltramanType("ultraman_trigger_multi");
            try { data.saveToFile(sp); } catch(Throwable ignored) {}
            TransformStateSyncMessage syncMsg = new TransformStateSyncMessage(sp.getId(),
                    false, true, "ultraman_trigger_multi", false);
            PacketDistributor.sendToPlayer(sp, syncMsg);
        }

        // 七代 X 形态重置为普通形态
        if (currentType != null && currentType.equals("ultraman_seven_x")) {
            // Exact-id check, so only "ultraman_seven_x" is reset here.
            data.setUltramanType("ultraman_seven_normal");
            try { data.saveToFile(sp); } catch(Throwable ignored) {}
            TransformStateSyncMessage syncMsg = new TransformStateSyncMessage(sp.getId(),
                    false, true, "ultraman_seven_normal", false);
            PacketDistributor.sendToPlayer(sp, syncMsg);
        }

        // 盖亚 SV 重置为 V2
        if (currentType != null && currentType.equals("ultraman_gaia_sv")) {
            // Gaia SV and Agul SV are only reset here, after equipment restore. The login and
            // dimension-change handlers do not reset them.
            data.setUltramanType("ultraman_gaia_v2");
            try { data.saveToFile(sp); } catch(Throwable ignored) {}
            TransformStateSyncMessage syncMsg = new TransformStateSyncMessage(sp.getId(),
                    false, true, "ultraman_gaia_v2", false);
            PacketDistributor.sendToPlayer(sp, syncMsg);
        }

        // 阿古茹 SV 重置为 V2
        if (currentType != null && currentType.equals("ultraman_agul_sv")) {
            data.setUltramanType("ultraman_agul_v2");
            try { data.saveToFile(sp); } catch(Throwable ignored) {}
            TransformStateSyncMessage syncMsg = new TransformStateSyncMessage(sp.getId(),
                    false, true, "ultraman_agul_v2", false);
            PacketDistributor.sendToPlayer(sp, syncMsg);
        }
    }

    /**
     * 安排延迟后执行装备还原
     * @param player 要还原的玩家
     * @param delayMillis 延迟时间（毫秒）
     */
    public static void scheduleEquipmentRestore(ServerPlayer player, long delayMillis) {
        // The deadline is now plus the delay in wall-clock milliseconds. Calling again replaces
        // any earlier pending deadline instead of adding a second restore.
        long targetTime = System.currentTimeMillis() + delayMillis;
        pendingEquipmentRestore.put(player.getUUID(), targetTime);
    }

    /**
     * 检查玩家是否有待还原的装备
     * @param player 要检查的玩家
     * @return 是否有待还原的装备
     */
    public static boolean hasPendingEquipmentRestore(ServerPlayer player) {
        // True from scheduling until onPlayerTick reaches the deadline and removes the entry.
        return pendingEquipmentRestore.containsKey(player.getUUID());
    }

    /**
     * 玩家登录事件，处理能量耗尽状态恢复
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        // Login repair: a transformed player with energy below 1.0 and not in stone mode is
        // detransformed here by flags only. The attribute cleanup happens through
        // reconcileAttributes further down, not through onTransformEnd.
        if (player instanceof ServerPlayer sp) {
            UltramanEnergyData data = UltramanEnergyData.getData(sp);
            // 能量耗尽但仍处于变身态时解除变身
            if (data.isTransformed() && data.getCurrentEnergy() < 1.0f && !data.isStoneMode()) {
                // 清除所有特殊状态
                if (data.isTelekineticActive()) {
                    data.setTelekineticActive(false);
                }
                if (data.isLightningFistActive()) {
                    data.deactivateLightningFist();
                }
                // Unlike the per-tick safety net, this path also turns off the blade.
                data.setBladeActive(false);
                // 清除神速
                if (data.isSpeedForceActive()) {
                    SpeedForceHandler.deactivateSpeedForce(sp, data);
                }
                // 清理眼镖
                cleanupPlayerEyeSluggers(sp);
                // 解除变身
                data.setTransformed(false);
                data.setEnergyDepleted(false);
                data.setEnergyDepletedTimer(0);
                data.saveToFile(sp);
                // The equipment snapshot comes back one second later, through the same path as a
                // normal detransform.
                scheduleEquipmentRestore(sp, 1000);
            }
            // 处理石化模式持久化 - 登录后仍然是石化状态
            if (data.isStoneMode() && data.isTransformed()) {
                // 同步石化模式状态到客户端
                StoneModeMessage stoneModeMsg = new StoneModeMessage(sp.getId(), true, data.getStoneModeTimer());
                // A player who logged out while petrified is still transformed and in stone mode,
                // so the stone state and its timer are resent to the player and to trackers.
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, stoneModeMsg);
            }
            // 未变身时将非默认形态重置为默认形态
            if (!data.isTransformed()) {
                // Only one reset can apply. The else-if chain checks Trigger, then Tiga, then
                // Dyna, then Seven X, and the first match wins.
                String currentType = data.getUltramanType();
                boolean needReset = false;
                String resetType = null;

                // 检查各种非默认形态，是否需要重置
                if (currentType != null && currentType.contains("trigger") && !currentType.equals("ultraman_trigger_multi")) {
                    needReset = true;
                    resetType = "ultraman_trigger_multi";
                    UltramanMod.LOGGER.info("Player {} login detected non-default Trigger form {}, resetting to multi", sp.getName().getString(), currentType);
                } else if (currentType != null && currentType.contains("tiga") && !currentType.equals("ultraman_tiga_multi")) {
                    needReset = true;
                    resetType = "ultraman_tiga_multi";
                    UltramanMod.LOGGER.info("Player {} login detected non-default Tiga form {}, resetting to multi", sp.getName().getString(), currentType);
                } else if (currentType != null && currentType.contains("dyna") && !currentType.equals("ultraman_dyna_flash")) {
                    needReset = true;
                    resetType = "ultraman_dyna_flash";
                    UltramanMod.LOGGER.info("Player {} login detected non-default Dyna form {}, resetting to flash", sp.getName().getString(), currentType);
                } else if (currentType != null && currentType.equals("ultraman_seven_x")) {
                    needReset = true;
                    resetType = "ultraman_seven_normal";
                    UltramanMod.LOGGER.info("Player {} login detected Seven X form, resetting to normal", sp.getName().getString());
                }

                // A reset also zeroes the Dyna form-change count, whichever form was reset.
                if (needReset && resetType != null) {
                    data.setUltramanType(resetType);
                    data.setDynaFormChangeCount(0);
                    try { data.saveToFile(sp); } catch(Throwable ignored) {}
                }
            }
            // 重新计算属性以确保状态正确
            reconcileAttributes(sp);
            // 同步状态到客户端
            broadcastTransformState(sp, data.isTransformed());
            // 标记需要延迟同步(等待1秒后再为该玩家广播和接收所有玩家的状态)
            pendingStateSyncTicks.put(sp.getUUID(), SYNC_DELAY_TICKS);
            // reconcileAttributes runs before the broadcast, so clients receive state that matches
            // the attributes. The counter of 20 and the cleared completion marker start the
            // two-stage delayed sync in onPlayerTick.
            COMPLETED_FIRST_SYNC.remove(sp.getUUID()); // 清除同步标记以允许第二次同步
            // 同步光辉模式状态到客户端
            GlitterModeSyncMessage glitterModeMsgLogin = new GlitterModeSyncMessage(sp.getId(), data.isInGlitterMode(), data.isInGlitterMode() ? data.getPreGlitterType() : null);
            // The pre-glitter type is sent only while glitter mode is on; otherwise null goes out.
            PacketDistributor.sendToPlayer(sp, glitterModeMsgLogin);
            // 同步已解锁形态给客户端
            UnlockedFormsSyncMessage syncMessage = new UnlockedFormsSyncMessage(sp.getId(), data.getUnlockedForms(), data.getPermanentExtraForms());
            PacketDistributor.sendToPlayer(sp, syncMessage);
            // 同步已解锁能力给客户端
            UnlockedAbilitiesSyncMessage abilitiesSyncMessage = new UnlockedAbilitiesSyncMessage(sp.getId(), data.getUnlockedAbilities());
            PacketDistributor.sendToPlayer(sp, abilitiesSyncMessage);

            // 同步超王模式状态（用于客户端渲染）
            if (data.isSuperTaroMode()) {
                SuperTaroSyncMessage superTaroMsg = new SuperTaroSyncMessage(sp.getId(), true, data.getBoundSpectators());
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, superTaroMsg);
            }
            // Sent last, after all state packets.
            sendAntiPiracyTip(sp);
        }
    }

    /**
     * 在聊天框提示整合包免费（仅当 aotesw 已加载时）
     */
    private static void sendAntiPiracyTip(ServerPlayer sp) {
        // Prints five chat lines, only when a mod with id "aotesw" is loaded. Any failure is
        // swallowed so login is unaffected.
        try {
            if (!net.neoforged.fml.ModList.get().isLoaded("aotesw")) return;

            String lang = sp.clientInformation().language();
            // A client language beginning with "zh" selects the Chinese lines; anything else,
            // including a null language, selects English.
            boolean isChinese = lang != null && lang.startsWith("zh");

            String line1, line2, line3, line4, line5;
            if (isChinese) {
                line1 = "TIP：此包是完全免费的整合包";
                line2 = "作者：SampleUser";
                line3 = "如果你在其他地方是花钱买的，证明你已经上当受骗了";
                line4 = "请到B站搜索：SampleUser";
                line5 = "下载官方整合包";
            } else {
                line1 = "TIP: This modpack is completely FREE";
                line2 = "Author: SampleUser";
                line3 = "If you paid for it elsewhere, you have been scammed";
                line4 = "Search on Bilibili: SampleUser";
                line5 = "Download the official modpack";
            }

            // The § codes are Minecraft formatting codes: §e§l bold yellow, §b aqua, §c red, §a
            // green.
            sp.sendSystemMessage(Component.literal("§e§l" + line1));
            sp.sendSystemMessage(Component.literal("§b" + line2));
            sp.sendSystemMessage(Component.literal("§c" + line3));
            sp.sendSystemMessage(Component.literal("§a" + line4));
            sp.sendSystemMessage(Component.literal("§a" + line5));
        } catch (Throwable ignored) {}
    }

    /**
     * 玩家换维度事件，处理能量耗尽状态恢复
     */
    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Repeats the login repair steps, but sends all other players' states immediately instead
        // of arming the delayed sync. It sends no Super Taro state and no chat tip.
        Player player = event.getEntity();
        if (player instanceof ServerPlayer sp) {
            // Same depletion rule as login: energy below 1.0, transformed and not stone leads to
            // detransform with a 1000 ms equipment restore.
            UltramanEnergyData data = UltramanEnergyData.getData(sp);
            // 能量耗尽但仍处于变身态时解除变身
            if (data.isTransformed() && data.getCurrentEnergy() < 1.0f && !data.isStoneMode()) {
                // 清除所有特殊状态
                if (data.isTelekineticActive()) {
                    data.setTelekineticActive(false);
                }
                if (data.isLightningFistActive()) {
                    data.deactivateLightningFist();
                }
                data.setBladeActive(false);
                // 清除神速
                if (data.isSpeedForceActive()) {
                    SpeedForceHandler.deactivateSpeedForce(sp, data);
                }
                // 清理眼镖
                cleanupPlayerEyeSluggers(sp);
                // 解除变身
                data.setTransformed(false);
                data.setEnergyDepleted(false);
                data.setEnergyDepletedTimer(0);
                data.saveToFile(sp);
                // Equipment returns one second after the change of dimension.
                scheduleEquipmentRestore(sp, 1000);
            }
            // 处理石化模式持久化 - 换维度后仍然是石化状态
            if (data.isStoneMode() && data.isTransformed()) {

                // 同步石化模式状态到客户端
                StoneModeMessage stoneModeMsg = new StoneModeMessage(sp.getId(), true, data.getStoneModeTimer());
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, stoneModeMsg);
            }
            // 未变身时将非默认形态重置为默认形态
            if (!data.isTransformed()) {
                String currentType = data.getUltramanType();
                boolean needReset = false;
                String resetType = null;

                // 检查各种非默认形态，是否需要重置
                if (currentType != null && currentType.contains("trigger") && !currentType.equals("ultraman_trigger_multi")) {
                    needReset = true;
                    resetType = "ultraman_trigger_multi";
                    UltramanMod.LOGGER.info("Player {} dimension change detected non-default Trigger form {}, resetting to multi", sp.getName().getString(), currentType);
                } else if (currentType != null && currentType.contains("tiga") && !currentType.equals("ultraman_tiga_multi")) {
                    needReset = true;
                    resetType = "ultraman_tiga_multi";
                    UltramanMod.LOGGER.info("Player {} dimension change detected non-default Tiga form {}, resetting to multi", sp.getName().getString(), currentType);
                } else if (currentType != null && currentType.contains("dyna") && !currentType.equals("ultraman_dyna_flash")) {
                    needReset = true;
                    resetType = "ultraman_dyna_flash";
                    UltramanMod.LOGGER.info("Player {} dimension change detected non-default Dyna form {}, resetting to flash", sp.getName().getString(), currentType);
                } else if (currentType != null && currentType.equals("ultraman_seven_x")) {
                    needReset = true;
                    resetType = "ultraman_seven_normal";
                    UltramanMod.LOGGER.info("Player {} dimension change detected Seven X form, resetting to normal", sp.getName().getString());
                }

                if (needReset && resetType != null) {
                    data.setUltramanType(resetType);
                    data.setDynaFormChangeCount(0);
                    try { data.saveToFile(sp); } catch(Throwable ignored) {}
                }
            }
            // 重新计算属性以确保状态正确
            reconcileAttributes(sp);
            // 同步状态到客户端
            broadcastTransformState(sp, data.isTransformed());
            // 发送所有玩家的状态给该玩家
            sendAllTransformStatesTo(sp);
            // 同步光辉模式状态到客户端
            GlitterModeSyncMessage glitterModeMsgDim = new GlitterModeSyncMessage(sp.getId(), data.isInGlitterMode(), data.isInGlitterMode() ? data.getPreGlitterType() : null);
            // As on login, the pre-glitter type goes out only while glitter mode is on.
            PacketDistributor.sendToPlayer(sp, glitterModeMsgDim);
            // 同步已解锁形态给客户端
            UnlockedFormsSyncMessage syncMessage = new UnlockedFormsSyncMessage(sp.getId(), data.getUnlockedForms(), data.getPermanentExtraForms());
            PacketDistributor.sendToPlayer(sp, syncMessage);
            // 同步已解锁能力给客户端
            UnlockedAbilitiesSyncMessage abilitiesSyncMessage = new UnlockedAbilitiesSyncMessage(sp.getId(), data.getUnlockedAbilities());
            PacketDistributor.sendToPlayer(sp, abilitiesSyncMessage);
        }
    }

    /**
     * 玩家复制事件，处理死亡重生和非死亡克隆的数据复制
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The original entity's data is read here, before the new entity's data is overwritten
        // from it.
        Player oldPlayer = event.getOriginal();
        Player newPlayer = event.getEntity();
        // Copies energy, type, glitter and unlock data from the old entity to the new one. A death
        // clone then drops the transformation, while a non-death clone keeps it. All copying is
        // inside one catch, so a failure part-way leaves the new data only partly copied and skips
        // the final save.
        if (newPlayer instanceof ServerPlayer sp) {
            UltramanEnergyData oldData = UltramanEnergyData.getData(oldPlayer);
            UltramanEnergyData newData = UltramanEnergyData.getData(newPlayer);
            try {
                // 先复制所有必要的数据
                newData.setCurrentEnergy(oldData.getCurrentEnergy());
                newData.setEnergyDepleted(oldData.isEnergyDepleted());
                newData.setEnergyDepletedTimer(oldData.getEnergyDepletedTimer());
                newData.setUltramanType(oldData.getUltramanType());
                // 复制光辉能量相关的状态
                newData.setGlitterEnergy(oldData.getGlitterEnergy());
                newData.setInGlitterMode(oldData.isInGlitterMode());
                newData.setPreGlitterType(oldData.getPreGlitterType());
                // 复制已解锁形态到新玩家数据
                newData.clearUnlockedForms();
                for (String formId : oldData.getUnlockedForms()) {
                    newData.unlockForm(formId);
                }
                newData.setPermanentExtraFormsFromSync(oldData.getPermanentExtraForms());
                // 复制已解锁能力到新玩家数据
                newData.setUnlockedAbilitiesFromSync(oldData.getUnlockedAbilities());
                UltramanMod.LOGGER.info("  PlayerClone: Copied data. isWasDeath={}", event.isWasDeath());
                // 死亡重生后，变身与 FullScale 重置
                if (!event.isWasDeath()) {
                    // 非死亡克隆，保持先前状态
                    newData.setTransformed(oldData.isTransformed());
                    // Non-death clones keep both the transformed flag and the scale mode.
                    newData.setFullScale(oldData.isFullScale());
                    if (newData.isTransformed()) {
                    }
                } else {
                    // 死亡后：退出变身并重置 FullScale
                    newData.setTransformed(false);
                    // After death: not transformed, full scale reset to true, and glitter mode and
                    // its pre-glitter type cleared, although glitter energy was already copied
                    // above.
                    newData.setFullScale(true);
                    // 死亡后重置光辉模式状态
                    newData.setInGlitterMode(false);
                    newData.setPreGlitterType(null);
                    // 没有已解锁形态时，有 50% 概率觉醒莱奥尼克斯血统（若尚无人拥有）
                    if (newData.getUnlockedForms().isEmpty()) {
                        // The bloodline roll needs all three conditions: no unlocked forms after
                        // the copy, "leonixon_normal" not already owned in the global data, and a
                        // random float below 0.5.
                        com.melrovan.ultraman.data.UltramanGlobalData globalData = com.melrovan.ultraman.data.UltramanGlobalData.get(sp.serverLevel());
                        if (!globalData.isTaken("leonixon_normal") && sp.getRandom().nextFloat() < 0.5f) {
                            newData.unlockForm("leonixon_normal");
                            newData.setUltramanType("leonixon_normal");
                            // Ownership is recorded in the global data at once, so other players
                            // fail the isTaken check from then on.
                            globalData.setOwner("leonixon_normal", sp.getUUID());
                            try { newData.saveToFile(sp); } catch(Throwable ignored) {}
                            // 同步变身状态、已解锁形态与能力给客户端
                            TransformStateSyncMessage transformSyncMsg = new TransformStateSyncMessage(
                                    sp.getId(), newData.isTransformed(), newData.isFullScale(), "leonixon_normal", false);
                            // The state and forms packets go to trackers and to the player
                            // separately; the abilities packet goes to the player only.
                            PacketDistributor.sendToPlayersTrackingEntity(sp, transformSyncMsg);
                            PacketDistributor.sendToPlayer(sp, transformSyncMsg);
                            UnlockedFormsSyncMessage syncMessage = new UnlockedFormsSyncMessage(
                                    sp.getId(), newData.getUnlockedForms(), newData.getPermanentExtraForms());
                            PacketDistributor.sendToPlayersTrackingEntity(sp, syncMessage);
                            PacketDistributor.sendToPlayer(sp, syncMessage);
                            UnlockedAbilitiesSyncMessage abilitiesSyncMessage = new UnlockedAbilitiesSyncMessage(
                                    sp.getId(), newData.getUnlockedAbilities());
                            PacketDistributor.sendToPlayer(sp, abilitiesSyncMessage);
                            sp.sendSystemMessage(Component.translatable("message.ultraman_mod.leonixon_bloodline.awakened"));
                            UltramanMod.LOGGER.info("Player {} awakened Leonixon bloodline on respawn!", sp.getName().getString());
                        }
                    }
                }
                // 保存到文件
                newData.saveToFile(sp);
            } catch (Throwable ignored) {}

            
            // 复制/清除装备快照
            try {
                // Snapshot handling happens after the data copy, outside the first try block.
                UltramanEquipmentData oldEq = UltramanEquipmentData.get(oldPlayer);
                UltramanEquipmentData newEq = UltramanEquipmentData.get(sp);
                if (oldEq.hasSnapshot()) {
                    // The snapshot is copied only for a non-death clone of a transformed player.
                    // In every other case both entities' snapshots are cleared, so nothing from
                    // the old body is restored later.
                    if (!event.isWasDeath() && oldData.isTransformed()) {
                        // 非死亡复制且仍在变身态，复制快照
                        newEq.copyFrom(oldEq);
                    } else {
                        // 死亡或已退出变身：清除快照
                        oldEq.clearSnapshot();
                        newEq.clearSnapshot();
                    }
                }
            } catch (Throwable ignored) {}

            // Attributes on the new entity are brought into line with the copied flag before the
            // state is broadcast.
            reconcileAttributes(sp);
            // 广播变身状态
            boolean isTransformed = newData.isTransformed();
            broadcastTransformState(sp, isTransformed);
            // 同步已解锁形态给客户端
            try {
                UnlockedFormsSyncMessage syncMessage = new UnlockedFormsSyncMessage(sp.getId(), newData.getUnlockedForms(), newData.getPermanentExtraForms());
                PacketDistributor.sendToPlayer(sp, syncMessage);
                // 同步已解锁能力给客户端
                UnlockedAbilitiesSyncMessage abilitiesSyncMessage = new UnlockedAbilitiesSyncMessage(sp.getId(), newData.getUnlockedAbilities());
                PacketDistributor.sendToPlayer(sp, abilitiesSyncMessage);
                // 同步光辉能量状态
                GlitterEnergySyncMessage glitterMsg = new GlitterEnergySyncMessage(sp.getId(), newData.getGlitterEnergy());
                PacketDistributor.sendToPlayer(sp, glitterMsg);
                // 同步光辉模式状态
                if (newData.isInGlitterMode()) {
                    GlitterModeSyncMessage glitterModeMsg = new GlitterModeSyncMessage(sp.getId(), true, newData.getPreGlitterType());
                    PacketDistributor.sendToPlayer(sp, glitterModeMsg);
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * 破坏玩家周围阻碍移动的方块（甜浆果丛、蜘蛛网、藤蔓）
     */
    private static void trampleEnvironmentBlocks(ServerPlayer player) {
        // Breaks sweet berry bushes, cobwebs and vines inside a box around the player scaled by
        // body size. It is reached through landingTrample.
        net.minecraft.world.level.Level level = player.level();
        // 获取实际缩放倍数
        double scale = 1.0;
        // A scale of 1.0 is assumed if reading the attribute throws.
        try { scale = player.getAttributeValue(Attributes.SCALE); } catch (Throwable ignored) {}
        // 碰撞箱按体型向外扩展 0.3 * scale
        net.minecraft.world.phys.AABB box = player.getBoundingBox().inflate(0.3 * Math.max(1.0, scale), 0.2, 0.3 * Math.max(1.0, scale));
        // The box is widened by 0.3 times the scale horizontally, never less than 0.3, and by 0.2
        // vertically. At scale 6 it grows 1.8 blocks on each side. The floors of its corners give
        // inclusive block bounds for the loops.
        int minX = net.minecraft.util.Mth.floor(box.minX);
        int maxX = net.minecraft.util.Mth.floor(box.maxX);
        int minY = net.minecraft.util.Mth.floor(box.minY);
        int maxY = net.minecraft.util.Mth.floor(box.maxY);
        int minZ = net.minecraft.util.Mth.floor(box.minZ);
        int maxZ = net.minecraft.util.Mth.floor(box.maxZ);

        // Counts successful breaks across the whole box.
        int broken = 0;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(x, y, z);
                    net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
                    if (!state.isAir()) {
                        // 允许踩碎的方块：甜浆果丛/蜘蛛网/藤蔓
                        boolean breakable = false;
                        // Non-air blocks are tested against the three block types; all other
                        // blocks are left untouched.
                        if (state.is(net.minecraft.world.level.block.Blocks.SWEET_BERRY_BUSH)
                                || state.is(net.minecraft.world.level.block.Blocks.COBWEB)
                                || state.is(net.minecraft.world.level.block.Blocks.VINE)) {
                            breakable = true;
                        }
                        if (breakable) {
                            // destroyBlock with true drops the blocks' items. Only breaks that
                            // succeed count towards the cap.
                            if (level.destroyBlock(pos, true)) {
                                broken++;
                                // The check follows the increment, so the method returns right
                                // after the 13th block is broken.
                                if (broken > 12) return; // 单次最多破坏 13 个方块
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Damages and knocks back living entities in a small box around the player.
     */
    private static void trampleNearbyEntities(ServerPlayer player, ServerLevel level, double scale) {
        // 半径 = 0.5 * sqrt(scale)；伤害 5 点
        double radius = 0.5 * Math.sqrt(Math.max(1.0, scale));
        float damage = 5.0f;
        // The radius is 0.5 times the square root of the scale, with scale at least 1, so scale 4
        // gives 1.0 and scale 1 gives 0.5. The box spans 0.5 below the feet to 2.0 above.
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(player.getX() - radius, player.getY() - 0.5, player.getZ() - radius, player.getX() + radius, player.getY() + 2.0, player.getZ() + radius);
        // The filter skips the player and dead entities; only LivingEntity instances are hurt.
        for (net.minecraft.world.entity.Entity entity : level.getEntities(player, area, ent -> ent != player && ent.isAlive())) {
            if (entity instanceof net.minecraft.world.entity.LivingEntity living) {
                living.hurt(com.melrovan.ultraman.common.damage.UltramanDamageSources.get(level).trample(player), damage);
                // 轻微击退
                double vx = living.getX() - player.getX();
                double vz = living.getZ() - player.getZ();
                // The 1e-4 floor keeps the division finite when an entity stands at the player's
                // exact x and z.
                double len = Math.max(1e-4, Math.sqrt(vx * vx + vz * vz));
                living.push((vx / len) * 0.5, 0.6, (vz / len) * 0.5);
                // The push is horizontal, 0.5 away from the player, plus 0.6 upward. hurtMarked
                // makes the server send the new velocity to clients.
                living.hurtMarked = true;
            }
        }
    }

    /**
     * 落地后的一次性踩踏触发
     */
    public static void landingTrample(ServerPlayer player) {
        // Only the block trampling runs here, and any error is swallowed so landing is never
        // interrupted.
        try {
            trampleEnvironmentBlocks(player);
        } catch (Throwable ignored) {}
    }
    /**
     * 玩家重生事件，重置变身状态并同步数据
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawn resets: data is reloaded from the file, the player is made untransformed and
        // full-scale, the data is saved, the equipment snapshot is cleared, and attributes are
        // reconciled before anything is sent.
        Player player = event.getEntity();
        if (player instanceof ServerPlayer sp) {
            // 从文件重新加载数据
            UltramanEnergyData data = UltramanEnergyData.getData(sp);
            // The file is reloaded before the flags are reset, so the saved values replace
            // whatever the respawned entity currently holds.
            data.loadFromFile(sp);
            UltramanMod.LOGGER.info("  PlayerRespawn: Loaded data for {}, ultramanType={}, unlockedAbilities={}", 
                sp.getName().getString(), data.getUltramanType(), data.getUnlockedAbilities().size());
            // Respawn always ends the transformation, whatever the loaded file said.
            data.setTransformed(false);
            data.setFullScale(true);
            data.saveToFile(sp);
            UltramanMod.LOGGER.info("  PlayerRespawn: Saved data for {}, unlockedAbilities={}", 
                sp.getName().getString(), data.getUnlockedAbilities().size());
            try {
                UltramanEquipmentData eq = UltramanEquipmentData.get(sp);
                // Clearing the snapshot here means equipment kept from a transformed death is
                // never restored.
                eq.clearSnapshot();
            } catch (Throwable ignored) {}
            // With the flag now false, reconcileAttributes removes any leftover health marker and
            // the other modifiers.
            reconcileAttributes(sp);
            // 同步到客户端
            broadcastTransformState(sp, false);
            
            // 重生时使用延迟同步机制
            pendingStateSyncTicks.put(sp.getUUID(), SYNC_DELAY_TICKS);
            // Arms the same two-stage delayed sync used on login.
            COMPLETED_FIRST_SYNC.remove(sp.getUUID()); // 清除同步标记以允许第二次同步
            
            // 同步能量数据到客户端
            float currentEnergy = data.getCurrentEnergy();
            // Energy goes to the player and to trackers as two separate sends.
            EnergySyncMessage energySyncMsg = new EnergySyncMessage(sp.getId(), currentEnergy);
            PacketDistributor.sendToPlayer(sp, energySyncMsg);
            PacketDistributor.sendToPlayersTrackingEntity(sp, energySyncMsg);
            
            // 同步已解锁形态给客户端
            try {
                UnlockedFormsSyncMessage syncMessage = new UnlockedFormsSyncMessage(sp.getId(), data.getUnlockedForms(), data.getPermanentExtraForms());
                PacketDistributor.sendToPlayer(sp, syncMessage);
                // 同步已解锁能力给客户端
                UnlockedAbilitiesSyncMessage abilitiesSyncMessage = new UnlockedAbilitiesSyncMessage(sp.getId(), data.getUnlockedAbilities());
                PacketDistributor.sendToPlayer(sp, abilitiesSyncMessage);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * 当玩家开始追踪另一个玩家时，发送目标玩家的状态
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Fires when one player begins tracking another. Only the tracked player's state is sent,
        // and only to that new tracker.
        if (event.getTarget() instanceof ServerPlayer target) {
            if (event.getEntity() instanceof ServerPlayer tracker) {
                // 发送被追踪玩家的状态给追踪者
                sendTransformStateTo(target, tracker);
            }
        }
    }

    /**
     * 玩家死亡事件：变身状态下取消死亡，改为强制解除变身并复活
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Only transformed players are intercepted; every other death proceeds normally.
        if (event.getEntity() instanceof ServerPlayer player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            // Cancelling the event keeps the player alive. The rest of this block stands in for
            // death by emptying energy, ending the transformation and granting short revival
            // effects.
            if (data.isTransformed()) {
                // 取消死亡事件（防止物品掉落）
                event.setCanceled(true);

                // 石化状态下不执行其他复活逻辑，保持石化状态
                if (data.isStoneMode()) {
                    // In stone mode, health is refilled and the player stays petrified and
                    // transformed; no other revival step runs.
                    player.setHealth(player.getMaxHealth());
                    return;
                }

                // 停止光线并广播停止信号（死亡时）
                boolean wasBeamActive = BeamStateMessage.isBeamActive(player.getUUID());

                // 清理玩家的音效状态
                BeamStateMessage.clearPlayerSoundState(player.getUUID());

                // On death the beam stop packet goes to trackers only, not to the player, unlike
                // in onTransformEnd.
                if (wasBeamActive) {
                    // 广播停止信号给所有正在追踪该玩家的客户端
                    BeamStateSyncMessage beamStopMsg = new BeamStateSyncMessage(player.getId(), false, false, player.isFallFlying());
                    PacketDistributor.sendToPlayersTrackingEntity(player, beamStopMsg);

                    // 发送停止音效的 SoundSyncMessage
                    SoundSyncMessage soundStopMsg = SoundSyncMessage.stopSound(
                        player.getId(),
                        ModSounds.SPACIUM.get(),
                        player.getX(), player.getEyeY(), player.getZ()
                    );
                    PacketDistributor.sendToPlayersTrackingEntity(player, soundStopMsg);
                }

                // 能量设置为0
                data.setCurrentEnergy(0);

                // 清除光辉能量
                if (data.getGlitterEnergy() > 0) {
                    // After this, energy is 0, health is 1, and three ambient, hidden effects are
                    // added: fire resistance for 200 ticks, regeneration II for 200 ticks and
                    // resistance II for 100 ticks.
                    data.clearGlitterEnergy();
                }

                // 生命值设置为1
                player.setHealth(1.0F);
                
                // 添加复活药水效果
                try {
                    // 防火（10秒）
                    player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 10 * 20, 0, true, false));
                    // 生命恢复（2级，10秒）
                    player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 10 * 20, 1, true, false));
                    // 抗性提升（2级，5秒）
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 5 * 20, 1, true, false));
                } catch (Throwable e) {
                    // Only the effect failure is logged; the revival goes on with whatever effects
                    // were applied.
                    UltramanMod.LOGGER.warn("Failed to add revival effect to player {}: {}", player.getName().getString(), e.getMessage());
                }
                
                // 播放不死图腾音效
                try {
                    player.level().playSound(null, player.blockPosition(), 
                        net.minecraft.sounds.SoundEvents.TOTEM_USE, 
                        net.minecraft.sounds.SoundSource.PLAYERS, 
                        1.0F, 1.0F);
                } catch (Throwable ignored) {}

                // 播放该奥特曼专属死亡音效
                try {
                    String ultramanType = data.getUltramanType();
                    SoundEvent deathSound = com.melrovan.ultraman.registry.ModSounds.getDeathSoundForType(ultramanType);
                    // The type-specific death sound plays after the totem sound at volume 1.2. A
                    // missing sound is logged, not treated as an error.
                    if (deathSound != null) {
                        player.level().playSound(null, player.blockPosition(), deathSound, SoundSource.PLAYERS, 1.2F, 1.0F);
                        UltramanMod.LOGGER.info("Playing death sound for {}: {}", ultramanType, deathSound.getLocation());
                    } else {
                        UltramanMod.LOGGER.warn("No death sound found for ultraman type: {}", ultramanType);
                    }
                } catch (Throwable e) {
                    UltramanMod.LOGGER.warn("Failed to play death sound: {}", e.getMessage());
                }
                
                // 播放死亡动画
                try {
                    // The death animation goes to trackers and to the player.
                    DeathAnimationMessage deathAnimMsg = new DeathAnimationMessage(player.getId());
                    PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, deathAnimMsg);
                } catch (Throwable ignored) {}
                
                // 同步能量状态到客户端
                EnergySyncMessage energySyncMsg = new EnergySyncMessage(player.getId(), 0);
                // Energy 0 goes to the player and to trackers; glitter 0 goes to the player only.
                PacketDistributor.sendToPlayer(player, energySyncMsg);
                PacketDistributor.sendToPlayersTrackingEntity(player, energySyncMsg);
                
                // 同步光辉能量状态到客户端
                GlitterEnergySyncMessage glitterSyncMsg = new GlitterEnergySyncMessage(player.getId(), 0);
                PacketDistributor.sendToPlayer(player, glitterSyncMsg);

                // 发送解除变身发光特效消息
                try {
                    // The detransform glow uses the type that is still stored and is skipped for a
                    // null or empty type.
                    String ultramanType = data.getUltramanType();
                    if (ultramanType != null && !ultramanType.isEmpty()) {
                        DetransformGlowMessage glowMsg = new DetransformGlowMessage(player.getId(), ultramanType);
                        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, glowMsg);
                    }
                } catch (Throwable ignored) {}

                // 启动解除变身延迟（20 ticks）
                data.setDetransformDelayActive(true, 20);

                // 清除光剑状态
                data.setBladeActive(false);
                // 清理超王模式
                if (data.isSuperTaroMode()) {
                    // Super Taro mode is ended before the transformed flag is cleared.
                    com.melrovan.ultraman.common.handlers.SuperTaroHandler.deactivateSuperTaroWithEnergyRestore(player);
                }

                // 解除变身
                data.setTransformed(false);
                // Full scale is reset to true before saving, matching respawn and death clones.
                data.setFullScale(true);
                // 保存状态
                try { data.saveToFile(player); } catch(Throwable ignored) {}

                // Attributes are removed directly, so the next tick finds no health marker and
                // does not run onTransformEnd for this death.
                removeServerAttributes(player);
                // After the broadcast, the equipment restore is scheduled for one second later, as
                // on other detransform paths.
                broadcastTransformState(player, false);

                // 延迟 1 秒还原装备
                scheduleEquipmentRestore(player, 1000);
            }
        }
    }

    /**
     * 启动治疗窗口：在指定 tick 数内保持满血
     */
    public static void startHealWindow(Player player, int ticks) {
        // Negative tick counts are clamped to 0. A zero window gives no top-up and is removed on
        // the next tick. A new call replaces any running window.
        healWindow.put(player.getUUID(), Math.max(0, ticks));
    }

    /**
     * 向追踪者和自己广播玩家的变身状态与能量
     */
    public static void broadcastTransformState(ServerPlayer player, boolean transformed) {
        // Uses the transformed argument, not the stored flag, so callers can announce a state
        // before or after saving it. The flying bit is true only when transformed and fall-flying.
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        TransformStateSyncMessage message = new TransformStateSyncMessage(
                player.getId(),
                transformed,
                data.isFullScale(),
                data.getUltramanType(),
                transformed && player.isFallFlying()
        );
        // Sending to trackers does not reach the player, so each packet also goes to the player
        // separately.
        PacketDistributor.sendToPlayersTrackingEntity(player, message);
        // 同时发送给自己
        PacketDistributor.sendToPlayer(player, message);
        // 同步能量状态
        PacketDistributor.sendToPlayersTrackingEntity(player, new com.melrovan.ultraman.network.EnergySyncMessage(player.getId(), data.getCurrentEnergy()));
        PacketDistributor.sendToPlayer(player, new com.melrovan.ultraman.network.EnergySyncMessage(player.getId(), data.getCurrentEnergy()));
    }
    
    /**
     * 将目标玩家的变身状态发送给指定客户端
     */
    private static void sendTransformStateTo(ServerPlayer target, ServerPlayer receiver) {
        // Builds a full snapshot of one player for one receiver. Flying is taken from
        // FlightPoseMessage rather than isFallFlying, unlike broadcastTransformState.
        UltramanEnergyData data = UltramanEnergyData.getData(target);
        // 检查目标玩家是否正在飞行
        boolean isFlying = FlightPoseMessage.isPlayerFlying(target);

        // The receiver gets transformation state, energy and unlocked forms in that order.
        TransformStateSyncMessage message = new TransformStateSyncMessage(
                target.getId(),
                data.isTransformed(),
                data.isFullScale(),
                data.getUltramanType(),
                data.isTransformed() && isFlying  // 目标玩家变身且正在飞行
        );
        PacketDistributor.sendToPlayer(receiver, message);
        UltramanMod.LOGGER.debug("Sent full sync for {} to {} (transformed={}, flying={})",
            target.getName().getString(), receiver.getName().getString(), data.isTransformed(), isFlying);
        // 同步能量状态
        PacketDistributor.sendToPlayer(receiver, new com.melrovan.ultraman.network.EnergySyncMessage(target.getId(), data.getCurrentEnergy()));
        // 同步已解锁形态
        UnlockedFormsSyncMessage formsMessage = new UnlockedFormsSyncMessage(target.getId(), data.getUnlockedForms(), data.getPermanentExtraForms());
        PacketDistributor.sendToPlayer(receiver, formsMessage);

        // 目标玩家变身后正在飞行时，补发飞行动画与飞行姿势
        if (data.isTransformed() && isFlying) {
            // The flight animation and pose start packets are resent only for a transformed,
            // flying target, so a client that began tracking mid-flight shows the pose.
            FlightAnimationSyncMessage flightMsg = new FlightAnimationSyncMessage(target.getId(), FlightAnimationMessage.State.START);
            PacketDistributor.sendToPlayer(receiver, flightMsg);
            FlightPoseSyncMessage poseMsg = new FlightPoseSyncMessage(target.getId(), FlightPoseMessage.Action.START);
            PacketDistributor.sendToPlayer(receiver, poseMsg);
        }
    }
    
    /**
     * 将所有其他在线玩家的变身状态发送给该玩家
     */
    private static void sendAllTransformStatesTo(ServerPlayer receiver) {
        // Sends every online player except the receiver itself, compared by reference.
        MinecraftServer server = receiver.server;
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other != receiver) {
                sendTransformStateTo(other, receiver);
            }
        }
    }

    /**
     * 应用某种奥特曼的变身属性修饰符
     */
    public static void applyServerAttributes(ServerPlayer player) {
        // Applies modifiers for the stored type. Giant-only modifiers follow the full-scale flag,
        // while health, step height, water efficiency and attack speed are applied in both sizes.
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        String ultramanType = data.getUltramanType();
        boolean fullScale = data.isFullScale();

        // 巨大状态：体型/移动/交互距离/跳跃相关属性
        if (fullScale) {
            // fullScale chooses between adding the giant-only modifiers and stripping them; the
            // scale target changes in both cases.
            applyGiantOnly(player, ultramanType);
        } else {
            removeGiantOnly(player);
        }

        // 最大生命值修饰符
        var health = player.getAttribute(Attributes.MAX_HEALTH);
        // The health bonus is added only when absent, so an existing HEALTH_MOD keeps its earlier
        // value even if the type has changed. Leonixon uses the same id.
        if (health != null && !health.hasModifier(HEALTH_MOD)) {
            double healthBonus = UltramanStats.getHealthBonus(ultramanType);
            health.addPermanentModifier(new AttributeModifier(
                HEALTH_MOD, healthBonus, AttributeModifier.Operation.ADD_VALUE));
            player.refreshDimensions();
        }

        // 台阶高度修饰符（按奥特曼类型查表）
        var step = player.getAttribute(Attributes.STEP_HEIGHT);
        if (step != null) {
            double stepHeight = UltramanStats.getStepHeight(ultramanType);
            // Step height is stored as an absolute target, so the base value is subtracted. A
            // table value of 1.5 on a base of 0.6 adds 0.9.
            double add = stepHeight - step.getBaseValue(); // 与基础值相减
            step.removeModifier(STEP_MOD);
            step.addPermanentModifier(new AttributeModifier(STEP_MOD, add, AttributeModifier.Operation.ADD_VALUE));
        }

        // 水下移动效率提升
        var waterEff = player.getAttribute(Attributes.WATER_MOVEMENT_EFFICIENCY);
        if (waterEff != null) {
            // A fixed +1.0 water movement efficiency is applied for every type, in both sizes.
            waterEff.removeModifier(WATER_EFF_MOD);
            waterEff.addPermanentModifier(new AttributeModifier(WATER_EFF_MOD, WATER_EFFICIENCY, AttributeModifier.Operation.ADD_VALUE));
        }

        // 攻击速度
        var attackSpeed = player.getAttribute(Attributes.ATTACK_SPEED);
        if (attackSpeed != null) {
            double attackSpeedValue;
            // Tiga and Trigger ids, matched case-insensitively, read the attack speed of the
            // player's current form; other types read the per-type table.
            if (ultramanType != null && ultramanType.toLowerCase().contains("tiga")) {
                // Tiga 有多形态，根据当前形态获取具体的攻速
                var statsForPlayer = UltramanStats.getTigaStatsForPlayer(player);
                attackSpeedValue = statsForPlayer.attackSpeed;
            } else if (ultramanType != null && ultramanType.toLowerCase().contains("trigger")) {
                // Trigger 有多形态，根据当前形态获取具体的攻速
                var triggerStats = UltramanStats.getTriggerStatsForPlayer(player);
                attackSpeedValue = triggerStats.attackSpeed;
            } else {
                attackSpeedValue = UltramanStats.getAttackSpeed(ultramanType);
            }
            // The offset is taken from 4.0, not from the attribute's base. A target of 2.5 gives
            // -1.5. A zero offset adds no modifier, but the old one is still removed first.
            double add = attackSpeedValue - 4.0; // 以 4.0 为基准
            attackSpeed.removeModifier(ATTACK_SPEED_MOD);
            if (add != 0.0) {
                attackSpeed.addPermanentModifier(new AttributeModifier(ATTACK_SPEED_MOD, add, AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    // === 莱奥尼克斯属性管理 ===
    private static final ResourceLocation LEONIXON_ATTACK_MOD = UltramanMod.prefix("leonixon_attack_damage");
    /**
     * Ids for Leonixon's extra modifiers. Only removeLeonixonAttributes takes them off.
     */
    private static final ResourceLocation LEONIXON_ARMOR_MOD = UltramanMod.prefix("leonixon_armor");
    private static final ResourceLocation LEONIXON_TOUGHNESS_MOD = UltramanMod.prefix("leonixon_armor_toughness");

    /**
     * 为莱奥尼克斯变身添加特殊属性：血量+20、攻击力+2.5、护甲+20、护甲韧性+20
     */
    public static void applyLeonixonAttributes(ServerPlayer player) {
        // 血量+20
        var health = player.getAttribute(Attributes.MAX_HEALTH);
        // Shares HEALTH_MOD with the stats path, so the generic marker check and
        // removeServerAttributes also cover Leonixon. The +20 is added only if no health marker
        // exists yet.
        if (health != null && !health.hasModifier(HEALTH_MOD)) {
            health.addPermanentModifier(new AttributeModifier(HEALTH_MOD, 20.0, AttributeModifier.Operation.ADD_VALUE));
            player.refreshDimensions();
        }

        // 攻击力+2.5
        var attackDamage = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null) {
            // Attack, armour and toughness are removed and then re-added, so repeated calls never
            // stack.
            attackDamage.removeModifier(LEONIXON_ATTACK_MOD);
            attackDamage.addPermanentModifier(new AttributeModifier(LEONIXON_ATTACK_MOD, 2.5, AttributeModifier.Operation.ADD_VALUE));
        }

        // 护甲+20
        var armor = player.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(LEONIXON_ARMOR_MOD);
            armor.addPermanentModifier(new AttributeModifier(LEONIXON_ARMOR_MOD, 20.0, AttributeModifier.Operation.ADD_VALUE));
        }

        // 护甲韧性+20
        var toughness = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (toughness != null) {
            toughness.removeModifier(LEONIXON_TOUGHNESS_MOD);
            toughness.addPermanentModifier(new AttributeModifier(LEONIXON_TOUGHNESS_MOD, 20.0, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * 移除莱奥尼克斯变身添加的特殊属性：攻击力、护甲、护甲韧性
     */
    public static void removeLeonixonAttributes(ServerPlayer player) {
        // 攻击力
        var attackDamage = player.getAttribute(Attributes.ATTACK_DAMAGE);
        // HEALTH_MOD stays in place here; removeServerAttributes takes it off later.
        if (attackDamage != null) {
            attackDamage.removeModifier(LEONIXON_ATTACK_MOD);
        }

        // 护甲
        var armor = player.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(LEONIXON_ARMOR_MOD);
        }

        // 护甲韧性
        var toughness = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (toughness != null) {
            toughness.removeModifier(LEONIXON_TOUGHNESS_MOD);
        }

        // 注意：血量修饰符会在 removeServerAttributes 中统一移除
    }

    // 应用巨大模式相关属性
    public static void applyGiantOnly(ServerPlayer player, String ultramanType) {
        // SCALE 属性由平滑过渡系统处理（见 applySmoothScale），这里只取目标缩放值
        double scaleValue = UltramanStats.getScale(ultramanType);

        // 移动速度倍率
        double speedMultiplier = UltramanStats.getSpeedMultiplier(ultramanType);
        // 交互距离 绝对值设定
        double blockReachAbs = UltramanStats.getBlockReach(ultramanType);
        // Reach values are absolute targets from the stats table, converted to offsets below.
        double entityReachAbs = UltramanStats.getEntityReach(ultramanType);
        // 跳跃增益
        double jumpBoostValue = UltramanStats.getJumpBoost(ultramanType);

        // 设置平滑缩放目标值
        // 不直接给 SCALE 属性添加修饰符，由 tickSmoothScale + applySmoothScale 处理
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // Only the smooth-scale target is set here. The SCALE attribute follows on later ticks
        // through tickSmoothScale and applySmoothScale.
        com.melrovan.ultraman.common.scale.SmoothScaleData smoothScale = data.getSmoothScale();
        // This overwrites any target set earlier, including the 6.0 from onTransformBegin.
        smoothScale.setTargetScale((float)scaleValue);
        // 变大过渡前延迟 20 ticks（1秒），然后线性过渡
        smoothScale.setScaleTickDelay(20);
        smoothScale.setEasingType(com.melrovan.ultraman.common.scale.SmoothScaleData.EasingType.LINEAR);

        // 移动速度：按倍率叠加（ADD_MULTIPLIED_TOTAL）
        var move = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // ADD_MULTIPLIED_TOTAL multiplies the final speed by one plus the value, so 0.5 gives 1.5
        // times the speed.
        if (move != null) {
            move.removeModifier(SPEED_MOD);
            move.addPermanentModifier(new AttributeModifier(
                SPEED_MOD, speedMultiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        
        // 特殊地形移动速度单独处理：浆果丛/灵魂沙/灵魂土移动速度提升100%
        // 检查玩家脚下或所在方块是否为特殊地形
        boolean onTerrainSlow = false;
        // Checked only when this method runs, so the terrain bonus reflects where the player stood
        // at that moment. Berry bushes count at the feet; soul sand and soul soil count in the
        // block below.
        try {
            net.minecraft.core.BlockPos pos = player.blockPosition();
            var bsFeet = player.level().getBlockState(pos);
            var bsBelow = player.level().getBlockState(pos.below());
            // A lookup error leaves onTerrainSlow false, which removes any existing terrain bonus.
            onTerrainSlow = bsFeet.is(net.minecraft.world.level.block.Blocks.SWEET_BERRY_BUSH)
                    || bsBelow.is(net.minecraft.world.level.block.Blocks.SOUL_SAND)
                    || bsBelow.is(net.minecraft.world.level.block.Blocks.SOUL_SOIL);
        } catch (Throwable ignored) {}
        
        // 特殊地形速度提升：使用 ADD_MULTIPLIED_TOTAL 实现100%提升
        var move2 = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (move2 != null) {
            // A +1.0 multiplied-total modifier doubles final speed on such terrain and is added
            // only once; leaving the terrain removes it on the next call.
            if (onTerrainSlow && !move2.hasModifier(TERRAIN_SPEED_MOD)) {
                // 玩家站在特殊地形上，添加100%移速提升
                move2.addPermanentModifier(new AttributeModifier(
                    TERRAIN_SPEED_MOD, 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            } else if (!onTerrainSlow && move2.hasModifier(TERRAIN_SPEED_MOD)) {
                // 玩家离开特殊地形，移除额外速度修饰符
                move2.removeModifier(TERRAIN_SPEED_MOD);
            }
        }

        // 方块交互距离：设为绝对值
        var blockReach = player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE);
        if (blockReach != null) {
            // The base is subtracted so the final range equals the table value: a table value of
            // 20 on a base of 4.5 adds 15.5.
            double add = blockReachAbs - blockReach.getBaseValue();
            blockReach.removeModifier(BLOCK_REACH_MOD);
            blockReach.addPermanentModifier(new AttributeModifier(BLOCK_REACH_MOD, add, AttributeModifier.Operation.ADD_VALUE));
        }

        // 实体交互距离：设为绝对值
        var entityReach = player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        if (entityReach != null) {
            // Same absolute-to-offset conversion as block reach, for entity reach.
            double add = entityReachAbs - entityReach.getBaseValue();
            entityReach.removeModifier(ENTITY_REACH_MOD);
            entityReach.addPermanentModifier(new AttributeModifier(ENTITY_REACH_MOD, add, AttributeModifier.Operation.ADD_VALUE));
        }

        // 跳跃高度修饰符
        var jump = player.getAttribute(UltramanAttributes.JUMP_BOOST);
        // The jump boost is a plain ADD_VALUE on the mod's own attribute, replaced on each call.
        if (jump != null) {
            jump.removeModifier(JUMP_MOD);
            jump.addPermanentModifier(new AttributeModifier(
                JUMP_MOD, jumpBoostValue, AttributeModifier.Operation.ADD_VALUE));
        }

        // Dimensions are refreshed once after all modifiers change.
        player.refreshDimensions();
    }
    /**
     * Undoes only the giant-only parts of applyGiantOnly. Health, step height, water efficiency
     * and attack speed stay applied, because the human-sized branch of applyServerAttributes still
     * uses them.
     */
    public static void removeGiantOnly(ServerPlayer player) {
        // SCALE 属性由平滑过渡系统恢复，这里只将平滑缩放目标值设为 1.0
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        com.melrovan.ultraman.common.scale.SmoothScaleData smoothScale = data.getSmoothScale();
        // The target returns to 1.0 after a 20-tick delay; the SCALE modifier disappears later as
        // applySmoothScale follows the animation down.
        smoothScale.setTargetScale(1.0f);
        // 延迟 20 ticks 后线性恢复
        smoothScale.setScaleTickDelay(20);
        smoothScale.setEasingType(com.melrovan.ultraman.common.scale.SmoothScaleData.EasingType.LINEAR);

        // 移除移动速度和其他交互修饰符
        var move = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // Base speed and terrain bonus are both removed, whatever the terrain.
        if (move != null) move.removeModifier(SPEED_MOD);
        
        // 移除特殊地形速度修饰符
        var move2 = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (move2 != null) move2.removeModifier(TERRAIN_SPEED_MOD);
        
        var blockReach = player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE);
        if (blockReach != null) blockReach.removeModifier(BLOCK_REACH_MOD);
        var entityReach = player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        if (entityReach != null) entityReach.removeModifier(ENTITY_REACH_MOD);
        var jump = player.getAttribute(UltramanAttributes.JUMP_BOOST);
        if (jump != null) jump.removeModifier(JUMP_MOD);
        
        player.refreshDimensions();
    }

    /**
     * Removes every modifier this handler adds except Leonixon's, clears the heal window and puts
     * hunger back. Both onTransformEnd and reconcileAttributes rely on this to clear the health
     * marker.
     */
    public static void removeServerAttributes(ServerPlayer player) {
        // 平滑地移除缩放：从当前平滑值过渡回 1.0
        // SCALE 属性由平滑过渡系统处理，这里只设置目标值
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        com.melrovan.ultraman.common.scale.SmoothScaleData smoothScale = data.getSmoothScale();
        // Decides between animating back to 1.0 and snapping to 1.0 at once.
        float currentScale = smoothScale.getCurrentScale();

        // 缩放差异足够大时，设置过渡目标值为1.0，由 applySmoothScale 同步到 SCALE 属性
        if (Math.abs(currentScale - 1.0f) > 0.01f) {
            // A scale more than 0.01 away from 1.0 shrinks smoothly after 20 ticks, and the
            // attribute keeps following through applySmoothScale.
            smoothScale.setTargetScale(1.0f);
            smoothScale.setScaleTickDelay(20);  // 20 ticks 后开始恢复
            smoothScale.setEasingType(com.melrovan.ultraman.common.scale.SmoothScaleData.EasingType.LINEAR);
        } else {
            // 无需过渡，直接移除属性修饰符
            smoothScale.setScaleInstant(1.0f);
            // Near 1.0 the scale snaps and the modifier is removed at once, since there is nothing
            // to animate.
            var scale = player.getAttribute(Attributes.SCALE);
            if (scale != null) {
                scale.removeModifier(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "ultraman_scale"));
            }
        }

        // 清除跟踪记录
        lastAppliedScale.remove(player.getUUID());

        // With the tracking entry cleared above, the next applySmoothScale always refreshes
        // dimensions. Health is capped at the lowered maximum after the marker goes.
        var health = player.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(HEALTH_MOD);
            // Current health above the new maximum is cut down to it; lower health is left as it
            // is.
            if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
        }

        // 删除其他修饰符
        var blockReach = player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE);
        if (blockReach != null) blockReach.removeModifier(BLOCK_REACH_MOD);
        var entityReach = player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        if (entityReach != null) entityReach.removeModifier(ENTITY_REACH_MOD);
        var move = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (move != null) move.removeModifier(SPEED_MOD);
        var step = player.getAttribute(Attributes.STEP_HEIGHT);
        if (step != null) step.removeModifier(STEP_MOD);
        var waterEff = player.getAttribute(Attributes.WATER_MOVEMENT_EFFICIENCY);
        if (waterEff != null) waterEff.removeModifier(WATER_EFF_MOD);
        
        // 删除特殊地形速度修饰符
        var move2 = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (move2 != null) move2.removeModifier(TERRAIN_SPEED_MOD);

        // 移除攻速修饰符
        var attackSpeed = player.getAttribute(Attributes.ATTACK_SPEED);
        if (attackSpeed != null) attackSpeed.removeModifier(ATTACK_SPEED_MOD);

        // 清理治疗窗口并恢复变身前的饥饿值
        healWindow.remove(player.getUUID());
        // The snapshot is removed and applied in one step, so hunger is restored once per
        // transformation. Without a snapshot the current food values stay.
        FoodSnapshot snap = savedFood.remove(player.getUUID());
        if (snap != null) {
            FoodData fd = player.getFoodData();
            fd.setFoodLevel(snap.food);
            fd.setSaturation(snap.saturation);
            setExhaustionSafe(fd, snap.exhaustion);
        }
    }

    // 调整玩家属性以匹配他们的变身状态，在登录或发生不一致时调用
    public static void reconcileAttributes(ServerPlayer player) {
        // Acts only on a mismatch between the flag and the HEALTH_MOD marker. It never runs
        // onTransformBegin's equipment, space or animation steps, and it uses
        // applyServerAttributes even for Leonixon types.
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        boolean transformed = data.isTransformed();
        boolean hasTransformAttributes = hasModifier(player, Attributes.MAX_HEALTH, HEALTH_MOD);
        // After this adds the marker, onPlayerTick sees no mismatch, so onTransformBegin does not
        // run for a player restored as transformed.
        if (transformed && !hasTransformAttributes) {
            applyServerAttributes(player);
        } else if (!transformed && hasTransformAttributes) {
            removeServerAttributes(player);
        }
    }

    // 检查玩家的某个属性上是否有指定的修饰符
    private static boolean hasModifier(Player player, Holder<Attribute> attribute, ResourceLocation id) {
        // A missing attribute instance counts as having no modifier.
        var inst = player.getAttribute(attribute);
        return inst != null && inst.hasModifier(id);
    }

    // 检查物品是否在白名单中（变身时不收起）
    private static boolean isWhitelistItem(ItemStack stack) {
        // Delegates to UltramanEquipmentData, so onTransformBegin and the equipment data share one
        // whitelist.
        return UltramanEquipmentData.isWhitelistItem(stack);
    }

    // 通过反射读取/设置饥饿消耗值
    private static float getExhaustionSafe(FoodData fd) {
        // Reads exhaustion by looking up the method name through reflection. Any failure, or a
        // result that is not a Float, yields 0, which the hunger snapshot then stores.
        try {
            java.lang.reflect.Method m = fd.getClass().getDeclaredMethod("getExhaustionLevel");
            m.setAccessible(true);
            Object v = m.invoke(fd);
            return v instanceof Float ? (float) v : 0f;
        } catch (Throwable ignored) {
            return 0f;
        }
    }

    /**
     * Writes exhaustion through reflection. A failure is ignored and leaves exhaustion unchanged.
     */
    private static void setExhaustionSafe(FoodData fd, float value) {
        try {
            java.lang.reflect.Method m = fd.getClass().getDeclaredMethod("setExhaustion", float.class);
            m.setAccessible(true);
            m.invoke(fd, value);
        } catch (Throwable ignored) {}
    }
    
    /**
     * 收回玩家的眼镖
     */
    private static void cleanupPlayerEyeSluggers(ServerPlayer player) {
        // Forces every eye slugger owned by this player to return, so none are left flying after a
        // forced detransform.
        try {
            // 获取玩家所在的世界
            ServerLevel level = player.serverLevel();
            
            // 搜索玩家周围的眼镖
            AABB searchBox = player.getBoundingBox().inflate(200.0); // 搜索200格范围内的眼镖
            // The search box is the player's bounding box widened by 200 blocks in every
            // direction; anything outside it is not recalled.
            List<EyeSluggerProjectile> eyeSluggers = level.getEntitiesOfClass(
                EyeSluggerProjectile.class, 
                searchBox
            );
            
            // 强制收回所有属于该玩家的眼镖
            for (EyeSluggerProjectile eyeSlugger : eyeSluggers) {
                // Ownership is compared by reference to this player entity. Projectiles already
                // removed are skipped.
                if (eyeSlugger.getOwner() == player && !eyeSlugger.isRemoved()) {
                    eyeSlugger.forceReturn();
                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * 清除玩家身上的所有负面效果
     */
    private static void clearNegativeEffects(ServerPlayer player) {
        // Strips harmful effects at transformation start. Errors are swallowed so the
        // transformation continues.
        try {
            // 获取所有活跃效果的副本，避免在遍历时修改集合
            java.util.List<MobEffectInstance> activeEffects = new java.util.ArrayList<>(player.getActiveEffects());
            
            // 移除所有负面效果（非有益效果）
            for (MobEffectInstance effect : activeEffects) {
                // Anything not marked beneficial is removed, neutral effects included. The loop
                // iterates a copy because removeEffect changes the live collection.
                if (!effect.getEffect().value().isBeneficial()) {
                    try {
                        player.removeEffect(effect.getEffect());
                    } catch (Throwable e) {
                        // 忽略单个效果移除失败
                    }
                }
            }
        } catch (Exception e) {
            // 忽略任何异常，避免变身过程中断
        }
    }

    /**
     * 将插在玩家身上的箭矢作为物品掉落
     */
    private static void removeStuckArrows(ServerPlayer player) {
        // Drops one arrow item per stuck arrow and then zeroes the count. The per-tick clear in
        // onPlayerTick removes arrows without drops.
        try {
            // 获取玩家身上插着的箭的数量
            int arrowCount = player.getArrowCount();
            
            // 如果有插着的箭，将它们全部移除
            if (arrowCount > 0) {
                // 生成掉落的箭实体
                for (int i = 0; i < arrowCount; i++) {
                    // 创建箭物品实体
                    ItemStack arrowStack = new ItemStack(Items.ARROW, 1);
                    // Each item spawns 1.0 above the player's feet.
                    ItemEntity itemEntity = new ItemEntity(
                        player.level(),
                        player.getX(),
                        player.getY() + 1.0D,
                        player.getZ(),
                        arrowStack
                    );
                    
                    // 给箭一些随机速度
                    double velocityX = (player.getRandom().nextDouble() - 0.5) * 0.2;
                    // Horizontal speed is random in [-0.1, 0.1) and upward speed in [0.1, 0.2), so
                    // the arrows scatter slightly upward.
                    double velocityY = player.getRandom().nextDouble() * 0.1 + 0.1;
                    double velocityZ = (player.getRandom().nextDouble() - 0.5) * 0.2;
                    itemEntity.setDeltaMovement(velocityX, velocityY, velocityZ);
                    
                    // 将箭实体添加到世界中
                    player.level().addFreshEntity(itemEntity);
                }
                
                // 清除所有插着的箭
                player.setArrowCount(0);
            }
        } catch (Exception e) {
            // 忽略任何异常，避免变身过程中断
        }
    }
}
