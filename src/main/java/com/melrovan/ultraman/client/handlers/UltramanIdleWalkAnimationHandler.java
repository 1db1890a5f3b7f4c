/*
 * Picks and plays a looping idle ("standby") or walking ("walke") keyframe animation for every
 * transformed player on the client, once per client tick. onClientTick handles the local player
 * through static fields, then each other player through a RemotePlayerAnimState kept per entity
 * id, then drops states for ids that have left the level. Both paths decrement their timers and
 * bail out while a beam, ability, attack or other protected animation owns the player. Otherwise
 * they play walke when moving on the ground and standby when still. The
 * isPlayingStandby/isPlayingWalke flags only record that this class started a loop; clearing them
 * is how a branch makes the next eligible tick play a fresh loop.
 */
package com.melrovan.ultraman.client.handlers;

import com.melrovan.ultraman.client.ability.AssaultTacticsHandler;
import com.melrovan.ultraman.client.ability.GaiaTransformHandler;
import com.melrovan.ultraman.client.ability.LeoKickHandler;
import com.melrovan.ultraman.client.ability.MebiumDynamiteHandler;
import com.melrovan.ultraman.client.ability.MebiusSpinKickHandler;
import com.melrovan.ultraman.client.ability.UltraDynamiteHandler;
import com.melrovan.ultraman.client.animation.BetaCapsuleAnimationManager;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.animation.UltramanAnimations;
import com.melrovan.ultraman.client.event.ClientMeleeAnimationHandler;
import com.melrovan.ultraman.client.render.AgulBladeVfxState;
import com.melrovan.ultraman.client.render.BeamExtensionState;
import com.melrovan.ultraman.client.render.MaxGalaxyVfxState;
import com.melrovan.ultraman.client.render.MebiusBladeVfxState;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * 客户端奥特曼 Standby/Walke 动画处理器
 *
 * 规则：
 * - 站立不动时播放 standby，移动时播放 walke
 * - 远程玩家的动画在结束帧处跳回起始帧循环播放
 * - 3 tick 切换冷却，防闪烁
 * - 包含跳转/空中检测
 * - 包含攻击状态保护
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class UltramanIdleWalkAnimationHandler {
    
    // 动画文件映射
    private static final Map<String, String> ULTRAMAN_ANIMATION_FILES = new HashMap<>();
    
    static {
        // 所有有 standby/walke 动画的奥特曼
        ULTRAMAN_ANIMATION_FILES.put("first", "player_animations/first_animation");
        ULTRAMAN_ANIMATION_FILES.put("seven", "player_animations/seven_animation");
        ULTRAMAN_ANIMATION_FILES.put("jack", "player_animations/jack_animation");
        ULTRAMAN_ANIMATION_FILES.put("ace", "player_animations/ace_animation");
        ULTRAMAN_ANIMATION_FILES.put("taro", "player_animations/taro_animation");
        ULTRAMAN_ANIMATION_FILES.put("zoffy", "player_animations/zoffy_animation");
        ULTRAMAN_ANIMATION_FILES.put("tiga", "player_animations/tiga_animation");
        // "trigger" shares the Tiga file; the matching animation-name prefix comes from
        // ANIMATION_NAME_PREFIX below.
        ULTRAMAN_ANIMATION_FILES.put("trigger", "player_animations/tiga_animation");
        ULTRAMAN_ANIMATION_FILES.put("dyna", "player_animations/dyna_animation");
        ULTRAMAN_ANIMATION_FILES.put("leo", "player_animations/leo_animation");
        // The three Gaia keys share one file and, having no prefix override, look up names such as
        // "gaia_v2_standby" inside it.
        ULTRAMAN_ANIMATION_FILES.put("gaia_v1", "player_animations/gaia_animation");
        ULTRAMAN_ANIMATION_FILES.put("gaia_v2", "player_animations/gaia_animation");
        ULTRAMAN_ANIMATION_FILES.put("gaia_sv", "player_animations/gaia_animation");
        ULTRAMAN_ANIMATION_FILES.put("agul", "player_animations/agul_animation");
        ULTRAMAN_ANIMATION_FILES.put("ultraman_max", "player_animations/max");
        ULTRAMAN_ANIMATION_FILES.put("mebius", "player_animations/mebius");
    }
    
    // ultramanType -> 动画文件内动画名前缀 (某些 type 与动画文件内名称不一致)
    private static final Map<String, String> ANIMATION_NAME_PREFIX = new HashMap<>();
    
    static {
        ANIMATION_NAME_PREFIX.put("trigger", "tiga");     // trigger 使用 tiga 的 standby/walke
        ANIMATION_NAME_PREFIX.put("ultraman_max", "max");  // max animation file 中动画名为 max_standby/max_walke
    }

    /**
     * Returns the override when one exists, otherwise the type itself, so "trigger" yields
     * "tiga_standby" while "leo" yields "leo_standby".
     */
    private static String getAnimPrefix(String ultramanType) {
        return ANIMATION_NAME_PREFIX.getOrDefault(ultramanType, ultramanType);
    }

    // 站立/行走状态（3 tick 切换冷却，防闪烁）
    private static boolean isPlayingStandby = false;
    /**
     * Set only by handleLocalPlayer and the local play methods; at most one of the two is true
     * after a successful play.
     */
    private static boolean isPlayingWalke = false;
    private static String currentUltramanType = "";
    /**
     * Set to 3 after each successful local play and decremented at the start of every local tick;
     * while positive and a loop is flagged, the final step of handleLocalPlayer returns without
     * switching.
     */
    private static int switchCooldown = 0;                      // 状态切换冷却 (3 ticks)
    private static final int SWITCH_COOLDOWN_TICKS = 3;         // 切换间隔（3 ticks）
    
    // 攻击动画保护
    private static int swingCooldown = 0;                           // 攻击动画冷却
    /**
     * Armed on the first tick of a swing; every local tick returns before any play call until it
     * counts back to 0.
     */
    private static final int SWING_COOLDOWN_TICKS = 7;              // 攻击动画时间
    
    // 死亡动画保护
    public static void setDeathCooldown() {
        // Blocks the whole local path for 60 ticks and clears both flags, so a fresh standby or
        // walke loop is started once the block expires.
        deathCooldown = DEATH_COOLDOWN_TICKS;
        isPlayingStandby = false;
        isPlayingWalke = false;
    }
    private static int deathCooldown = 0;
    private static final int DEATH_COOLDOWN_TICKS = 60;
    
    // 本地玩家空中容忍帧
    private static int localOffGroundTolerance = 0;
    /**
     * Refreshed to 5 on every on-ground tick after the decrement, so after leaving the ground the
     * local player still counts as moving on the ground for 4 more ticks (5→4,3,2,1), and stops at
     * 0.
     */
    private static final int LOCAL_OFF_GROUND_TOLERANCE_TICKS = 5;
    
    // 动画循环计数器
    private static int animationTickCounter = 0;
    private static final int STANDBY_LOOP_TICKS = 60;  // 3 秒 = 60 ticks
    private static final int WALKE_LOOP_TICKS = 20;    // 1 秒 = 20 ticks
    
    // 远程玩家状态追踪
    private static final Map<Integer, RemotePlayerAnimState> REMOTE_PLAYER_STATES = new ConcurrentHashMap<>();
    
    /**
     * Per remote player copy of the local flags and timers, plus its own position-based movement
     * detection, since remote input is not available.
     */
    private static class RemotePlayerAnimState {
        boolean isPlayingStandby = false;
        boolean isPlayingWalke = false;
        String currentUltramanType = "";
        /**
         * Set to 15 after each successful remote play; no switch is attempted while it is
         * positive.
         */
        int switchCooldown = 0;              // 远程玩家切换间隔
        
        // 移动状态稳定判定
        boolean wasMoving = false;           // 上一帧移动状态
        /**
         * Counts down the 10-tick wait that must pass with an unchanged movement reading before a
         * remote switch is allowed.
         */
        int stateHoldTicks = 0;              // 状态持续计数器
        private static final int STATE_HOLD_THRESHOLD = 10;  // 状态持续阈值 (10 ticks)
        
        // 位置追踪（用于判断移动）
        double lastX = Double.NaN;
        double lastZ = Double.NaN;
        
        /** 每 tick 递减冷却 */
        void updateCooldowns() {
            // Called once at the start of each remote tick before any early return, so these
            // timers run even on ticks that bail out.
            if (switchCooldown > 0) switchCooldown--;
            if (stateHoldTicks > 0) stateHoldTicks--;
            if (offGroundTolerance > 0) offGroundTolerance--;
        }
        
        /** 检查是否应该切换状态 */
        boolean shouldChangeState(boolean currentlyMoving) {
            // A flip in the movement reading re-arms the 10-tick hold and refuses the switch; true
            // is returned only after the reading has stayed the same until the hold reaches 0,
            // e.g. a flip at tick t first allows a switch at tick t+10.
            if (currentlyMoving != wasMoving) {
                stateHoldTicks = STATE_HOLD_THRESHOLD;
                wasMoving = currentlyMoving;
                return false;
            }
            return stateHoldTicks <= 0;
        }
        
        /** 更新位置追踪，并检查移动 */
        boolean updatePositionAndCheckMoving(Player player) {
            double currentX = player.getX();
            double currentZ = player.getZ();
            
            // The first call only records a baseline and reports not moving.
            if (Double.isNaN(lastX)) {
                lastX = currentX;
                lastZ = currentZ;
                return false;
            }
            
            double dx = currentX - lastX;
            double dz = currentZ - lastZ;
            // Squared horizontal displacement since the last call; the threshold 0.001 is about
            // 0.032 blocks per tick, e.g. dx 0.03, dz 0.01 gives exactly 0.001 and does not count.
            double distSq = dx * dx + dz * dz;
            
            lastX = currentX;
            lastZ = currentZ;
            
            // walkDist growth is checked as well, so a player can count as moving even when the
            // synced position barely changes between ticks.
            float walkDistDelta = player.walkDist - player.walkDistO;
            boolean isWalkingByWalkDist = walkDistDelta > 0.015F;
            boolean hasPositionChange = distSq > 0.001;
            
            return isWalkingByWalkDist || hasPositionChange;
        }
        
        // 空中检测容忍帧（刚跳时短暂 off-ground 不应打断行走动画）
        int offGroundTolerance = 0;
        /**
         * As with the local tolerance, updateCooldowns decrements before updateGroundTolerance
         * refreshes, so a remote player stays effectively grounded for 4 airborne ticks.
         */
        private static final int OFF_GROUND_TOLERANCE_TICKS = 5;  // 容忍 5 ticks

        void updateGroundTolerance(boolean onGround) {
            if (onGround) {
                offGroundTolerance = OFF_GROUND_TOLERANCE_TICKS;
            }
        }

        boolean isEffectivelyOnGround() {
            return offGroundTolerance > 0;
        }
    }
    
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing runs until both the local player and the level exist.
        if (mc.player == null || mc.level == null) return;
        
        // Order matters only for cleanup: remote states are updated first, then entries for
        // players no longer listed are discarded.
        handleLocalPlayer(mc);
        handleRemotePlayers(mc);
        cleanupRemotePlayers(mc);
    }
    
    private static void handleLocalPlayer(Minecraft mc) {
        LocalPlayer player = mc.player;
        
        // 递减冷却
        if (switchCooldown > 0) switchCooldown--;
        if (swingCooldown > 0) swingCooldown--;
        if (deathCooldown > 0) deathCooldown--;
        if (localOffGroundTolerance > 0) localOffGroundTolerance--;
        // The refresh follows the decrement so an on-ground tick always leaves the full 5 ticks.
        if (player.onGround()) localOffGroundTolerance = LOCAL_OFF_GROUND_TOLERANCE_TICKS;

        // 死亡动画保护
        if (deathCooldown > 0) return;
        
        // 攻击动画保护（swingTime == 0 表示刚开始挥动）
        if (player.swinging && player.swingTime == 0) {
            // swingTime 0 marks the first tick of a swing; clearing the flags makes the loop start
            // again after the 7-tick block instead of assuming it survived the attack animation.
            swingCooldown = SWING_COOLDOWN_TICKS;
            isPlayingStandby = false;
            isPlayingWalke = false;
        }
        
        // null when the player is not transformed, has no stored type, or the lookup throws.
        String ultramanType = getUltramanType(player);
        
        // 非奥特曼状态：停止动画
        if (ultramanType == null || !ULTRAMAN_ANIMATION_FILES.containsKey(ultramanType)) {
            // Only stops an animation this class flagged, so animations started elsewhere are left
            // running.
            if (isPlayingStandby || isPlayingWalke) {
                UltramanAnimationHelper.stopAnimation(player, 2);
                isPlayingStandby = false;
                isPlayingWalke = false;
                currentUltramanType = "";
            }
            return;
        }
        
        // 奥特曼类型变更：重置状态
        if (!ultramanType.equals(currentUltramanType)) {
            // 切换变身形态时保留 form-change 动画
            String currentAnim = UltramanAnimationHelper.getLastPlayedAnimation();
            // When the last animation is a Gaia or Agul form change, the flags and the playing
            // animation are kept and only the recorded type is updated.
            boolean isFormChangeAnim = currentAnim.contains("gaia_change") || currentAnim.contains("agul_change");
            if ((isPlayingStandby || isPlayingWalke) && !isFormChangeAnim) {
                UltramanAnimationHelper.stopAnimation(player, 2);
                isPlayingStandby = false;
                isPlayingWalke = false;
            }
            currentUltramanType = ultramanType;
        }
        
        // These values are read once and reused by every check below; lastAnim comes from the
        // helper's no-argument getter, while the remote path passes the player.
        boolean isUsingBeam = BeamExtensionState.isUsingBeam(player);
        boolean isAnimPlaying = UltramanAnimationHelper.isPlayingAnimation(player);
        boolean isOnGround = player.onGround();
        boolean isMoving = isLocalPlayerMovingOnGround(player);
        String lastAnim = UltramanAnimationHelper.getLastPlayedAnimation();
        
        // 攻击后保护：攻击动画后 7 ticks 禁止播放
        if (swingCooldown > 0) return;
        
        // Ctrl 冲刺时让 SprintAnimationHandler 处理，不干预
        if (SprintAnimationHandler.isPlayingRunAnimation() || player.isSprinting()) {
            // Each guard of this kind clears the flags before returning, so once the other handler
            // lets go the next eligible tick starts a fresh loop.
            isPlayingStandby = false;
            isPlayingWalke = false;
            return;
        }

        // 近战攻击动画播放中
        if (ClientMeleeAnimationHandler.isAttackAnimationActive()) {
            // Unlike the surrounding guards, this return keeps the flags as they are.
            return; // 由 ClientMeleeAnimationHandler 接管
        }
        
        // Trigger Slugger 蓄力拉弓期间不播放 standby/walke
        if (ultramanType.contains("trigger") && player.isUsingItem() && isHoldingCircleArms(player)) {
            // 确保之前播放的 standby/walke 被停止
            if (isPlayingStandby || isPlayingWalke) {
                // Only stops a loop this class flagged; the bow charge itself is left untouched.
                UltramanAnimationHelper.stopAnimation(player, 3);
                isPlayingStandby = false;
                isPlayingWalke = false;
            }
            return;
        }
        
        // Leo Kick 状态下不播放 standby/walke（防止覆盖 leo_kick 动画）
        if (LeoKickHandler.isActive()) {
            // The ability guards below follow the same pattern: while the ability reports active,
            // nothing is played and the flags are cleared so the loop restarts afterwards.
            isPlayingStandby = false;
            isPlayingWalke = false;
            return;
        }
        
        // Mebius Spin Kick 状态下不播放 standby/walke
        if (MebiusSpinKickHandler.isActive()) {
            isPlayingStandby = false;
            isPlayingWalke = false;
            return;
        }
        
        // Assault Tactics 状态下不播放 standby/walke（防止覆盖 assault_tactics 动画）
        if (AssaultTacticsHandler.isActive()) {
            isPlayingStandby = false;
            isPlayingWalke = false;
            return;
        }
        
        // Ultra Dynamite 状态下不播放 standby/walke（防止覆盖 dynamite 动画）
        if (UltraDynamiteHandler.isActive()) {
            isPlayingStandby = false;
            isPlayingWalke = false;
            return;
        }
        
        // Mebium Dynamite 状态下不播放 standby/walke（防止覆盖 dynamite 动画）
        if (MebiumDynamiteHandler.isActive()) {
            isPlayingStandby = false;
            isPlayingWalke = false;
            return;
        }
        
        // Gaia Transform 状态下不播放 standby/walke（防止覆盖 gaia_change 动画）
        if (GaiaTransformHandler.isActive(player)) {
            isPlayingStandby = false;
            isPlayingWalke = false;
            return;
        }
        
        // Agul blade up/off 期间不播放 standby/walke
        if ("gaia_v2".equals(ultramanType) || "agul".equals(ultramanType)) {
            // Only the blade's UP_ANIM and OFF_ANIM phases block; IDLE and other phases fall
            // through to the variant selection further down.
            AgulBladeVfxState.BladePhase bladePhase = AgulBladeVfxState.getPhase(player);
            if (bladePhase == AgulBladeVfxState.BladePhase.UP_ANIM
                    || bladePhase == AgulBladeVfxState.BladePhase.OFF_ANIM) {
                isPlayingStandby = false;
                isPlayingWalke = false;
                return;
            }
        }
        // Mebius blade up/off 期间不播放 standby/walke
        if ("mebius".equals(ultramanType)) {
            MebiusBladeVfxState.BladePhase mebiusBladePhase = MebiusBladeVfxState.getPhase(player);
            if (mebiusBladePhase == MebiusBladeVfxState.BladePhase.UP_ANIM
                    || mebiusBladePhase == MebiusBladeVfxState.BladePhase.OFF_ANIM) {
                isPlayingStandby = false;
                isPlayingWalke = false;
                return;
            }
        }
        
        // 光束发射中不播放 standby/walke
        if (isUsingBeam) {
            isPlayingStandby = false;
            isPlayingWalke = false;
            return;
        }
        
        // Death 动画播放中不播放 standby/walke（防止覆盖 death 动画）
        if (lastAnim.contains("death")) {
            // Matches any recorded animation name containing "death", whether or not it is still
            // playing.
            isPlayingStandby = false;
            isPlayingWalke = false;
            return;
        }
        
        // Beta Capsule 动画播放中不播放 standby/walke（防止覆盖 Beta Capsule 动画）
        BetaCapsuleAnimationManager.BetaCapsuleAnimationState transformState =
                BetaCapsuleAnimationManager.getAnimationState(player);
        // Any Beta Capsule state other than NONE blocks the loop.
        if (transformState != BetaCapsuleAnimationManager.BetaCapsuleAnimationState.NONE) {
            isPlayingStandby = false;
            isPlayingWalke = false;
            return;
        }
        
        // 攻击/动画检查
        if (isAnimPlaying) {
            // For a type such as "trigger" the prefix is "tiga", so the animation counts as ours
            // when its name contains "tiga_standby" or "tiga_walke".
            String animPrefix = getAnimPrefix(ultramanType);
            String standbyName = animPrefix + "_standby";
            String walkeName = animPrefix + "_walke";
            
            boolean isOurAnimation = lastAnim.contains(standbyName) || lastAnim.contains(walkeName);
            // Agul blade standby/walke 也是 our animation（gaia_v2 standby/walke 被替换）
            if ("gaia_v2".equals(ultramanType) || "agul".equals(ultramanType)) {
                // Blade, galaxy and Circle Arms variants are also treated as ours so that the swap
                // checks further down can replace them rather than this block clearing the flags.
                isOurAnimation = isOurAnimation || lastAnim.contains("agul_blade_standby") || lastAnim.contains("agul_blade_walke");
            }
            // Mebius mebium_blade animation is also "our animation" (similar to agul_blade)
            if ("mebius".equals(ultramanType)) {
                isOurAnimation = isOurAnimation || lastAnim.contains("mebium_blade_standby") || lastAnim.contains("mebium_blade_walke");
            }
            // Max galaxy animation is also "our animation" (max_galaxy_standby/walke)
            if ("ultraman_max".equals(ultramanType)) {
                isOurAnimation = isOurAnimation || lastAnim.contains("max_galaxy_standby") || lastAnim.contains("max_galaxy_walke");
            }
            // Trigger Slugger 期间 blade standby/walke 也是 our animation
            if (ultramanType.contains("trigger") && isHoldingCircleArms(player)) {
                isOurAnimation = isOurAnimation || lastAnim.contains("agul_blade_standby") || lastAnim.contains("agul_blade_walke");
            }
            
            // 攻击动画（需要保护）
            boolean isAttackAnimation = lastAnim.contains("pose_animation") && 
                (lastAnim.endsWith("a1") || lastAnim.endsWith("a2") || lastAnim.endsWith("a3") || 
                 lastAnim.endsWith("a4") || lastAnim.endsWith("a5") || lastAnim.endsWith("run"));
            
            // Slugger 动画（需要保护）
            boolean isSluggerAnimation = lastAnim.contains("eye_slugger") || 
                lastAnim.contains("a1_slugger") || lastAnim.contains("a2_slugger") || 
                lastAnim.contains("a3_slugger") || lastAnim.contains("a4_slugger");
            
            // Blade 攻击动画（需要保护，mebium_blade animation 也是 blade animation）
            boolean isBladeAttackAnimation = lastAnim.contains("a1_blade") || lastAnim.contains("a2_blade") || 
                lastAnim.contains("a3_blade") || lastAnim.contains("a4_blade") || lastAnim.contains("a5_blade") ||
                lastAnim.contains("a1_mebium_blade") || lastAnim.contains("a2_mebium_blade") || 
                lastAnim.contains("a3_mebium_blade") || lastAnim.contains("a4_mebium_blade");
            
            // 特大特效动画（永不被打断）
            boolean isHighPriorityAnimation = lastAnim.contains("wide_shot") || 
                lastAnim.contains("emerium") || lastAnim.contains("_pose") ||
                lastAnim.contains("ultra_eye") || lastAnim.contains("flying") || 
                lastAnim.contains("stone") || lastAnim.contains("energy_up") ||
                lastAnim.contains("leo_kick") || lastAnim.contains("landing") ||
                lastAnim.contains("assault_tactics") ||
                lastAnim.contains("transformer_on") || lastAnim.contains("agul_on") ||
                lastAnim.contains("gaia_change") || lastAnim.contains("agul_change") ||
                lastAnim.contains("dynamite");
            
            // 如果是攻击动画、保护动画或特大特效动画，完全跳过
            if (isAttackAnimation || isSluggerAnimation || isBladeAttackAnimation || isHighPriorityAnimation) {
                // Protected animations keep the flags unchanged and are never interrupted from
                // here.
                return;
            }
            
            // 其他非 standby/walke 动画，停止 standby/walke
            if (!isOurAnimation) {
                // Any other animation clears the flags and returns; once it stops playing this
                // block is skipped and the loop is started fresh.
                isPlayingStandby = false;
                isPlayingWalke = false;
                return;
            }
        }
        
        // Never null here, since types missing from the map returned earlier.
        String animFile = ULTRAMAN_ANIMATION_FILES.get(ultramanType);
        
        // 攻击动画检查（最高优先级）
        if (isAnimPlaying) {
            // This branch is reached while an animation plays only when it was classified as ours,
            // so it returns only if that recorded path also contains one of these segments, e.g. a
            // path containing "/a3".
            String animPath = lastAnim.toLowerCase();
            if (animPath.contains("/a1") || animPath.contains("/a2") || animPath.contains("/a3") ||
                animPath.contains("/a4") || animPath.contains("/a5") || animPath.contains("/run") ||
                animPath.endsWith(".a1") || animPath.endsWith(".a2") || animPath.endsWith(".a3") ||
                animPath.endsWith(".a4") || animPath.endsWith(".a5") || animPath.endsWith(".run")) {
                return;
            }
        }
        
        // Tiga/Trigger: 检测武器变化（放在攻击保护之后）
        if (ultramanType.contains("trigger")) {
            boolean holdingCircleArms = isHoldingCircleArms(player);
            boolean playingBladeAnim = lastAnim.contains("agul_blade_standby") || lastAnim.contains("agul_blade_walke");
            String triggerAnimPrefix = getAnimPrefix(ultramanType);
            boolean playingNormalAnim = lastAnim.contains(triggerAnimPrefix + "_standby") || lastAnim.contains(triggerAnimPrefix + "_walke");
            
            // 如果装备了 Circle Arms 且正在播放普通动画，立即切换到 blade 动画
            if (holdingCircleArms && playingNormalAnim) {
                // Clearing the flags without returning lets the same tick reach the play step,
                // where the variant is chosen again from the current main-hand item.
                isPlayingStandby = false;
                isPlayingWalke = false;
                // 允许继续 standby 逻辑，但会播放 blade 动画
            }
            // 如果没装备 Circle Arms 且正在播放 blade 动画，立即切换到普通动画
            else if (!holdingCircleArms && playingBladeAnim) {
                isPlayingStandby = false;
                isPlayingWalke = false;
                // 允许继续 standby 逻辑，但会播放普通动画
            }
        }
        
        // Gaia V2 / Agul: 检测蓝刀状态变化（放在攻击保护之后）
        if ("gaia_v2".equals(ultramanType) || "agul".equals(ultramanType)) {
            // The blade variant is the one played when the phase is IDLE; any other phase selects
            // the normal loop.
            boolean bladeIdle = AgulBladeVfxState.getPhase(player) == AgulBladeVfxState.BladePhase.IDLE;
            boolean playingBladeAnim = lastAnim.contains("agul_blade_standby") || lastAnim.contains("agul_blade_walke");
            String bladeAnimPrefix = getAnimPrefix(ultramanType);
            boolean playingNormalAnim = lastAnim.contains(bladeAnimPrefix + "_standby") || lastAnim.contains(bladeAnimPrefix + "_walke");
            
            // 蓝刀 IDLE 且正在播放普通动画 → 切换到蓝刀 standby/walke
            if (bladeIdle && playingNormalAnim) {
                isPlayingStandby = false;
                isPlayingWalke = false;
            }
            // 蓝刀活跃 且正在播放蓝刀备用动画 → 切换到普通 standby/walke
            else if (!bladeIdle && playingBladeAnim) {
                isPlayingStandby = false;
                isPlayingWalke = false;
            }
        }
        
        // Mebius Blade: 内蓝光态 standby/walke 与普通态切换（与 Agul Blade 一致）
        if ("mebius".equals(ultramanType)) {
            boolean mebiusBladeIdle = MebiusBladeVfxState.getPhase(player) == MebiusBladeVfxState.BladePhase.IDLE;
            boolean playingMebiusBladeAnim = lastAnim.contains("mebium_blade_standby") || lastAnim.contains("mebium_blade_walke");
            // Mebius uses fixed names here rather than getAnimPrefix, which for "mebius" would
            // give the same names.
            boolean playingMebiusNormalAnim = lastAnim.contains("mebius_standby") || lastAnim.contains("mebius_walke");
            
            // IDLE 态且正在播放普通动画 → 切换到 mebium_blade standby/walke
            if (mebiusBladeIdle && playingMebiusNormalAnim) {
                isPlayingStandby = false;
                isPlayingWalke = false;
            }
            // 非 IDLE 且正在播放 mebium_blade 动画 → 切换到普通 standby/walke
            else if (!mebiusBladeIdle && playingMebiusBladeAnim) {
                isPlayingStandby = false;
                isPlayingWalke = false;
            }
        }
        
        // Max Beam Galaxy: 银河形态 standby/walke 切换
        if ("ultraman_max".equals(ultramanType)) {
            // Same swap rule as the blades: the galaxy loop replaces the normal one while active,
            // and the reverse when it ends.
            boolean galaxyActive = MaxGalaxyVfxState.isGalaxyActive(player);
            boolean playingGalaxyAnim = lastAnim.contains("max_galaxy_standby") || lastAnim.contains("max_galaxy_walke");
            String maxAnimPrefix = getAnimPrefix(ultramanType);
            boolean playingNormalAnim = lastAnim.contains(maxAnimPrefix + "_standby") || lastAnim.contains(maxAnimPrefix + "_walke");
            
            // 银河激活且正在播放普通动画 → 切换到 max_galaxy standby/walke
            if (galaxyActive && playingNormalAnim) {
                isPlayingStandby = false;
                isPlayingWalke = false;
            }
            // 银河关闭且正在播放 galaxy 替代动画 → 切换到普通 standby/walke
            else if (!galaxyActive && playingGalaxyAnim) {
                isPlayingStandby = false;
                isPlayingWalke = false;
            }
        }
        
        // The cooldown only holds an existing loop; with both flags clear a loop is played at
        // once, e.g. standby at tick t blocks a switch to walke until tick t+3.
        if (switchCooldown > 0 && (isPlayingStandby || isPlayingWalke)) return;
        // Moving already implies the ground tolerance is still positive; when the player is
        // airborne and not moving nothing changes and the current loop keeps running.
        if (isMoving) {
            if (!isPlayingWalke) {
                playLocalWalkeAnimation(player, animFile, ultramanType);
            }
        } else if (isOnGround && !isPlayingStandby) {
            // 空中时不播放 standby
            playLocalStandbyAnimation(player, animFile, ultramanType);
        }
    }
    
    private static void handleRemotePlayers(Minecraft mc) {
        for (Player player : mc.level.players()) {
            // Skips the local player by reference and by entity id, since it is handled
            // separately.
            if (player == mc.player || player.getId() == mc.player.getId()) continue;
            
            // 检查变身状态
            if (!ClientUltramanRenderer.isPlayerTransformed(player)) {
                // 停止动画
                RemotePlayerAnimState state = REMOTE_PLAYER_STATES.remove(player.getId());
                if (state != null && (state.isPlayingStandby || state.isPlayingWalke)) {
                    // Removing the state here means a later transform starts again from a fresh
                    // state with a new position baseline.
                    UltramanAnimationHelper.stopAnimation(player, 2);
                }
                continue;
            }
            
            handleRemotePlayer(player);
        }
    }
    
    private static void handleRemotePlayer(Player player) {
        // Creates a fresh state on the first tick a transformed remote player is seen.
        RemotePlayerAnimState state = REMOTE_PLAYER_STATES.computeIfAbsent(
            player.getId(), k -> new RemotePlayerAnimState());
        
        state.updateCooldowns();
        
        String ultramanType = getUltramanTypeForPlayer(player);
        
        if (ultramanType == null || !ULTRAMAN_ANIMATION_FILES.containsKey(ultramanType)) {
            if (state.isPlayingStandby || state.isPlayingWalke) {
                // Only stops a loop this class started for that player.
                UltramanAnimationHelper.stopAnimation(player, 2);
                state.isPlayingStandby = false;
                state.isPlayingWalke = false;
                state.currentUltramanType = "";
            }
            return;
        }
        
        // 奥特曼类型变更
        if (!ultramanType.equals(state.currentUltramanType)) {
            // 切换变身形态时保留 form-change 动画
            String currentAnimForType = UltramanAnimationHelper.getLastPlayedAnimation(player);
            // Same form-change rule as the local path, but using the animation recorded for this
            // player.
            boolean isFormChangeAnim = currentAnimForType.contains("gaia_change") || currentAnimForType.contains("agul_change");
            if ((state.isPlayingStandby || state.isPlayingWalke) && !isFormChangeAnim) {
                UltramanAnimationHelper.stopAnimation(player, 2);
                state.isPlayingStandby = false;
                state.isPlayingWalke = false;
            }
            state.currentUltramanType = ultramanType;
        }
        
        boolean isUsingBeam = BeamExtensionState.isUsingBeam(player);
        boolean isAnimPlaying = UltramanAnimationHelper.isPlayingAnimation(player);
        boolean isOnGround = player.onGround();
        String currentAnim = UltramanAnimationHelper.getLastPlayedAnimation(player);
        
        state.updateGroundTolerance(isOnGround);
        // Position tracking runs before the guards so its baseline stays one tick old even on
        // ticks that return early.
        boolean isMoving = state.updatePositionAndCheckMoving(player);
        
        // 检查不应该播放 standby/walke 的特殊状态
        if (isUsingBeam) {
            // Remote guards read per-player state and animation names instead of the local ability
            // handlers, and each clears the flags so the loop is replayed afterwards.
            state.isPlayingStandby = false;
            state.isPlayingWalke = false;
            return;
        }
        
        // 飞行状态检查
        boolean isFlying = ClientUltramanRenderer.isPlayerFlying(player);
        if (isFlying) {
            state.isPlayingStandby = false;
            state.isPlayingWalke = false;
            return;
        }
        
        // Ctrl 冲刺时让 SprintAnimationHandler 处理，不干预
        if (SprintAnimationHandler.isPlayingRunAnimation(player) || player.isSprinting()) {
            state.isPlayingStandby = false;
            state.isPlayingWalke = false;
            return;
        }

        // 攻击动画状态
        if (ClientMeleeAnimationHandler.isAttackAnimationActive(player)) {
            state.isPlayingStandby = false;
            state.isPlayingWalke = false;
            return;
        }
        
        // Leo Kick 状态检查
        if (currentAnim.contains("leo_kick")) {
            state.isPlayingStandby = false;
            state.isPlayingWalke = false;
            return;
        }
        
        // 正在播放高优先级动画
        boolean isHighPriorityAnim = currentAnim.contains("_slugger") || 
            currentAnim.contains("eye_slugger") || 
            currentAnim.contains("beam") ||
            currentAnim.contains("shot") ||
            currentAnim.contains("death") ||
            currentAnim.contains("_pose") ||
            currentAnim.contains("flying") ||
            currentAnim.contains("transform") ||
            currentAnim.contains(".start") ||
            currentAnim.contains(".on") ||
            currentAnim.contains("_blade") ||
            currentAnim.contains("gaia_change") ||
            currentAnim.contains("agul_change") ||
            currentAnim.contains("assault_tactics") ||
            currentAnim.contains("dynamite") ||
            currentAnim.contains("burning_mebius_spin_kick");
        
        // Name matches only block while an animation is still playing; a finished one with a
        // matching name no longer prevents the loop.
        if (isHighPriorityAnim && isAnimPlaying) {
            state.isPlayingStandby = false;
            state.isPlayingWalke = false;
            return;
        }
        
        // 切换冷却检查
        if (state.switchCooldown > 0) {
            // Returns before shouldChangeState, so a movement flip during this cooldown is not
            // seen until the cooldown ends.
            return;
        }
        
        // 状态稳定性检查（防闪烁）
        if (!state.shouldChangeState(isMoving)) {
            return;
        }
        
        // 播放 standby/walke
        String animFile = ULTRAMAN_ANIMATION_FILES.get(ultramanType);
        
        // 使用持续空中状态标志，防止短暂 off-ground 打断行走动画
        boolean effectivelyOnGround = state.isEffectivelyOnGround();
        
        // Both branches need the ground tolerance; while airborne past it nothing is played and
        // the current loop is left until landing.
        if (isMoving && effectivelyOnGround) {
            // 地面上移动：播放 walke
            if (!state.isPlayingWalke) {
                playRemoteWalkeAnimation(player, animFile, ultramanType, state);
            }
        } else if (effectivelyOnGround && !isMoving) {
            // 持续地面 + 没有移动 = player 不动，播放 standby
            if (!state.isPlayingStandby) {
                playRemoteStandbyAnimation(player, animFile, ultramanType, state);
            }
        }
        // 持续空中后什么都不播放，等待落地
    }
    
    private static void cleanupRemotePlayers(Minecraft mc) {
        // Rebuilt every tick from the level's current player list, excluding the local player.
        Set<Integer> validPlayerIds = new HashSet<>();
        for (Player player : mc.level.players()) {
            if (player != mc.player) validPlayerIds.add(player.getId());
        }
        
        // Removing through the keySet view drops the matching map entries.
        REMOTE_PLAYER_STATES.keySet().removeIf(id -> !validPlayerIds.contains(id));
    }
    
    private static String getUltramanTypeForPlayer(Player player) {
        try {
            // Untransformed players always yield null, whatever type is stored.
            if (!ClientUltramanRenderer.isPlayerTransformed(player)) return null;
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String fullType = data.getUltramanType();
            if (fullType == null) return null;
            
            // Returns the first key contained in the stored string, in HashMap iteration order,
            // which is not insertion order; a stored "gaia_v2" matches the key "gaia_v2".
            for (String type : ULTRAMAN_ANIMATION_FILES.keySet()) {
                if (fullType.contains(type)) return type;
            }
        } catch (Throwable ignored) {}
        return null;
    }
    
    private static String getUltramanType(LocalPlayer player) {
        // The local and remote paths resolve types in the same way.
        return getUltramanTypeForPlayer(player);
    }
    
    private static boolean isLocalPlayerMovingOnGround(LocalPlayer player) {
        // Once the tolerance has expired the player is never treated as moving, so standby or
        // walke is not started mid-air.
        if (localOffGroundTolerance <= 0) return false;
        
        Input input = player.input;
        boolean hasMovementInput = input.forwardImpulse != 0 || input.leftImpulse != 0;
        double speedSq = player.getDeltaMovement().horizontalDistanceSqr();
        // Either input or horizontal speed counts, so knockback with no keys pressed can still
        // start walke when the speed exceeds about 0.032 blocks per tick.
        boolean hasSpeed = speedSq > 0.001;
        
        return hasMovementInput || hasSpeed;
    }
    
    private static void playLocalStandbyAnimation(LocalPlayer player, String animFile, String ultramanType) {
        // Re-checked here because callers may reach this method with the flag already set.
        if (isPlayingStandby) return;
        
        // 智能动画选择
        String actualAnimFile = animFile;
        String animName;
        
        // Gaia V2 / Agul: 蓝刀 IDLE 时播放 blade 动画
        if (("gaia_v2".equals(ultramanType) || "agul".equals(ultramanType)) && AgulBladeVfxState.getPhase(player) == AgulBladeVfxState.BladePhase.IDLE) {
            animName = "agul_blade_standby";
            actualAnimFile = "player_animations/gaia_animation";
        } else if (ultramanType.contains("trigger") && isHoldingCircleArms(player)) {
            // Tiga/Trigger: 装备 Circle Arms 时播放 blade 动画
            animName = "agul_blade_standby";
            actualAnimFile = "player_animations/gaia_animation";
        } else if ("ultraman_max".equals(ultramanType) && MaxGalaxyVfxState.isGalaxyActive(player)) {
            // Max Beam Galaxy: 银河形态
            animName = "max_galaxy_standby";
            actualAnimFile = "player_animations/max";
        } else if ("mebius".equals(ultramanType) && MebiusBladeVfxState.getPhase(player) == MebiusBladeVfxState.BladePhase.IDLE) {
            // Mebius Blade: 内蓝光态 standby
            animName = "mebium_blade_standby";
            actualAnimFile = "player_animations/mebius";
        } else {
            animName = getAnimPrefix(ultramanType) + "_standby";
        }
        
        // Standby/Walke 应该 loop 播放
        boolean success = UltramanAnimationHelper.playNamedWithFade(player, actualAnimFile, animName, 8, true);
        if (success) {
            isPlayingStandby = true;
            isPlayingWalke = false;
            switchCooldown = SWITCH_COOLDOWN_TICKS;
        }
    }
    
    private static void playLocalWalkeAnimation(LocalPlayer player, String animFile, String ultramanType) {
        if (isPlayingWalke) return;
        
        // 智能动画选择
        String actualAnimFile = animFile;
        String animName;
        
        // Gaia V2 / Agul: 蓝刀 IDLE 时播放 blade 动画
        if (("gaia_v2".equals(ultramanType) || "agul".equals(ultramanType)) && AgulBladeVfxState.getPhase(player) == AgulBladeVfxState.BladePhase.IDLE) {
            animName = "agul_blade_walke";
            actualAnimFile = "player_animations/gaia_animation";
        } else if (ultramanType.contains("trigger") && isHoldingCircleArms(player)) {
            // Tiga/Trigger: 装备 Circle Arms 时播放 blade 动画
            animName = "agul_blade_walke";
            actualAnimFile = "player_animations/gaia_animation";
        } else if ("ultraman_max".equals(ultramanType) && MaxGalaxyVfxState.isGalaxyActive(player)) {
            // Max Beam Galaxy: 银河形态
            animName = "max_galaxy_walke";
            actualAnimFile = "player_animations/max";
        } else if ("mebius".equals(ultramanType) && MebiusBladeVfxState.getPhase(player) == MebiusBladeVfxState.BladePhase.IDLE) {
            // Mebius Blade: 内蓝光态 walke
            animName = "mebium_blade_walke";
            actualAnimFile = "player_animations/mebius";
        } else {
            animName = getAnimPrefix(ultramanType) + "_walke";
        }
        
        // Standby/Walke 应该 loop 播放；walke 失败时退回 standby
        boolean success = UltramanAnimationHelper.playNamedWithFade(player, actualAnimFile, animName, 8, true);
        if (!success) {
            animName = getAnimPrefix(ultramanType) + "_standby";
            success = UltramanAnimationHelper.playNamedWithFade(player, animFile, animName, 8, true);
        }
        
        // The walke flag is set even when the standby fallback was what played, so it is not
        // retried while the player keeps moving.
        if (success) {
            isPlayingWalke = true;
            isPlayingStandby = false;
            switchCooldown = SWITCH_COOLDOWN_TICKS;
        }
    }
    
    private static void playRemoteStandbyAnimation(Player player, String animFile, String ultramanType, RemotePlayerAnimState state) {
        if (state.isPlayingStandby) return;
        
        // Standby/Walke 应该 loop 播放
        String actualAnimFile = animFile;
        String animName;
        
        // Max Beam Galaxy: 远程玩家银河形态
        if ("ultraman_max".equals(ultramanType) && MaxGalaxyVfxState.isGalaxyActive(player)) {
            animName = "max_galaxy_standby";
            actualAnimFile = "player_animations/max";
        } else {
            animName = getAnimPrefix(ultramanType) + "_standby";
        }
        
        boolean success = playAnimationLocallyForRemote(player, actualAnimFile, animName);
        if (success) {
            state.isPlayingStandby = true;
            state.isPlayingWalke = false;
            // Remote loops hold for 15 ticks, much longer than the local 3-tick cooldown.
            state.switchCooldown = 15;
        }
    }
    
    private static void playRemoteWalkeAnimation(Player player, String animFile, String ultramanType, RemotePlayerAnimState state) {
        if (state.isPlayingWalke) return;
        
        // Standby/Walke 应该 loop 播放
        String actualAnimFile = animFile;
        String animName;
        
        // Max Beam Galaxy: 远程玩家银河形态 walke
        if ("ultraman_max".equals(ultramanType) && MaxGalaxyVfxState.isGalaxyActive(player)) {
            animName = "max_galaxy_walke";
            actualAnimFile = "player_animations/max";
        } else {
            animName = getAnimPrefix(ultramanType) + "_walke";
        }
        
        boolean success = playAnimationLocallyForRemote(player, actualAnimFile, animName);
        if (!success) {
            animName = getAnimPrefix(ultramanType) + "_standby";
            // Same fallback as the local walke: the prefixed standby from the base file.
            success = playAnimationLocallyForRemote(player, animFile, animName);
        }
        
        if (success) {
            state.isPlayingWalke = true;
            state.isPlayingStandby = false;
            state.switchCooldown = 15;
        }
    }
    
    // 远程玩家：在本地播放 standby/walke，动画到 endTick 时跳回 0 循环
    private static boolean playAnimationLocallyForRemote(Player player, String fileBase, String animationName) {
        // Returns false for null players and for players that are not AbstractClientPlayer.
        if (player == null) return false;
        
        if (!(player instanceof AbstractClientPlayer abstractPlayer)) return false;
        
        String modid = "ultraman_mod";
        // Candidate ids are tried in this order under the mod namespace, e.g.
        // "player_animations/leo_animation/leo_walke", then
        // "player_animations/leo_animation.leo_walke", then "leo_walke"; the first one that
        // resolves to a KeyframeAnimation and finds the player's layer is played.
        String[] candidates = new String[] {
            fileBase + "/" + animationName,
            fileBase + "." + animationName,
            animationName
        };
        
        for (String path : candidates) {
            try {
                ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(modid, path);
                IPlayable rawAnimation = PlayerAnimationRegistry.getAnimation(rl);
                if (!(rawAnimation instanceof KeyframeAnimation animation)) continue;
                
                ModifierLayer<IAnimation> playerAnimationData = 
                    (ModifierLayer<IAnimation>) PlayerAnimationAccess.getPlayerAssociatedData(abstractPlayer)
                    .get(UltramanAnimations.ANIMATION_RESOURCE);
                // Without the player's layer this candidate is skipped, and the next one repeats
                // the same lookup.
                if (playerAnimationData == null) continue;
                
                String currentAnim = UltramanAnimationHelper.getLastPlayedAnimation(player);
                // When the recorded animation already ends with the name, or contains it after a
                // slash, success is reported without restarting, so the caller still sets its
                // flags.
                if (currentAnim.endsWith(animationName) || currentAnim.contains("/" + animationName)) return true;
                
                // 在自身动画 endTick 处循环到 0
                final int endTick = animation.endTick;
                KeyframeAnimationPlayer animationPlayer = 
                    new KeyframeAnimationPlayer(animation) {
                        @Override
                        public void tick() {
                            // After the normal advance, the private currentTick field is read by
                            // reflection and set back to 0 once it reaches endTick; if reflection
                            // fails the error is ignored and no wrap happens.
                            super.tick();
                            try {
                                Field tickField = 
                                    KeyframeAnimationPlayer.class
                                        .getDeclaredField("currentTick");
                                tickField.setAccessible(true);
                                int cur = tickField.getInt(this);
                                if (cur >= endTick) {
                                    tickField.setInt(this, 0); // 循环回开头
                                }
                            } catch (Exception ignored) {}
                        }
                        // Always reporting active keeps the layer from ending the loop; it runs
                        // until another animation replaces it.
                        @Override
                        public boolean isActive() { return true; } // 永远 active
                    };
                animationPlayer.setFirstPersonMode(FirstPersonMode.DISABLED);
                
                // Fades in over 8 ticks with sine easing, replacing whatever was on the player's
                // layer.
                playerAnimationData.replaceAnimationWithFade(
                    AbstractFadeModifier.standardFadeIn(8, Ease.INOUTSINE),
                    animationPlayer, false);
                
                // Records the path that actually resolved, under the player's entity id, in
                // UltramanAnimationHelper.
                UltramanAnimationHelper.setPlayerAnimation(player.getId(), path);
                return true;
            } catch (Throwable ignored) {}
        }
        // Reached only when every candidate failed to resolve or threw.
        return false;
    }
    
    public static boolean isPlayingIdleWalk() {
        // Reflects only the local player's flags; remote states are not consulted.
        return isPlayingStandby || isPlayingWalke;
    }
    
    public static void resetState() {
        // Clears local flags and timers and discards every remote state, so the next tick starts
        // all players fresh.
        isPlayingStandby = false;
        isPlayingWalke = false;
        currentUltramanType = "";
        switchCooldown = 0;
        swingCooldown = 0;
        deathCooldown = 0;
        REMOTE_PLAYER_STATES.clear();
    }
    
    private static boolean isHoldingCircleArms(Player player) {
        try {
            // Only the main hand is checked; any error while reading the item or registry yields
            // false.
            return player.getMainHandItem().is(ModItems.CIRCLE_ARMS.get());
        } catch (Throwable ignored) {
            return false;
        }
    }
}
