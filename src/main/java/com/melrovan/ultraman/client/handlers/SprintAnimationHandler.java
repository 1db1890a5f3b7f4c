/*
 * Plays a looping "run" clip on transformed players on the client, once per client tick after the
 * tick finishes. For the local player it keeps one static flag plus two tick counters, clears the
 * flag whenever an ability, beam, death, capsule, attack or flight state takes precedence, and
 * starts or stops the clip through the animation helper according to isSprinting(). Remote players
 * are handled earlier in the same tick through a map keyed by entity id, each entry holding its
 * own flag and cooldown, and their clip is put straight into the player's animation layer as a
 * self-looping keyframe player. The query methods expose these flags to other code.
 */
package com.melrovan.ultraman.client.handlers;

import com.melrovan.ultraman.client.ability.GaiaTransformHandler;
import com.melrovan.ultraman.client.ability.LeoKickHandler;
import com.melrovan.ultraman.client.ability.MebiusSpinKickHandler;
import com.melrovan.ultraman.client.animation.BetaCapsuleAnimationManager;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.animation.UltramanAnimations;
import com.melrovan.ultraman.client.event.ClientMeleeAnimationHandler;
import com.melrovan.ultraman.client.render.BeamExtensionState;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;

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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * 奔跑动画处理器
 * 根据玩家移动状态播放奔跑动画
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class SprintAnimationHandler {

    /**
     * These two name the local clip, and RUN_ANIMATION_NAME is also matched with endsWith against
     * the last played animation to recognise our own clip; playRunAnimationForRemote spells the
     * same path out as a literal, so a rename must change both places.
     */
    private static final String ANIMATION_FILE = "player_animations/pose_animation";
    private static final String RUN_ANIMATION_NAME = "run";
    
    // 是否正在播放奔跑动画
    private static boolean isPlayingRun = false;
    // 状态切换冷却 - 防止频繁切换
    private static int switchCooldown = 0;
    // 攻击动画期间的冷却时间
    private static int swingCooldown = 0;
    /**
     * Both counts are client ticks; at 20 ticks per second, 3 ticks is about 0.15 s between run
     * start and stop switches and 7 ticks is about 0.35 s of run suppression after a swing begins.
     */
    private static final int SWITCH_COOLDOWN_TICKS = 3;
    private static final int SWING_COOLDOWN_TICKS = 7;
    
    // 远程玩家奔跑状态管理
    private static final Map<Integer, RemoteRunState> REMOTE_PLAYER_STATES = new ConcurrentHashMap<>();
    
    /**
     * 远程玩家奔跑状态数据类
     */
    private static class RemoteRunState {
        /**
         * Per-player copy of the local flag and switch cooldown; the remote path sets the cooldown
         * to 5 ticks after every successful start and every stop.
         */
        boolean isPlayingRun = false;
        int switchCooldown = 0;
        double lastX = Double.NaN;
        double lastZ = Double.NaN;
        
        /**
         * Called once per tick while the player stays transformed and never lets the counter go
         * below zero.
         */
        void updateCooldowns() {
            if (switchCooldown > 0) switchCooldown--;
        }
        
        boolean isSprinting(Player player) {
            // 只要isSprinting()为true就视为奔跑
            return player.isSprinting();
        }
    }

    /**
     * 每tick更新奔跑状态
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // With no local player or level nothing runs, so remote players are not processed either.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }

        LocalPlayer player = mc.player;
        
        // 处理远程玩家的奔跑动画
        handleRemotePlayers(mc);
        
        // 更新冷却
        if (switchCooldown > 0) {
            // Counters are decremented before they are read, so a value of 3 set on tick T blocks
            // tick T+1 and T+2 and lets a switch through on tick T+3.
            switchCooldown--;
        }
        
        // 更新攻击动画期间的冷却
        if (swingCooldown > 0) {
            swingCooldown--;
        }
        
        // 检测是否正在播放攻击动画（玩家挥动手臂）
        if (player.swinging && player.swingTime == 0) {
            swingCooldown = SWING_COOLDOWN_TICKS; // 设置攻击冷却
        }

        // 使用原版API检测奔跑状态
        // isSprinting() 是检测玩家是否在奔跑的标准方法
        boolean isActuallySprinting = player.isSprinting();

        // 检查玩家是否处于奥特曼变身状态
        boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
        
        // 不在变身状态，停止奔跑动画
        if (!isTransformed) {
            if (isPlayingRun) {
                // Leaving the transformed state stops the clip and also starts the 3-tick switch
                // cooldown.
                stopRunAnimation(player);
            }
            return;
        }

        // 检查是否有其他技能动画正在播放
        boolean isAnimPlaying = UltramanAnimationHelper.isPlayingAnimation(player);
        String lastAnim = UltramanAnimationHelper.getLastPlayedAnimation();
        
        // 攻击动画期间，禁止奔跑动画
        if (swingCooldown > 0) {
            // 攻击动画正在播放或冷却中，不播放奔跑
            return;
        }
        
        // 检测近战攻击动画是否正在播放
        if (ClientMeleeAnimationHandler.isAttackAnimationActive()) {
            // 攻击动画正在播放，不切换奔跑状态
            return;
        }
        
        // 雷欧踢期间，禁止奔跑动画
        if (LeoKickHandler.isActive()) {
            // These branches only clear the flag and leave the ability's own animation on the
            // layer, so once the ability ends the run clip is replayed if the player is still
            // sprinting; the swing and melee returns above keep the flag unchanged instead.
            isPlayingRun = false;
            return;
        }
        
        // 梅比乌斯旋踢期间，禁止奔跑动画
        if (MebiusSpinKickHandler.isActive()) {
            isPlayingRun = false;
            return;
        }
        
        // 盖亚变身期间，禁止奔跑动画
        if (GaiaTransformHandler.isActive(player)) {
            isPlayingRun = false;
            return;
        }
        
        // 使用光束时，禁止奔跑动画
        if (BeamExtensionState.isUsingBeam(player)) {
            isPlayingRun = false;
            return;
        }
        
        // 死亡动画期间，禁止奔跑动画
        if (lastAnim.contains("death")) {
            isPlayingRun = false;
            return;
        }
        
        // 变身/撤离动画期间，禁止奔跑动画
        BetaCapsuleAnimationManager.BetaCapsuleAnimationState transformState = 
                BetaCapsuleAnimationManager.getAnimationState(player);
        // Any capsule state other than NONE counts as transforming or leaving, so every non-idle
        // stage blocks the run.
        if (transformState != BetaCapsuleAnimationManager.BetaCapsuleAnimationState.NONE) {
            // 正在变身或撤离过程中，禁止持续动画
            isPlayingRun = false;
            return;
        }
        
        // 普通攻击(a1-a5)、近战攻击(slugger)、高优先级动画播放时不播放奔跑动画
        if (isAnimPlaying) {
            // Names are matched by substring, so a name ending in "a3" that contains
            // "pose_animation" counts as a normal attack; the exclusion lists are checked before
            // isOurAnimation, so a priority match wins even when the name also ends in "run".
            boolean isOurAnimation = lastAnim.endsWith(RUN_ANIMATION_NAME);
            // 检测普通攻击动画 (a1-a5)
            boolean isAttackAnimation = lastAnim.contains("pose_animation") && 
                    (lastAnim.endsWith("a1") || lastAnim.endsWith("a2") || lastAnim.endsWith("a3") || 
                     lastAnim.endsWith("a4") || lastAnim.endsWith("a5"));
            // 检测近战攻击动画 (slugger)
            boolean isSluggerAnimation = lastAnim.contains("eye_slugger") || lastAnim.contains("a1_slugger") || 
                    lastAnim.contains("a2_slugger") || lastAnim.contains("a3_slugger") || lastAnim.contains("a4_slugger");
            // 检测高优先级动画类型
            boolean isHighPriorityAnimation = lastAnim.contains("wide_shot") || 
                    lastAnim.contains("emerium") ||
                    lastAnim.contains("_pose") ||
                    lastAnim.contains("ultra_eye") ||
                    lastAnim.contains("flying") ||
                    lastAnim.contains("stone") ||
                    lastAnim.contains("energy_up") ||
                    lastAnim.contains("leo_kick") ||
                    lastAnim.contains("landing") ||
                    lastAnim.contains("transformer_on") ||
                    lastAnim.contains("agul_on") ||
                    lastAnim.contains("burning_mebius_spin_kick");
            
            // 攻击动画、近战动画、高优先级动画播放时不播放奔跑动画
            if (isAttackAnimation || isSluggerAnimation || isHighPriorityAnimation) {
                isPlayingRun = false;
                return;
            }
            
            // 正在播放的不是奔跑动画
            if (!isOurAnimation) {
                // 未奔跑时只重置状态
                if (!isActuallySprinting) {
                    // When not sprinting, the flag is cleared without calling stop, so the other
                    // clip keeps playing; when sprinting, execution falls through and
                    // playRunAnimation puts the run clip back over it, subject to the switch
                    // cooldown.
                    isPlayingRun = false;
                    return;
                }
                // 奔跑中被其他动画覆盖，重置状态以便重新播放奔跑动画
                isPlayingRun = false;
            }
        }

        // 检查玩家是否正在飞行 - 飞行时不播放奔跑动画
        if (player.isFallFlying()) {
            // Elytra gliding clears the flag without stopping anything.
            isPlayingRun = false;
            return;
        }

        // 播放或停止奔跑动画
        if (isActuallySprinting) {
            // playRunAnimation re-checks the flag and switch cooldown itself, so a start request
            // within 3 ticks of the last switch is dropped and tried again on a later tick.
            if (!isPlayingRun) {
                // 开始奔跑 - 不检查静止状态，因为isSprinting()已经保证了移动
                playRunAnimation(player);
            }
        } else {
            // 未奔跑时停止奔跑动画
            if (isPlayingRun) {
                stopRunAnimation(player);
            }
        }
    }
    
    /**
     * 处理远程玩家的奔跑动画
     */
    private static void handleRemotePlayers(Minecraft mc) {
        // The local player is skipped both by reference and by entity id.
        for (Player player : mc.level.players()) {
            // 跳过本地玩家
            if (player == mc.player || player.getId() == mc.player.getId()) {
                continue;
            }
            
            // 检查远程玩家是否处于变身状态
            if (!ClientUltramanRenderer.isPlayerTransformed(player)) {
                // 移除非变身玩家的状态
                RemoteRunState state = REMOTE_PLAYER_STATES.remove(player.getId());
                // Removing the entry also discards its cooldown, so a player who transforms again
                // starts with a fresh state; stop is only sent if our run clip was on.
                if (state != null && state.isPlayingRun) {
                    // 确保停止动画
                    UltramanAnimationHelper.stopAnimation(player, 2);
                }
                continue;
            }
            
            handleRemotePlayer(player);
        }
    }
    
    /**
     * 处理单个远程玩家的奔跑动画
     */
    private static void handleRemotePlayer(Player player) {
        // Cooldowns are counted down before any early return, so the cooldown keeps running during
        // beam use, gliding or priority clips.
        RemoteRunState state = REMOTE_PLAYER_STATES.computeIfAbsent(player.getId(), k -> new RemoteRunState());
        state.updateCooldowns();
        
        // 检测远程玩家奔跑状态 - 完全依赖isSprinting()
        boolean isSprinting = player.isSprinting();
        
        // 检测当前动画状态
        String currentAnim = UltramanAnimationHelper.getLastPlayedAnimation(player);
        boolean isAnimPlaying = UltramanAnimationHelper.isPlayingAnimation(player);
        
        // 检测光束状态 - 光束时停止奔跑动画
        if (BeamExtensionState.isUsingBeam(player)) {
            // Unlike the local path, beam use and gliding actively stop a running remote clip
            // rather than only clearing the flag.
            if (state.isPlayingRun) {
                UltramanAnimationHelper.stopAnimation(player, 2);
                state.isPlayingRun = false;
            }
            return;
        }
        
        // 检测远程玩家是否在飞行 - 飞行时不播放奔跑动画
        if (player.isFallFlying()) {
            // 如果正在播放奔跑动画，立即停止
            if (state.isPlayingRun) {
                UltramanAnimationHelper.stopAnimation(player, 2);
                state.isPlayingRun = false;
            }
            return;
        }
        
        // 检查是否有高优先级动画正在播放
        // 普通攻击(.a1-.a5)、近战攻击(slugger)、高优先级动画
        boolean isHighPriorityAnim = currentAnim.contains(".a1") ||
                currentAnim.contains(".a2") ||
                currentAnim.contains(".a3") ||
                currentAnim.contains(".a4") ||
                currentAnim.contains(".a5") ||
                currentAnim.contains("_slugger") ||
                currentAnim.contains("eye_slugger") ||
                currentAnim.contains("beam") ||
                currentAnim.contains("shot") ||
                currentAnim.contains("death") ||
                currentAnim.contains("_pose") ||
                currentAnim.contains("flying") ||
                currentAnim.contains("transform") ||
                currentAnim.contains("leo_kick") ||
                currentAnim.contains("landing") ||
                currentAnim.contains("burning_mebius_spin_kick");
        
        // 高优先级动画正在播放时，只重置奔跑状态
        if (isHighPriorityAnim && isAnimPlaying) {
            // This list is broader than the local one because any name containing "shot", "beam"
            // or "transform" matches, and it only blocks while isAnimPlaying is true, so a
            // finished clip whose name lingers does not hold the run back.
            state.isPlayingRun = false;
            return;
        }
        
        // 更新远程玩家奔跑状态
        if (isSprinting) {
            // Example: playing on tick T sets cooldown 5; a stop on T+2 ignores the cooldown and
            // sets it to 5 again; sprinting resumes on T+3 but play is refused until the counter
            // reaches 0 on T+7. A failed play leaves the state unchanged and is retried next tick.
            if (!state.isPlayingRun && state.switchCooldown <= 0) {
                boolean success = playRunAnimationForRemote(player);
                if (success) {
                    state.isPlayingRun = true;
                    state.switchCooldown = 5;
                }
            }
        } else {
            if (state.isPlayingRun) {
                UltramanAnimationHelper.stopAnimation(player, 2);
                state.isPlayingRun = false;
                state.switchCooldown = 5;
            }
        }
    }
    
    /**
     * 为远程玩家播放奔跑动画
     */
    private static boolean playRunAnimationForRemote(Player player) {
        // Entities that are not AbstractClientPlayer report failure, so the caller keeps retrying
        // each tick without setting its flag.
        if (!(player instanceof AbstractClientPlayer clientPlayer)) {
            return false;
        }
        
        String modid = "ultraman_mod";
        String path = "player_animations/pose_animation/run";
        
        try {
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(
                modid,
                path
            );
            
            // A missing entry or any non-keyframe playable fails the instanceof test and returns
            // false.
            IPlayable rawAnimation = PlayerAnimationRegistry.getAnimation(rl);
            if (!(rawAnimation instanceof KeyframeAnimation keyframeAnimation)) {
                return false;
            }
            
            // A player with no data under this layer key returns false instead of playing.
            ModifierLayer<IAnimation> playerAnimationData = (ModifierLayer<IAnimation>) PlayerAnimationAccess.getPlayerAssociatedData(clientPlayer)
                .get(UltramanAnimations.ANIMATION_RESOURCE);
            
            if (playerAnimationData == null) {
                return false;
            }
            
            // 为远程玩家创建一个自定义的 AnimationPlayer，自动循环
            // 循环时重新设置 currentTick 为 0
            final int endTick = keyframeAnimation.endTick;
            // After each normal tick the private currentTick is read by reflection and reset to 0
            // once it reaches endTick, which loops the clip; isActive always returns true so the
            // layer never treats the player as finished and only stopAnimation or a replacement
            // removes it.
            KeyframeAnimationPlayer animationPlayer = new KeyframeAnimationPlayer(keyframeAnimation) {
                @Override
                public void tick() {
                    super.tick();
                    try {
                        // 使用反射访问 currentTick 字段
                        Field field = KeyframeAnimationPlayer.class.getDeclaredField("currentTick");
                        field.setAccessible(true);
                        int currentTick = field.getInt(this);
                        if (currentTick >= endTick) {
                            field.setInt(this, 0);
                        }
                    } catch (Exception ignored) {
                        // 反射失败，不循环
                    }
                }
                
                @Override
                public boolean isActive() {
                    return true;
                }
            };
            
            animationPlayer.setFirstPersonMode(FirstPersonMode.DISABLED);
            
            // Replaces whatever is on the layer, fading the run in over 8 ticks with sine in-out
            // easing.
            playerAnimationData.replaceAnimationWithFade(
                AbstractFadeModifier.standardFadeIn(8, Ease.INOUTSINE),
                animationPlayer,
                false
            );
            
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 播放奔跑动画
     */
    private static void playRunAnimation(LocalPlayer player) {
        // 防止频繁切换
        if (isPlayingRun || switchCooldown > 0) {
            return;
        }
        
        // Flag and cooldown are set only on success, so a failed play leaves no cooldown and is
        // tried again the next tick.
        boolean success = UltramanAnimationHelper.playNamedWithFade(
            player,
            ANIMATION_FILE,
            RUN_ANIMATION_NAME,
            2, // 渐入2 tick
            true
        );

        if (success) {
            isPlayingRun = true;
            switchCooldown = SWITCH_COOLDOWN_TICKS;
        }
    }

    /**
     * 停止奔跑动画
     */
    private static void stopRunAnimation(LocalPlayer player) {
        // Without our flag set there is nothing of ours to stop, so a clip started by other code
        // is left alone; a real stop also starts the 3-tick cooldown.
        if (!isPlayingRun) {
            return;
        }
        
        UltramanAnimationHelper.stopAnimation(player, 2);
        isPlayingRun = false;
        switchCooldown = SWITCH_COOLDOWN_TICKS;
    }
    
    /**
     * 检查玩家是否站在地面上
     * 往下搜索指定格数，有方块就返回true
     */
    private static boolean isGroundWithinDistance(LocalPlayer player, double maxDistance) {
        Level level = player.level();
        double playerY = player.getY();
        
        // 获取玩家脚下的方块位置
        int playerBlockX = (int) Math.floor(player.getX());
        int playerBlockZ = (int) Math.floor(player.getZ());
        
        // 从玩家脚下向下搜索
        for (int yOffset = 0; yOffset <= (int) maxDistance; yOffset++) {
            int checkY = (int) Math.floor(playerY) - yOffset;
            BlockPos blockPos = new BlockPos(playerBlockX, checkY, playerBlockZ);
            BlockState blockState = level.getBlockState(blockPos);
            
            // 如果有方块（非空气），说明玩家在地面
            if (!blockState.isAir()) {
                return true;
            }
        }
        
        return false;
    }

    // ========== 外部查询方法 ==========
    
    /**
     * 检查是否正在播放奔跑动画（本地玩家）
     */
    public static boolean isPlayingRunAnimation() {
        return isPlayingRun;
    }
    
    /**
     * 检查是否正在播放奔跑动画（任意玩家）
     */
    public static boolean isPlayingRunAnimation(Player player) {
        if (player == null) return false;
        
        Minecraft mc = Minecraft.getInstance();
        // The local player is matched by entity id and answered from the static flag; any other
        // player without a map entry, including one removed on untransforming, gives false.
        if (mc.player != null && player.getId() == mc.player.getId()) {
            return isPlayingRun;
        }
        
        // 检查远程玩家状态
        RemoteRunState state = REMOTE_PLAYER_STATES.get(player.getId());
        return state != null && state.isPlayingRun;
    }

    /**
     * 重置状态
     */
    public static void resetState() {
        // Clears only the local flag and switch cooldown; it does not stop the clip, touch
        // swingCooldown or clear remote entries.
        isPlayingRun = false;
        switchCooldown = 0;
    }
}
