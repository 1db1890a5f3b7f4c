/*
 * Each client tick decides whether the local player's body defense should be on and sends
 * BodyDefenseMessage only when that decision changes, keeping the client flag in KeyInputHandler
 * in step. Activation needs the form, key, selection, cooldown and energy checks of
 * checkShouldBeActive; the on state and its tick count are stored per UUID. After 400 continuous
 * ticks the defense is forced off and the count is held at that cap until the key is released, so
 * holding the key cannot restart it. The same tick also counts down the body-defense cooldown kept
 * in KeyInputHandler.
 */
package com.melrovan.ultraman.client.ability;

import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.input.KeyInputHandler;
import com.melrovan.ultraman.client.input.ModKeyBindings;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.common.skillcopy.SkillCopySlot;
import com.melrovan.ultraman.network.BodyDefenseMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 胸部防御技能客户端处理器
 *
 * 功能：
 * 1. 检测玩家按住技能使用键的状态
 * 2. 能量不低于 10 时才可激活防御效果
 * 3. 发送激活/停用状态到服务端
 */
public class BodyDefenseClientHandler {

    // 防御状态追踪（每个玩家独立）
    private static final Map<UUID, Boolean> ACTIVE_STATE = new ConcurrentHashMap<>();

    // 防御激活持续时间追踪（从激活防御开始计时）
    private static final Map<UUID, Integer> ACTIVE_DURATION = new ConcurrentHashMap<>();
    /**
     * 400 ticks is 20 seconds at 20 ticks per second; the seconds getters divide by 20 the same
     * way.
     */
    private static final int MAX_DURATION_TICKS = 400; // 最长持续 20 秒

    /**
     * 客户端每 tick 调用
     */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        if (player == null || mc.level == null) {
            return;
        }

        UUID playerId = player.getUUID();
        // wasActive is the previous tick's decision; comparing it with the new one finds the
        // transitions.
        boolean wasActive = ACTIVE_STATE.getOrDefault(playerId, false);
        int activeDuration = ACTIVE_DURATION.getOrDefault(playerId, 0);

        // 检查是否应该激活防御
        boolean shouldBeActive = checkShouldBeActive(player);

        // 检查是否超过20秒，超过则强制停止
        // 超时后须松开技能键才能再次激活
        if (activeDuration >= MAX_DURATION_TICKS) {
            // Trace: activation stores 0, each further held tick adds 1, and the tick that starts
            // with 400 forces the defense off. The count then stays at 400 while the key is held
            // and drops to 0 on the first tick with the key released and the defense already off.
            shouldBeActive = false;
            if (!wasActive && !ModKeyBindings.USE_ABILITY_KEY.isDown()) {
                ACTIVE_DURATION.put(playerId, 0);
            }
        }

        // 状态变化时处理
        if (shouldBeActive && !wasActive) {
            activateBodyDefense(player);
            // 开始防御时重置计时器
            ACTIVE_DURATION.put(playerId, 0);
        } else if (!shouldBeActive && wasActive) {
            deactivateBodyDefense(player);
            // 结束防御时重置计时器（超时停止时保留，松开按键后再重置）
            if (activeDuration < MAX_DURATION_TICKS) {
                // Skipping the reset on timeout keeps the count at 400, which is what blocks
                // reactivation until release.
                ACTIVE_DURATION.put(playerId, 0);
            }
        } else if (shouldBeActive && wasActive) {
            // 持续防御中，增加计时器
            ACTIVE_DURATION.put(playerId, activeDuration + 1);
        }

        ACTIVE_STATE.put(playerId, shouldBeActive);

