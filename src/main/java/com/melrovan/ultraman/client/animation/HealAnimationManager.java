/*
 * Drives the local player's heal animation as a three-phase state machine run once per client
 * tick. Each tick it decides whether the heal is being held: the player must be transformed, the
 * use-ability key must be down, and a heal ability must be selected. It then steps the player's
 * phase from IDLE to WINDUP to ACTIVE, playing heal.start and then heal.on through
 * UltramanAnimationHelper. It tells the server with a HealAnimationMessage carrying 1 on start, 2
 * on activation and 0 on stop. Phase and tick counts live in two concurrent maps that
 * isInActivePhase also reads, so tick counts only measure time if clientTick runs exactly once per
 * tick.
 */
package com.melrovan.ultraman.client.animation;

import com.melrovan.ultraman.client.ability.UltramanAbilityManager;
import com.melrovan.ultraman.client.input.ModKeyBindings;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.common.skillcopy.SkillCopySlot;
import com.melrovan.ultraman.network.HealAnimationMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 治疗动画管理器
 * 监听玩家的使用技能键状态，检测是否使用治疗能力，并播放对应动画
 */
public class HealAnimationManager {
    
    /**
     * 治疗能力的动画状态
     */
    private enum HealPhase {
        IDLE,           // 空闲状态
        WINDUP,         // heal.start 播放中
        ACTIVE          // heal.on 持续
    }
    
    // 玩家 -> 当前治疗阶段
    private static final Map<UUID, HealPhase> HEAL_PHASES = new ConcurrentHashMap<>();
    // 玩家 -> 当前阶段已持续的 tick 数
    private static final Map<UUID, Integer> PHASE_TICKS = new ConcurrentHashMap<>();
    
    /**
     * 每客户端 tick 更新本地玩家的治疗动画状态
     */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Without a local player nothing is updated and any stored phase is left as it was.
        if (player == null) return;
        
        UUID playerId = player.getUUID();
        boolean transformed = ClientUltramanRenderer.isPlayerTransformed(player);
        boolean useAbilityKeyDown = ModKeyBindings.USE_ABILITY_KEY.isDown();
        int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
        
        // 检查是否使用的是治疗能力
        boolean isHealAbility = false;
        // Any failure here, including a null type string, leaves isHealAbility false, which on the
        // next step cancels a heal in progress.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            // Index 2 counts as heal only for types containing "sky" plus "tiga" or "trigger"; for
            // example, a type containing both "tiga" and "sky" qualifies, while one with "tiga"
            // alone does not.
            String ultramanType = data.getUltramanType();
            
            // 检查是否是泰迦或瑟范且选中治疗能力
            isHealAbility = (selectedAbility == 2) && ((ultramanType.contains("tiga") || ultramanType.contains("trigger")) && ultramanType.contains("sky"));
            
