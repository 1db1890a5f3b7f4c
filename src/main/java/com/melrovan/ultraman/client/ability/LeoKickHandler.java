/*
 * Runs a client-side, tick-by-tick state machine for a kick ability of the local player. IDLE
 * waits for the ability key, JUMP lifts the player for 40 ticks, UP holds for 5 ticks, ON dashes
 * along the look direction until a hit countdown or an 80-tick timeout ends it, and COOLDOWN waits
 * out 240 ticks while handling the landing animation. clientTick must be called once per client
 * tick, and it alone reaches the start methods and enterCooldown. Each of those resets the phase
 * counter, plays an animation on layer 2 and reports the new state to the server. Phase and
 * countdown data live in UUID-keyed maps, while the cooldown counter is one static value.
 */
package com.melrovan.ultraman.client.ability;

import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.flight.UltramanFlightHandler;
import com.melrovan.ultraman.client.input.ModKeyBindings;
import com.melrovan.ultraman.client.render.LeoKickVfxState;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.common.skillcopy.SkillCopySlot;
import com.melrovan.ultraman.network.LeoKickDamageMessage;
import com.melrovan.ultraman.network.LeoKickMessage;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Every member is static, so state persists between ticks. Each map falls back to a default when a
 * UUID has no entry: IDLE phase, 0 ticks, or -1 for the countdowns.
 */
public class LeoKickHandler {
    
    /**
     * 冲击技能状态
     */
    public enum KickPhase {
        IDLE,           // 空闲
        JUMP,           // 起飞阶段 (40 ticks)
        UP,             // 腾空阶段 (5 ticks)
        ON,             // 冲刺阶段 (直到命中或超时)
        COOLDOWN        // 硬直阶段
    }
    
    /** 每个客户端玩家的冲击状态 */
    private static final Map<UUID, KickPhase> KICK_PHASES = new ConcurrentHashMap<>();
    
    /** 每个客户端玩家的阶段计时器 */
    private static final Map<UUID, Integer> PHASE_TICKS = new ConcurrentHashMap<>();
    
    /** 每个客户端玩家的起飞起始高度 */
    private static final Map<UUID, Double> JUMP_START_Y = new ConcurrentHashMap<>();
    
    /** 每个客户端玩家的命中倒计时 */
    private static final Map<UUID, Integer> HIT_COUNTDOWN = new ConcurrentHashMap<>();
    
    /** 每个客户端玩家的落地动画倒计时 */
    private static final Map<UUID, Integer> LANDING_COUNTDOWN = new ConcurrentHashMap<>();
    
    /** 每个客户端玩家是否在等待落地 */
    private static final Map<UUID, Boolean> WAITING_FOR_GROUND = new ConcurrentHashMap<>();
    
    /** 每个客户端玩家等待落地的tick计数（用于超时保护） */
    private static final Map<UUID, Integer> WAITING_TICKS = new ConcurrentHashMap<>();
    
    // 起飞阶段持续时间 (40 ticks)
    private static final int JUMP_DURATION = 40;
    
    // 腾空阶段持续时间 (5 ticks)
    private static final int UP_DURATION = 5;
    
    // 冲刺阶段持续时间 (80 ticks)
    private static final int ON_DURATION = 80;
    
    // 冷却时间 (240 ticks)
    private static final int COOLDOWN_DURATION = 240;
    
    // 所需能量
    private static final float ENERGY_COST = 50.0f;
    
    
    // 基础伤害 (200)
    private static final float BASE_DAMAGE = 200.0f;
    
    // 高度伤害系数 (25 伤害/格)
    private static final float HEIGHT_DAMAGE_PER_BLOCK = 25.0f;
    
    // 最大伤害 (450，约 10 格)
    private static final float MAX_DAMAGE = 450.0f;
    
    // 起飞阶段速度 (向上)
    private static final float JUMP_SPEED = 0.8f;
    
    // 冲刺阶段速度 (向前)
    private static final float DASH_SPEED = 1.5f;
    
