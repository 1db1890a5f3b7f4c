/*
 * Client-side controller for a held-key punch ability. Each clientTick reads the ability key, the
 * selected index and the player's type to decide whether the selection is this punch: a type
 * containing "ultraman_leo" with index 2, or a type containing "mebius" with index 4 to 7 whose
 * copy slot holds "leo_combo_punch". Per-player state moves from IDLE to ACTIVE on a key press
 * with enough energy, from ACTIVE to COOLDOWN on release or at tick 95, and back to IDLE once the
 * shared cooldown reaches zero. While ACTIVE, every other tick plays a punch sound and sends a
 * damage request message to the server.
 */
package com.melrovan.ultraman.client.ability;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.input.ModKeyBindings;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.common.skillcopy.SkillCopySlot;
import com.melrovan.ultraman.network.LeoComboPunchDamageMessage;
import com.melrovan.ultraman.network.LeoComboPunchMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 雷欧连拳技能处理器
 * 处理技能的激活、伤害和音效
 */
public class LeoComboPunchHandler {

    private enum PunchPhase {
        IDLE,
        ACTIVE,
        COOLDOWN
    }

    // 每个玩家的拳击阶段
    private static final Map<UUID, PunchPhase> PUNCH_PHASES = new ConcurrentHashMap<>();
    /**
     * Counts ticks since entering ACTIVE and is incremented before the stop and damage checks.
     */
    private static final Map<UUID, Integer> PHASE_TICKS = new ConcurrentHashMap<>();
    
    // 伤害节奏（每2tick造成一次伤害）
    private static final int DAMAGE_START_TICK = 5;
    /**
     * ACTIVE stops as soon as the counter reaches 95, so the damage check never sees 95. Hits land
     * on ticks 5, 7, …, 93, which is 45 in all.
     */
    private static final int DAMAGE_END_TICK = 95;
    private static final int DAMAGE_INTERVAL = 2;  // 每 2 tick 造成一次伤害
    
    // 静态冷却（所有实例共享）
    private static final int COOLDOWN_DURATION = 40;  // 2秒冷却（比技能短）
    /**
     * A single static counter, not kept per UUID like the phase maps. It is decremented once per
     * clientTick whenever a player exists, in any phase.
     */
    private static int cooldownTicks = 0;
    
    /**
     * Compared against current energy only; nothing here deducts it.
     */
    private static final float ENERGY_COST = 5.0f;  // 启动所需的最低能量