        // 更新冷却
        if (KeyInputHandler.getBodyDefenseCooldownTicks() > 0) {
            // The cooldown only counts down here; this class never sets it, and
            // checkShouldBeActive refuses to activate while it is above 0.
            KeyInputHandler.setBodyDefenseCooldown(KeyInputHandler.getBodyDefenseCooldownTicks() - 1);
        }
    }

    /**
     * 检查是否应该激活胸部防御
     */
    private static boolean checkShouldBeActive(LocalPlayer player) {
        // 必须变身
        if (!ClientUltramanRenderer.isPlayerTransformed(player)) {
            return false;
        }

        // 必须按住技能使用键（useAbilityKey）
        if (!ModKeyBindings.USE_ABILITY_KEY.isDown()) {
            return false;
        }

        int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();

        // first uses index 5, while mebius indices 4 to 7 map to copy slots 0 to 3 that must hold
        // body_defense; a null ultraman type throws inside the try and, like any exception, gives
        // false. Cooldown is checked before energy, and energy of exactly 10 is enough.
        try {
            var data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            boolean isBodyDefense = false;

            if (ultramanType.contains("first") && selectedAbility == 5) {
                isBodyDefense = true;
            }
            // mebius：复制槽中的 body_defense
            if (ultramanType.contains("mebius") && selectedAbility >= 4 && selectedAbility <= 7) {
                int copySlotIndex = selectedAbility - 4;
                SkillCopySlot slot = SkillCopyManager.getSlot(player.getUUID(), copySlotIndex);
                if (slot != null && slot.isCopied() &&
                        "body_defense".equals(slot.getCopiedSkillId())) {
                    isBodyDefense = true;
                }
            }

            if (!isBodyDefense) {
                return false;
            }

            // 冷却检查
            if (KeyInputHandler.getBodyDefenseCooldownTicks() > 0) {
                return false;
            }

            // 能量不低于10时才能触发
            return !(data.getCurrentEnergy() < 10);

        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 激活胸部防御（胸铠发光）
     */
    private static void activateBodyDefense(LocalPlayer player) {
        // 播放胸部防御动画/效果
        UltramanAnimationHelper.playNamed(player, "player_animations/first_animation", "chest_defense");

        // 设置客户端状态（用于胸铠发光）
        KeyInputHandler.setBodyDefenseActiveClient(true);

        // 通知服务端
        PacketDistributor.sendToServer(new BodyDefenseMessage(true));
    }

    /**
     * 停用胸部防御
     */
    private static void deactivateBodyDefense(LocalPlayer player) {
        UltramanAnimationHelper.stopAnimation(player, 5);

        // 清除客户端状态
        KeyInputHandler.setBodyDefenseActiveClient(false);

        // 通知服务端
        PacketDistributor.sendToServer(new BodyDefenseMessage(false));
    }

    /**
     * 查询胸部防御是否激活
     */
    public static boolean isActive(LocalPlayer player) {
        // Reflects the decision stored on the last clientTick, not a fresh check.
        if (player == null) return false;
        return ACTIVE_STATE.getOrDefault(player.getUUID(), false);
    }

    /**
     * 获取胸部防御已激活时长（秒）
     */
    public static float getActiveDurationSeconds(LocalPlayer player) {
        // Example: 100 ticks held gives 5.0 seconds; after a timeout it reads 20.0 until the key
        // is released.
        if (player == null) return 0f;
        int ticks = ACTIVE_DURATION.getOrDefault(player.getUUID(), 0);
        return ticks / 20.0f;
    }

    /**
     * 获取胸部防御剩余时长（秒，20秒为上限）
     */
    public static float getRemainingDurationSeconds(LocalPlayer player) {
        // With no player, or when not active, this is the full 20 seconds. Because the counter is
        // reset once the key is released after the forced stop, it ranges 20 down to 0. Example: 300 ticks -> 5.0 seconds.
        if (player == null) return 20f;
        int ticks = ACTIVE_DURATION.getOrDefault(player.getUUID(), 0);
        return (MAX_DURATION_TICKS - ticks) / 20.0f;
    }

    /**
     * 重置所有状态
     */
    public static void reset() {
        // Clears only these two maps; the KeyInputHandler cooldown and client flag keep their
        // values.
        ACTIVE_STATE.clear();
        ACTIVE_DURATION.clear();
    }
}