    /** 当前冷却时间 */
    private static int cooldownTicks = 0;
    
    /**
     * 获取玩家化身的当前尺寸缩放，失败时返回默认值 1.0
     */
    private static double getPlayerScale(LocalPlayer player) {
        // Any failure while reading the scale attribute yields 1.0, so callers then pick the
        // normal-size speeds.
        try {
            return player.getAttributeValue(Attributes.SCALE);
        } catch (Throwable ignored) {
            return 1.0;
        }
    }
    
    /**
     * 客户端Tick处理
     */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Only the local player is processed; with no player the method returns before the
        // cooldown counter is decremented, so the cooldown pauses.
        if (player == null) return;

        UUID playerId = player.getUUID();
        boolean transformed = ClientUltramanRenderer.isPlayerTransformed(player);

        // The cooldown is decremented before the phase logic, so the COOLDOWN check below sees the
        // updated value; after enterCooldown sets 240, IDLE is restored on the 240th following
        // tick.
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }

        boolean useAbilityKeyDown = ModKeyBindings.USE_ABILITY_KEY.isDown();
        int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();

        // The selection counts as this kick when the type contains "leo" and index 0 is selected,
        // or contains "mebius" with index 4 to 7, mapped to copy slot 0 to 3 (index 6 gives slot
        // 2) holding "leo_kick"; any exception leaves it false.
        boolean isLeoKickAbility = false;
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            if (ultramanType != null && ultramanType.contains("leo") && selectedAbility == 0) {
                isLeoKickAbility = true;
            }

            if (!isLeoKickAbility && ultramanType != null && ultramanType.contains("mebius")
                && selectedAbility >= 4 && selectedAbility <= 7) {
                SkillCopySlot slot = SkillCopyManager.getSlot(player.getUUID(), selectedAbility - 4);
                if (slot != null && slot.isCopied() && "leo_kick".equals(slot.getCopiedSkillId())) {
                    isLeoKickAbility = true;
                }
            }
        } catch (Throwable ignored) {}

        // Missing entries describe a player who has never kicked: IDLE with a phase counter of 0.
        KickPhase currentPhase = KICK_PHASES.getOrDefault(playerId, KickPhase.IDLE);
        int phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);

        switch (currentPhase) {
            case IDLE:
                // 空闲状态：检查是否按下技能键
                if (transformed && useAbilityKeyDown && isLeoKickAbility && cooldownTicks <= 0) {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    if (data.getCurrentEnergy() >= ENERGY_COST) {
                        startJump(player);
                    }
                }
                break;
                
            case JUMP:
                // 起飞阶段 (40 ticks)
                PHASE_TICKS.put(playerId, phaseTicks + 1);
                // The stored counter and the local copy are both incremented, so the first JUMP
                // tick sees 1, not 0.
                phaseTicks++;
                
                // 禁止鞘翅飞行、悬停与缓降
                if (player.isFallFlying()) {
                    // Elytra gliding, hover and slow falling are cancelled on every tick of the
                    // three active phases so they cannot override the velocity set here.
                    player.stopFallFlying();
                }
                UltramanFlightHandler.stopHover(player);
                UltramanFlightHandler.setSlowFalling(player, false);
                
                // 向上飞行，根据尺寸调整速度
                {
                    double scale = getPlayerScale(player);
                    // Only the vertical component is replaced, keeping horizontal motion; players
                    // scaled above 1.5 rise at 1.2 per tick instead of 0.8.
                    float jumpSpeed = scale > 1.5 ? 1.2F : JUMP_SPEED;
                    player.setDeltaMovement(player.getDeltaMovement().x, jumpSpeed, player.getDeltaMovement().z);
                }
                // Fall distance is reset each tick so the long climb does not build up fall damage
                // for a later landing.
                player.fallDistance = 0;
                
                // 每20 tick播放一次起飞音效（第1、21 tick）
                if (phaseTicks % 20 == 1) {
                                        // Because the counter starts at 1, the sound plays at
                                        // ticks 1 and 21 of the 40-tick climb.
                                        player.level().playSound(player, player.blockPosition(), 
                        ModSounds.LEOKICK.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
                }
                
                // 起飞结束 -> 进入腾空阶段
                if (phaseTicks >= JUMP_DURATION) {
                    // The transition happens on tick 40 itself, after that tick's lift and sound
                    // checks.
                    startUp(player);
                }
                break;
                
            case UP:
                // 腾空阶段 (5 ticks)
                PHASE_TICKS.put(playerId, phaseTicks + 1);
                phaseTicks++;
                
                // 禁止鞘翅飞行、悬停与缓降
                if (player.isFallFlying()) {
                    player.stopFallFlying();
                }
                UltramanFlightHandler.stopHover(player);
                UltramanFlightHandler.setSlowFalling(player, false);
                
                // 保持在空中（不改变速度）
                // 第1 tick播放起飞音效
                if (phaseTicks % 20 == 1) {
                                        // UP lasts only 5 ticks, so this check fires on tick 1
                                        // alone; no velocity is set in this phase.
                                        player.level().playSound(player, player.blockPosition(), 
                        ModSounds.LEOKICK.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
                }
                
                // 腾空结束 -> 进入冲刺阶段
                if (phaseTicks >= UP_DURATION) {
                    startOn(player);
                }
                break;
                
            case ON:
                // 冲刺阶段 (直到命中或超时)
                PHASE_TICKS.put(playerId, phaseTicks + 1);
                phaseTicks++;
                
                // 禁止鞘翅飞行、悬停与缓降
                if (player.isFallFlying()) {
                    player.stopFallFlying();
                }
                UltramanFlightHandler.stopHover(player);
                UltramanFlightHandler.setSlowFalling(player, false);
                
                // 向前高速冲刺，根据尺寸调整速度
                {
                    double onScale = getPlayerScale(player);
                    // The whole velocity is replaced by the look vector times 1.5, or 2.25 above
                    // scale 1.5, so looking down dives and looking up climbs.
                    float dashSpeed = onScale > 1.5 ? 2.25F : DASH_SPEED;
                    Vec3 lookVec = player.getLookAngle();
                    player.setDeltaMovement(lookVec.scale(dashSpeed));
                }
                player.fallDistance = 0;
                
                // 每tick发送伤害包（350伤害，0延迟）
                PacketDistributor.sendToServer(new LeoKickDamageMessage(350f, 0.0f));
                
                // 命中倒计时
                {
                    // A value of -1 means no hit is pending. After startHitCountdown sets 10, the
                    // value falls from 10 to 0 over ten ticks, and the eleventh tick enters
                    // cooldown.
                    int hitCounter = HIT_COUNTDOWN.getOrDefault(playerId, -1);
                    if (hitCounter > 0) {
                        HIT_COUNTDOWN.put(playerId, hitCounter - 1);
                    } else if (hitCounter == 0) {
                        // 倒计时结束，进入硬直
                        enterCooldown(player);
                        // This break leaves the whole switch, skipping the timeout check once
                        // cooldown has been entered.
                        break;
                    }
                }
                
                // 冲刺超时（80 ticks）
                if (phaseTicks >= ON_DURATION) {
                                        // Without a pending hit, the dash ends on the 80th ON
                                        // tick.
                                        enterCooldown(player);
                }
                break;
                
            case COOLDOWN:
                // 硬直阶段：检查落地并处理倒计时
                
                // 检查是否在等待落地
                if (WAITING_FOR_GROUND.getOrDefault(playerId, false)) {
                    // The wait counter rises before the checks, so a player still airborne after
                    // 20 COOLDOWN ticks, or in water, stops waiting and only stops animation layer
                    // 2, with no landing animation.
                    int waitTicks = WAITING_TICKS.getOrDefault(playerId, 0) + 1;
                    WAITING_TICKS.put(playerId, waitTicks);
                    
                    // 检查是否落地、在水中或超时（1秒=20tick）
                    if (waitTicks >= 20 || player.isInWater()) {
                        // 超时或在水中，停止等待
                        WAITING_FOR_GROUND.remove(playerId);
                        WAITING_TICKS.remove(playerId);
                        UltramanAnimationHelper.stopAnimation(player, 2);
                    } else if (player.onGround()) {
                        // 落地了
                        WAITING_FOR_GROUND.remove(playerId);
                        WAITING_TICKS.remove(playerId);
                        
                        // 落地，播放落地动画（非循环）
                        UltramanAnimationHelper.playNamedWithFade(player,
                                "player_animations/leo_animation", "landing", 2, false);
                        // The countdown set here is already decremented to 19 by the block below
                        // on the same tick, so the landing animation stops 20 ticks after the
                        // landing tick.
                        LANDING_COUNTDOWN.put(playerId, 20); // 动画约1秒
                    }
                }
                
                // 落地动画倒计时
                {
                    // This follows the same pattern as the hit countdown: -1 means none, positive
                    // values count down, and zero stops layer 2 and removes the entry.
                    int landCounter = LANDING_COUNTDOWN.getOrDefault(playerId, -1);
                    if (landCounter > 0) {
                        LANDING_COUNTDOWN.put(playerId, landCounter - 1);
                    } else if (landCounter == 0) {
                        // 倒计时结束，停止落地动画
                        LANDING_COUNTDOWN.remove(playerId);
                        UltramanAnimationHelper.stopAnimation(player, 2);
                    }
                }
                
                // 冷却时间结束，回到空闲
                if (cooldownTicks <= 0) {
                            // The return to IDLE depends only on the shared cooldown counter, not
                            // on landing, and the IDLE branch can start a new kick from the next
                            // tick.
                            KICK_PHASES.put(playerId, KickPhase.IDLE);
                }
                break;
        }
    }
    
    /**
     * 开始起飞阶段
     */
    private static void startJump(LocalPlayer player) {
        UUID playerId = player.getUUID();
        
        // The counter is zeroed so the JUMP branch counts from 1; the current height is recorded
        // per player.
        KICK_PHASES.put(playerId, KickPhase.JUMP);
        PHASE_TICKS.put(playerId, 0);
        JUMP_START_Y.put(playerId, player.getY());
        
        // 禁用原版飞行
        if (player.getAbilities().flying) {
            // Creative flight is switched off and synced through onUpdateAbilities so it does not
            // stay active during the forced climb.
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
        
        // 播放起飞动画
        UltramanAnimationHelper.playNamedWithFade(player,
                "player_animations/leo_animation", "leo_kick.jump", 2);
        
        // 激活 VFX
        LeoKickVfxState.startVfx(player);
        
        // 发送起飞状态到服务器
        PacketDistributor.sendToServer(new LeoKickMessage(LeoKickMessage.State.JUMP));
            }
    
        /**
     * 开始腾空阶段
     */
    private static void startUp(LocalPlayer player) {
        UUID playerId = player.getUUID();
        
        // The counter is zeroed so UP's 5-tick duration is measured from this transition; the cry
        // sound plays once here.
        KICK_PHASES.put(playerId, KickPhase.UP);
        PHASE_TICKS.put(playerId, 0);
        
        // 播放腾空动画
        UltramanAnimationHelper.playNamedWithFade(player,
                "player_animations/leo_animation", "leo_kick.up", 2);
        
        // 播放leokick_cry音效
                player.level().playSound(player, player.blockPosition(), 
            ModSounds.LEOKICK_CRY.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        
        // 发送腾空状态到服务器
        PacketDistributor.sendToServer(new LeoKickMessage(LeoKickMessage.State.UP));
            }
    
    /**
     * 开始冲刺阶段
     */
    private static void startOn(LocalPlayer player) {
        UUID playerId = player.getUUID();
        
        // ON measures its 80-tick timeout from this zeroed counter. The hit countdown is not reset
        // here, so any existing entry is used.
        KICK_PHASES.put(playerId, KickPhase.ON);
        PHASE_TICKS.put(playerId, 0);
        
        // 播放冲刺动画
        UltramanAnimationHelper.playNamedWithFade(player,
                "player_animations/leo_animation", "leo_kick.on", 2);
        
        // 发送开始攻击状态到服务器
        PacketDistributor.sendToServer(new LeoKickMessage(LeoKickMessage.State.ON));
            }
    
    /**
     * 进入硬直阶段
     */
    private static void enterCooldown(LocalPlayer player) {
        UUID playerId = player.getUUID();
        
        // Entering cooldown zeroes the counter, clears the start height and any pending hit
        // countdown so the next kick starts fresh, and restarts the shared 240-tick cooldown.
        KICK_PHASES.put(playerId, KickPhase.COOLDOWN);
        PHASE_TICKS.put(playerId, 0);
        
        // 清除起始高度和命中倒计时
        JUMP_START_Y.remove(playerId);
        HIT_COUNTDOWN.remove(playerId);
        
        // 设置冷却时间
        cooldownTicks = COOLDOWN_DURATION;
        
        // 检查是否在地面上
        if (player.onGround()) {
            // 在地面上，直接播放落地动画（非循环）
            UltramanAnimationHelper.playNamedWithFade(player,
                    "player_animations/leo_animation", "landing", 2, false);
            // On the ground the landing animation starts at once with a 20-tick countdown; in the
            // air, the COOLDOWN branch instead waits up to 20 ticks for a landing.
            LANDING_COUNTDOWN.put(playerId, 20); // 动画约1秒
        } else {
            // 在空中，等待落地
            WAITING_FOR_GROUND.put(playerId, true);
            // 不播放动画，保持当前状态，等待落地
        }
        
        // 停用 VFX 效果
        LeoKickVfxState.stopVfx(player);
        
        // 发送结束状态到服务器
        PacketDistributor.sendToServer(new LeoKickMessage(LeoKickMessage.State.END));
            }
    
    /**
     * 启动命中倒计时
     */
    public static void startHitCountdown(UUID playerId) {
        // This is the public entry point for a reported hit. The countdown is read only during ON,
        // where 10 lets the dash go on for ten more ticks before cooldown, unless the 80-tick
        // timeout comes first.
        HIT_COUNTDOWN.put(playerId, 10);
            }
    
    /**
     * 计算伤害基于起始高度
     */
    public static float calculateDamage(double jumpHeight) {
        // 基础伤害200 + 每格25伤害
        float damage = (float) (BASE_DAMAGE + jumpHeight * HEIGHT_DAMAGE_PER_BLOCK);
        // Damage is 200 plus 25 per block, capped at 450. A height of 4 gives 300, 10 gives
        // exactly 450, and 12 would give 500 but is capped. There is no lower bound, so -2 gives
        // 150.
        return Math.min(damage, MAX_DAMAGE);
    }
    
    public static boolean isActive() {
        Minecraft mc = Minecraft.getInstance();
        // The result is true only in JUMP, UP or ON for the local player, and false when no player
        // exists.
        if (mc.player == null) return false;
        KickPhase phase = KICK_PHASES.getOrDefault(mc.player.getUUID(), KickPhase.IDLE);
        return phase != KickPhase.IDLE && phase != KickPhase.COOLDOWN;
    }
    public static int getCooldownTicks() {
        // The cooldown is one value for the whole client, not tracked per UUID.
        return cooldownTicks;
    }
    public static int getCooldownDuration() {
        return COOLDOWN_DURATION;
    }
    public static KickPhase getPhase(UUID playerId) {
        // A UUID with no entry reports IDLE.
        return KICK_PHASES.getOrDefault(playerId, KickPhase.IDLE);
    }
    public static void updateState(UUID playerId, KickPhase phase) {
        // Only the phase is overwritten: the phase counter and the other maps stay as they are,
        // and no animation or message is triggered.
        KICK_PHASES.put(playerId, phase);
    }
    
    /**
     * 检查是否在冷却中
     */
    public static boolean isOnCooldown() {
        // This reads the shared counter, so it does not depend on the current phase.
        return cooldownTicks > 0;
    }
}
