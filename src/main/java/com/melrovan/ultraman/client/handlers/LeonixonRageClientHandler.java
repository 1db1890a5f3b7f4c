/*
 * Takes over the local player on every client tick while the Leonixon rage flag on
 * UltramanEnergyData is set. It closes screens, pins the pitch level, swallows attack and use
 * input, and presses the movement keys itself to chase and hit the nearest living entity.
 * onClientTick is the only entry point: it keeps or replaces currentTarget through
 * findNearestTarget, steers with moveTowardsTarget or performRandomMovement, and calls
 * attackTarget on a 15-tick cooldown. Static fields carry state between ticks; wasRaging and
 * wasSprinting hold the previous tick's state, so keys and the sprint animation are reset only on
 * a transition.
 */
package com.melrovan.ultraman.client.handlers;

import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.network.AttackAnimationMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 雷欧奥狂暴状态客户端处理器
 * - 关闭所有GUI界面
 * - 禁止攻击和使用按键输入
 * - 视角锁定前方
 * - 自动追踪攻击
 * - 无目标时随机移动
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class LeonixonRageClientHandler {

    private static final double ATTACK_RANGE = 4.0; // 攻击范围（格）
    private static final double SEARCH_RANGE = 64.0; // 搜索目标范围（格）

    /**
     * Kept across ticks, so the chase stays on the same entity until it dies, is removed or drifts
     * past SEARCH_RANGE, even if something closer appears.
     */
    private static LivingEntity currentTarget = null;
    /**
     * Counts down by one on each tick that gets past the death and pause checks, including ticks
     * outside rage.
     */
    private static int attackCooldown = 0;
    private static boolean wasSprinting = false;
    /**
     * Lets the exit branch release the scripted movement keys only once, on the first tick after
     * rage, instead of overriding the player's own keys on every later tick.
     */
    private static boolean wasRaging = false;

    // 锁定视角角度（进入狂暴状态时固定为0）
    private static float lockedPitch = 0f;
    /**
     * lockedPitch is only ever set to 0, so this flag just marks that the lock has started; both
     * the death branch and leaving rage clear it.
     */
    private static boolean pitchLocked = false;

    // 攻击动画文件路径
    private static final String ANIMATION_FILE_BASE = "player_animations/pose_animation";

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        if (player == null || mc.level == null) {
            return;
        }

        // 如果正在播放死亡动画，则不执行任何狂暴/攻击逻辑
        if (UltramanAnimationHelper.isPlayingAnimation(player)) {
            // Any last played animation name containing "death" returns before the cooldown
            // countdown and all rage logic. The cooldown therefore freezes during that animation,
            // and the movement keys stay as they were.
            String currentAnim = UltramanAnimationHelper.getLastPlayedAnimation();
            if (currentAnim != null && currentAnim.contains("death")) {
                // 死亡时重置 pitch 锁定，表示脚本控制结束
                if (pitchLocked) {
                    pitchLocked = false;
                }
                wasSprinting = false;
                return;
            }
        }

        // 在单人游戏暂停时不执行任何操作
        if (mc.isPaused() && mc.hasSingleplayerServer()) {
            // Returning here before the countdown also freezes attackCooldown while the game is
            // paused.
            return;
        }

        // 减少攻击冷却
        if (attackCooldown > 0) {
            attackCooldown--;
        }

        // 检查是否进入狂暴状态
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        if (!data.isLeonixonRaging()) {
            // 不在狂暴状态，重置锁定
            if (wasRaging) {
                // 退出狂暴时松开脚本按下的移动按键
                mc.options.keyUp.setDown(false);
                mc.options.keyDown.setDown(false);
                mc.options.keyLeft.setDown(false);
                mc.options.keyRight.setDown(false);
                mc.options.keySprint.setDown(false);
                if (wasSprinting) {
                    // Swaps the run pose for idle only when rage ends in the middle of a sprint.
                    stopSprintAnimation(player);
                }
                wasRaging = false;
            }
            currentTarget = null;
            pitchLocked = false;
            wasSprinting = false;
            return;
        }
        wasRaging = true;

        // 在狂暴状态，强制禁止其他操作

        // 强制关闭所有打开的界面
        if (mc.screen != null) {
            // Runs every tick, so inventory, chat or pause screens close on the tick after they
            // open for as long as rage lasts.
            mc.setScreen(null);
        }

        // 锁定视角角度（第一次进入狂暴状态时设置）
        if (!pitchLocked) {
            lockedPitch = 0f; // 固定视角0度（前方）
            pitchLocked = true;
        }

        // 每tick都强制设置视角，方向覆盖玩家操作
        player.setXRot(lockedPitch);

        // 禁用攻击和使用按键
        mc.options.keyAttack.setDown(false);
        // setDown(false) clears only the held state. Queued clicks are stored separately, so they
        // are drained here; otherwise they would still trigger a swing or an item use.
        while (mc.options.keyAttack.consumeClick()) {
            // 清除所有攻击点击事件
        }

        mc.options.keyUse.setDown(false);
        while (mc.options.keyUse.consumeClick()) {
            // 清除所有使用物品点击事件
        }

        // 寻找目标或持续更新追踪目标（避免目标逃出范围后卡住）
        if (currentTarget == null || currentTarget.isRemoved() || !currentTarget.isAlive()
                || currentTarget.distanceTo(player) > SEARCH_RANGE) {
            // A new search happens only when the target is gone, dead or farther than 64 blocks.
            currentTarget = findNearestTarget(player);
        }

        if (currentTarget == null) {
            // 没有目标，随机移动
            performRandomMovement(mc, player);
            // Returning skips the sprint transitions and the attack; performRandomMovement stops
            // the sprint animation itself.
            return;
        }

        // 移动向目标
        boolean isSprinting = moveTowardsTarget(mc, player, currentTarget);

        // 处理冲刺动画状态
        if (isSprinting && !wasSprinting) {
            // 开始冲刺，播放动画 - 带淡入效果（5 ticks）
            playSprintAnimation(player);
        } else if (!isSprinting && wasSprinting) {
            // 停止冲刺，混合到站立姿势 - 带淡入效果（5 ticks）
            stopSprintAnimation(player);
        }
        // The state is stored after the comparison, so each animation call fires once per
        // transition, not on every tick.
        wasSprinting = isSprinting;

        // 检查攻击范围
        double distanceToTarget = currentTarget.distanceTo(player);
        if (distanceToTarget <= ATTACK_RANGE && attackCooldown <= 0) {
            // 攻击目标
            attackTarget(mc, player, currentTarget);
            // The countdown runs at the top of each tick, so after a hit the next one can land 15
            // ticks later, which is 0.75 seconds at 20 ticks per second.
            attackCooldown = 15; // 攻击冷却
        }
    }

    /**
     * 寻找最近的目标
     */
    private static LivingEntity findNearestTarget(LocalPlayer player) {
        AABB searchBox = player.getBoundingBox().inflate(SEARCH_RANGE);

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return null;
        }

        // Accepts any living entity except the player, including other players and passive mobs.
        // The strict comparison below means that on a tie the entity listed first is kept.
        List<LivingEntity> nearbyEntities = mc.level.getEntitiesOfClass(
                LivingEntity.class,
                searchBox,
                entity -> entity != player &&
                        entity.isAlive() &&
                        !entity.isSpectator());

        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (LivingEntity entity : nearbyEntities) {
            double distance = entity.distanceTo(player);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = entity;
            }
        }

        return nearest;
    }

    /**
     * 移动向目标
     * 
     * @return true 如果在冲刺，否则 false
     */
    private static boolean moveTowardsTarget(Minecraft mc, LocalPlayer player, LivingEntity target) {
        // 计算目标方向
        double dx = target.getX() - player.getX();
        double dz = target.getZ() - player.getZ();

        // 计算yaw角度
        double targetYaw = Math.atan2(dz, dx) * (180.0 / Math.PI) - 90.0;

        // 设置前进方向（保留pitch锁定）
        player.setYRot((float) targetYaw);
        player.setYHeadRot((float) targetYaw);

        // 计算距离
        double distanceXZ = Math.sqrt(dx * dx + dz * dz);

        // 前进
        boolean isSprinting = false;
        // Beyond 2 blocks of horizontal distance the player walks forward, and beyond 8 it
        // sprints. Within 2 blocks every movement key is released, so the player stops inside the
        // 4-block attack range.
        if (distanceXZ > 2.0) {
            mc.options.keyUp.setDown(true);
            mc.options.keyDown.setDown(false);
            mc.options.keyLeft.setDown(false);
            mc.options.keyRight.setDown(false);

            // 如果距离很远，启用疾跑
            if (distanceXZ > 8.0) {
                mc.options.keySprint.setDown(true);
                isSprinting = true;
            } else {
                mc.options.keySprint.setDown(false);
            }
        } else {
            // 已接近，停止移动
            mc.options.keyUp.setDown(false);
            mc.options.keyDown.setDown(false);
            mc.options.keyLeft.setDown(false);
            mc.options.keyRight.setDown(false);
            mc.options.keySprint.setDown(false);
        }

        return isSprinting;
    }

    /**
     * 随机移动
     */
    private static void performRandomMovement(Minecraft mc, LocalPlayer player) {
        if (player == null) {
            return;
        }

        // 每40 tick（2秒）改变一次移动方向
        int moveCycle = (player.tickCount / 40) % 4;

        mc.options.keyUp.setDown(moveCycle == 0 || moveCycle == 2);
        mc.options.keyDown.setDown(false);
        mc.options.keyLeft.setDown(moveCycle == 1);
        mc.options.keyRight.setDown(moveCycle == 3);
        mc.options.keySprint.setDown(false);

        // 随机移动时如果之前在冲刺，停止冲刺动画
        if (wasSprinting) {
            stopSprintAnimation(player);
            wasSprinting = false;
        }
    }

    /**
     * 攻击目标
     */
    private static void attackTarget(Minecraft mc, LocalPlayer player, LivingEntity target) {
        // 直接攻击
        mc.crosshairPickEntity = target;
        // crosshairPickEntity is set first, so code that reads the crosshair target this tick sees
        // the chased entity; gameMode.attack then performs the hit as a normal attack click would.
        mc.gameMode.attack(player, target);

        // 触发攻击动画 - 播放随机的雷欧奥攻击动画（a1-a5）
        playAttackAnimation(player);

        // 触发手臂挥舞
        player.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * 雷欧奥攻击动画ID列表
     */
    private static final String[] ATTACK_ANIMATIONS = { "a1", "a2", "a3", "a4", "a5" };
    private static int lastAttackAnimIndex = -1;

    /**
     * 播放雷欧奥的攻击动画（随机a1-a5）
     */
    private static void playAttackAnimation(LocalPlayer player) {
        try {
            // 随机选择一个攻击动画（避免连续重复）
            int randomIndex;
            // Rerolls until the index differs from the last one, so each pick is uniform over the
            // other four animations. The length check stops a one-entry array from looping
            // forever.
            do {
                randomIndex = ThreadLocalRandom.current().nextInt(ATTACK_ANIMATIONS.length);
            } while (randomIndex == lastAttackAnimIndex && ATTACK_ANIMATIONS.length > 1);

            lastAttackAnimIndex = randomIndex;
            String selectedAttackAnim = ATTACK_ANIMATIONS[randomIndex];

            // The fade here is 1 tick, against 5 for the run and idle blends. Sound and the server
            // message depend on this call reporting success.
            boolean playedLocally = false;
            // 在本地播放攻击动画
            playedLocally = UltramanAnimationHelper.playNamedWithFade(player, ANIMATION_FILE_BASE, selectedAttackAnim,
                    1);

            // 仅在本地已成功触发动画时，播放音效并通知服务端，避免在脚本未触发时产生音效/同步
            if (playedLocally) {
                // 播放音效
                try {
                    UltramanEnergyData ed = UltramanEnergyData.getData(player);
                    // In full-scale form the sound plays through the level at volume 2.5 and pitch
                    // 0.7; otherwise volume and pitch are both 1.0. If reading the attachment
                    // throws, the plain sound plays instead.
                    boolean isFull = ed.isFullScale();
                    if (isFull) {
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.level != null) {
                            mc.level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                                    SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                                    SoundSource.PLAYERS, 2.5f, 0.7f, false);
                        }
                    } else {
                        player.playSound(SoundEvents.PLAYER_ATTACK_KNOCKBACK, 1.0f, 1.0f);
                    }
                } catch (Throwable ignored) {
                    player.playSound(SoundEvents.PLAYER_ATTACK_KNOCKBACK, 1.0f, 1.0f);
                }

                // 通知服务端同步攻击动画
                try {
                    // Sends both the index and the name. Send failures are swallowed, so the local
                    // animation and the hit still stand.
                    PacketDistributor.sendToServer(
                            new AttackAnimationMessage(randomIndex,
                                    selectedAttackAnim));
                } catch (Throwable ignored2) {
                }
            }

        } catch (Throwable t) {
            // 任何异常都不应该阻止攻击继续执行
            // 游戏仍然继续运行，只是没有动画
        }
    }

    /**
     * 播放雷欧奥冲刺动画 - 带淡入效果
     */
    private static void playSprintAnimation(LocalPlayer player) {
        // The fallback, a pose_animation run with no fade, is used only when the leonixon call
        // throws; a false return does not trigger it.
        try {
            // 播放 "leonixon" 文件中的 "run" 动画，带5 ticks淡入
            UltramanAnimationHelper.playNamedWithFade(player, "leonixon", "run", 5);
        } catch (Throwable t) {
            // 失败时尝试使用默认 pose_animation 文件
            try {
                UltramanAnimationHelper.playNamed(player, "pose_animation", "run");
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 停止冲刺动画 - 混合到站立姿势
     */
    private static void stopSprintAnimation(LocalPlayer player) {
        // Uses the same 5-tick fade as the run animation, so the change to idle blends instead of
        // snapping. Exceptions are ignored.
        try {
            // 播放 "idle" 动画，带5 ticks淡入淡出到站立姿势
            UltramanAnimationHelper.playNamedWithFade(player, "leonixon", "idle", 5);

        } catch (Throwable t) {
            // 静默失败，不影响游戏
        }
    }
}