    /**
     * 每 tick 调用（客户端）
     * 处理技能的逻辑：
     * - 启动/结束动画
     * - 造成周期性的伤害
     * - 播放音效
     */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }

        UUID playerId = player.getUUID();

        // 检查变身状态（未变身时不可启动技能）
        boolean transformed = ClientUltramanRenderer.isPlayerTransformed(player);

        // 更新冷却
        if (cooldownTicks > 0) {
            // The decrement runs before the switch. The 40 set in stopPunch therefore reaches 0
            // after 40 later ticks, and COOLDOWN turns IDLE in that same tick.
            cooldownTicks--;
        }

        // 检查技能热键和槽位
        boolean useAbilityKeyDown = ModKeyBindings.USE_ABILITY_KEY.isDown();
        int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();

        // 原生雷欧 slot2 或 梅比乌斯复制技能槽
        boolean isLeoComboPunchAbility = false;
        // If the lookup throws, the flag stays false and the punch cannot start this tick.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType != null && ultramanType.contains("ultraman_leo") && selectedAbility == 2) {
                isLeoComboPunchAbility = true;
            }
            if (!isLeoComboPunchAbility && ultramanType != null && ultramanType.contains("mebius")
                && selectedAbility >= 4 && selectedAbility <= 7) {
                // Selections 4 to 7 map to copy slots 0 to 3.
                SkillCopySlot slot = SkillCopyManager.getSlot(player.getUUID(), selectedAbility - 4);
                if (slot != null && slot.isCopied() && "leo_combo_punch".equals(slot.getCopiedSkillId())) {
                    isLeoComboPunchAbility = true;
                }
            }
        } catch (Throwable ignored) {
        }

        PunchPhase currentPhase = PUNCH_PHASES.getOrDefault(playerId, PunchPhase.IDLE);
        int phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);

        switch (currentPhase) {
            case IDLE:
                // 检查是否可以启动
                if (transformed && useAbilityKeyDown && isLeoComboPunchAbility && cooldownTicks <= 0) {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    if (data.getCurrentEnergy() >= ENERGY_COST) {
                        startPunch(player);
                    }
                }
                break;

            case ACTIVE:
                phaseTicks++;
                PHASE_TICKS.put(playerId, phaseTicks);

                // 检查键是否仍在按下或超过最大时间
                if (!useAbilityKeyDown || phaseTicks >= DAMAGE_END_TICK) {
                    // Releasing the key or reaching tick 95 both end the punch and start the
                    // cooldown.
                    stopPunch(player);
                    break;
                }

                // 每 2 tick 造成一次伤害和播放音效
                if (phaseTicks >= DAMAGE_START_TICK && phaseTicks <= DAMAGE_END_TICK) {
                    // Example: at ticks 5, 7 and 9 the difference from 5 is 0, 2 and 4, all even,
                    // so a hit fires; at tick 6 it is 1, so nothing fires.
                    if ((phaseTicks - DAMAGE_START_TICK) % DAMAGE_INTERVAL == 0) {
                        playPunchSound(player);
                        sendDamageRequest();
                    }
                }
                break;

            case COOLDOWN:
                if (cooldownTicks <= 0) {
                    // A key held at this moment does not start a punch until the IDLE branch runs
                    // on the next tick.
                    PUNCH_PHASES.put(playerId, PunchPhase.IDLE);
                }
                break;
        }
    }

    /**
     * 开始拳击
     */
    private static void startPunch(LocalPlayer player) {
        // The counter starts at 0 so the first ACTIVE tick sees 1. An animation failure is logged,
        // and the state change and server message still go ahead.
        UUID playerId = player.getUUID();
        PUNCH_PHASES.put(playerId, PunchPhase.ACTIVE);
        PHASE_TICKS.put(playerId, 0);

        try {
            UltramanAnimationHelper.playNamedWithFade(player,
                    "player_animations/leo_animation",
                    "leo_combo_punch", 2);
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("Failed to play leo_combo_punch animation", e);
        }

        // 通知服务端拳击开始
        PacketDistributor.sendToServer(new LeoComboPunchMessage(true));

        UltramanMod.LOGGER.trace("Leo Combo Punch started for player {}", player.getName().getString());
    }

    /**
     * 停止拳击
     */
    private static void stopPunch(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PUNCH_PHASES.put(playerId, PunchPhase.COOLDOWN);
        PHASE_TICKS.put(playerId, 0);
        // This sets the shared counter, so the cooldown applies no matter which player stopped.
        cooldownTicks = COOLDOWN_DURATION;

        try {
            UltramanAnimationHelper.stopAnimation(player, 2);
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("Failed to stop leo_combo_punch animation", e);
        }

        // 通知服务端拳击停止
        PacketDistributor.sendToServer(new LeoComboPunchMessage(false));

        UltramanMod.LOGGER.trace("Leo Combo Punch stopped for player {}, cooldown: {} ticks", 
                player.getName().getString(), COOLDOWN_DURATION);
    }

    /**
     * 发送伤害请求到服务端
     */
    private static void sendDamageRequest() {
        PacketDistributor.sendToServer(new LeoComboPunchDamageMessage());
    }

    /**
     * 播放拳击音效
     */
    private static void playPunchSound(LocalPlayer player) {
        // A transformed, full-scale player gets a world sound at their position with volume 3 and
        // pitch 0.8; otherwise a normal-volume sound plays. Any throw simply drops the sound.
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            boolean isFullScale = false;
            if (isTransformed) {
                try {
                    isFullScale = UltramanEnergyData.getData(player).isFullScale();
                } catch (Throwable ignored) {
                }
            }

            Minecraft mc = Minecraft.getInstance();
            if (isTransformed && isFullScale) {
                // 全尺寸：放大音量、降低音调
                if (mc.level != null) {
                    mc.level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                            SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 3.0F, 0.8F, false);
                }
            } else {
                // 普通：单次播放
                player.playSound(SoundEvents.PLAYER_ATTACK_STRONG, 1.0f, 1.0f);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 获取剩余冷却 tick
     */
    public static int getCooldownTicks() {
        return cooldownTicks;
    }

    /**
     * 获取冷却总时长（用于 UI 显示）
     */
    public static int getCooldownDuration() {
        return COOLDOWN_DURATION;
    }

    /**
     * 设置剩余冷却 tick
     */
    public static void setCooldown(int ticks) {
        // Overwrites the shared counter directly. Zero or negative values mean no cooldown, since
        // the checks use > 0 and <= 0.
        cooldownTicks = ticks;
    }

    /**
     * 检查技能是否处于冷却中
     */
    public static boolean isOnCooldown() {
        return cooldownTicks > 0;
    }
    
    /**
     * 检查技能是否正在激活
     */
    public static boolean isActive() {
        // Reports only the local player's phase; COOLDOWN counts as inactive.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        PunchPhase phase = PUNCH_PHASES.getOrDefault(mc.player.getUUID(), PunchPhase.IDLE);
        return phase == PunchPhase.ACTIVE;
    }
}