            // 检查是否是麦白技能（选中了复制的治疗技能槽）
            if (!isHealAbility && ultramanType.contains("mebius")) {
                // 麦白技能槽位在索引4-7
                if (selectedAbility >= 4 && selectedAbility <= 7) {
                    // Selection indexes 4 to 7 map to copy slots 0 to 3; for example, index 6
                    // reads slot 2, which counts only if it holds a copied skill with id "heal".
                    int copySlotIndex = selectedAbility - 4;
                    SkillCopySlot slot = SkillCopyManager.getSlot(player.getUUID(), copySlotIndex);
                    if (slot != null && slot.isCopied() && "heal".equals(slot.getCopiedSkillId())) {
                        isHealAbility = true;
                    }
                }
            }
        } catch (Throwable ignored) {
            // 无法获取数据，视为非治疗能力
        }
        
        boolean keyDown = transformed && useAbilityKeyDown && isHealAbility;
        
        // A player with no stored state is treated as IDLE with zero ticks.
        HealPhase currentPhase = HEAL_PHASES.getOrDefault(playerId, HealPhase.IDLE);
        int phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);
        
        switch (currentPhase) {
            case IDLE:
                if (keyDown) {
                    // The first tick with all conditions met enters WINDUP and sends the start
                    // message once.
                    HEAL_PHASES.put(playerId, HealPhase.WINDUP);
                    PHASE_TICKS.put(playerId, 0);
                    
                    // 获取对应的动画文件
                    String animFile = getAnimationFile(player);
                    
                    // 播放 heal.start 动画
                    UltramanAnimationHelper.playNamed(player, animFile, "heal.start");
                    
                    // 发送数据包到服务器，通知治疗开始
                    PacketDistributor.sendToServer(new HealAnimationMessage(1), new CustomPacketPayload[0]);
                    
                }
                break;
                
            case WINDUP:
                // The stored count is incremented, but the comparison below uses the value read
                // before this tick.
                PHASE_TICKS.put(playerId, phaseTicks + 1);
                
                // 从动画文件获取实际持续时间
                String animFile = getAnimationFile(player);
                // The duration is looked up again every tick; a non-positive result falls back to
                // 50 ticks.
                int windupDuration = UltramanAnimationHelper.getAnimationDuration(player, animFile, "heal.start");
                if (windupDuration <= 0) {
                    windupDuration = 50; // 默认2.5秒
                }
                
                // The duration check runs before the key check, so a windup that reaches its end
                // switches to ACTIVE even if the key was released that tick. With a duration of
                // 50, the switch happens on the WINDUP tick that reads 50, which is the 51st.
                if (phaseTicks >= windupDuration) {
                    HEAL_PHASES.put(playerId, HealPhase.ACTIVE);
                    PHASE_TICKS.put(playerId, 0);
                    
                    // 播放 heal.on 动画
                    UltramanAnimationHelper.playNamed(player, animFile, "heal.on");
                    
                    // 发送数据包到服务器，通知治疗激活
                    PacketDistributor.sendToServer(new HealAnimationMessage(2), new CustomPacketPayload[0]);
                    
                } else if (!keyDown) {
                    // windup 中断 -> 停止动画
                    stopHeal(player);
                }
                break;
                
            case ACTIVE:
                PHASE_TICKS.put(playerId, phaseTicks + 1);
                // ACTIVE lasts exactly as long as the key stays held; the tick count is kept but
                // not otherwise used here.
                if (!keyDown) {
                    // heal.on 中断 -> 停止动画
                    stopHeal(player);
                }
                break;
        }
    }
    
    /**
     * 停止治疗动画
     */
    private static void stopHeal(LocalPlayer player) {
        UUID playerId = player.getUUID();
        // Both maps are reset so the next key press starts a fresh windup.
        HEAL_PHASES.put(playerId, HealPhase.IDLE);
        PHASE_TICKS.put(playerId, 0);
        
        // 停止动画
        UltramanAnimationHelper.stopAnimation(player, 5);
        
        // 发送数据包到服务器，通知取消治疗激活
        PacketDistributor.sendToServer(new HealAnimationMessage(0), new CustomPacketPayload[0]);
        
    }
    
    /**
     * 检查玩家是否在治疗的激活阶段
     */
    public static boolean isInActivePhase(LocalPlayer player) {
        // A null player is reported as not active.
        if (player == null) return false;
        UUID playerId = player.getUUID();
        HealPhase currentPhase = HEAL_PHASES.getOrDefault(playerId, HealPhase.IDLE);
        return currentPhase == HealPhase.ACTIVE;
    }
    
    /**
     * 根据玩家的奥特曼类型获取对应的动画文件名
     * 泰迦系列 -> tiga_animation
     * 其他系列 -> pose_animation (默认)
     */
    private static String getAnimationFile(LocalPlayer player) {
        // Only "tiga" or "trigger" select tiga_animation; every other type, including the
        // copied-heal case, and any lookup failure fall back to pose_animation.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            
            // 泰迦和特利迦使用 tiga_animation
            if (ultramanType != null && (ultramanType.contains("tiga") || ultramanType.contains("trigger"))) {
                return "tiga_animation";
            }
            
        } catch (Exception ignored) {
        }
        
        // 默认使用 pose_animation
        return "pose_animation";
    }
}
