/*
 * While the local player's energy data reports stone mode, this client-side handler clears
 * movement input, pins the camera rotation, keeps the "stone" pose animation playing, and turns
 * off flight, hover and fall-flying each tick. It also cancels block, entity and item interactions
 * and most screen openings, showing an action-bar message that is rate-limited. The static fields
 * are shared between handlers. The locked rotation is captured on the first stone-mode tick and
 * released once stone mode ends. The animation cooldown and the landing tracker are reset at that
 * same point. The tip cooldown is set by showStoneModeMessage and counted down only during
 * stone-mode ticks.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.animation.UltramanFlightAnimationManager;
import com.melrovan.ultraman.client.flight.UltramanFlightHandler;
import com.melrovan.ultraman.common.util.StoneModeUtil;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class StoneModeHandler {

    /**
     * Ticks left before the blocked-action message may show again. showStoneModeMessage sets it to
     * 40, and onClientTick lowers it by one per tick only while stone mode is active.
     */
    private static int noMoveTipCooldown = 0;

    // 存储石化时锁定的视角（在石化结束时重置）
    private static float lockedYRot = 0;
    private static float lockedXRot = 0;
    /**
     * This flag becomes true on the first stone-mode tick, when the view is captured, and false on
     * the first tick after stone mode ends. Each new petrification therefore locks the view it
     * began with.
     */
    private static boolean hasLockedRotation = false;

    // 石像动画检查冷却
    private static int stoneAnimationCheckCooldown = 0;

    // 追踪上一帧的落地状态，用于检测落地瞬间
    private static boolean wasOnGroundLastTick = true;

    /**
     * Runs at HIGHEST priority, so input is already cleared before lower-priority listeners of
     * this event run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        if (player == null) {
            return;
        }

        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);

            if (!data.isStoneMode()) {
                return;
            }

            // The key flags and both impulses are cleared together, so code reading either form of
            // input sees no movement. Jump and sneak are cleared as well.
            event.getInput().up = false;
            event.getInput().down = false;
            event.getInput().left = false;
            event.getInput().right = false;
            event.getInput().jumping = false;
            event.getInput().shiftKeyDown = false;
            event.getInput().forwardImpulse = 0;
            event.getInput().leftImpulse = 0;

        } catch (Throwable e) {
        }
    }

    /**
     * 客户端 Tick 处理：锁定视角 + 保持效果 + 确保动画播放
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }

        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data.isStoneMode()) {
                data.tickStoneMode();

                if (!hasLockedRotation) {
                    lockedYRot = player.getYRot();
                    lockedXRot = player.getXRot();
                    hasLockedRotation = true;
                }

                // Both the current and previous-tick rotations are written. Writing only yRot/xRot
                // would leave yRotO/xRotO different, and interpolation between the two would make
                // the view drift.
                player.setYRot(lockedYRot);
                player.setXRot(lockedXRot);
                player.yRotO = lockedYRot;
                player.xRotO = lockedXRot;

                // 检测落地瞬间
                boolean isOnGround = player.onGround();
                // wasOnGroundLastTick starts true. A player petrified in mid-air gets a replay on
                // the tick they land, while one petrified on the ground does not.
                if (isOnGround && !wasOnGroundLastTick) {
                    // 刚刚落地，立即强制重新播放石像动画
                    forcePlayStoneAnimation(player);
                    stoneAnimationCheckCooldown = 20; // 重置冷却时间
                }
                wasOnGroundLastTick = isOnGround;

                // The cooldown is 0 on the first stone-mode tick, so the check runs at once. After
                // it is set to 20, it takes 20 decrements to reach 0, so the next check runs on
                // the 21st tick.
                if (stoneAnimationCheckCooldown <= 0) {
                    // 每 20 tick（1秒）检查一次动画，确保石像动画正在播放
                    boolean isPlayingAnim = false;
                    try {
                        // If this lookup throws, isPlayingAnim stays false and the pose is
                        // replayed.
                        isPlayingAnim = UltramanAnimationHelper.isPlayingAnimation(player);
                    } catch (Throwable ignored) {
                    }

                    // 如果当前没有动画在播放，重新播放石像动画
                    if (!isPlayingAnim) {
                        forcePlayStoneAnimation(player);
                    }
                    stoneAnimationCheckCooldown = 20;
                } else {
                    stoneAnimationCheckCooldown--;
                }

                // 再次确保，所有飞行相关能力被强制关闭
                if (!player.onGround()) {
                    // 关闭所有可能的飞行能力
                    if (player.getAbilities().flying) {
                        player.getAbilities().flying = false;
                    }
                    if (player.isFallFlying()) {
                        player.stopFallFlying();
                    }
                    // 确保停止悬停与缓降
                    try {
                        UltramanFlightHandler.stopHover(player);
                        UltramanFlightHandler.setSlowFalling(player, false);
                    } catch (Throwable ignored) {
                    }
                    // 重置摔落距离
                    player.fallDistance = 0;
                } else {
                    // 落地时同样关闭飞行能力
                    if (player.getAbilities().flying) {
                        player.getAbilities().flying = false;
                    }
                    if (player.isFallFlying()) {
                        player.stopFallFlying();
                    }
                }

                // This is the only countdown of the tip cooldown, so any remainder carries over
                // unchanged after stone mode ends.
                if (noMoveTipCooldown > 0) noMoveTipCooldown--;

            } else {
                // Resetting here means the next petrification checks the animation on its first
                // tick and treats the player as having been on the ground.
                if (hasLockedRotation) {
                    hasLockedRotation = false;
                }
                // 石化状态结束，重置冷却时间
                stoneAnimationCheckCooldown = 0;
                wasOnGroundLastTick = true; // 重置落地状态追踪
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 强制重新播放石像动画（先停止再播放，确保动画从头开始）
     *
     * @param player 玩家
     */
    private static void forcePlayStoneAnimation(Player player) {
        // Flight animation state is cleared and the current animation is stopped before "stone" is
        // played. That way the pose starts from its beginning instead of mixing with a running
        // animation. Failures are logged at warn and not rethrown.
        try {
            // 强制清理飞行动画状态
            UltramanFlightAnimationManager.clearFlightAnimationState(player);
            // 停止当前动画并立即清理状态
            UltramanAnimationHelper.stopAnimationImmediately(player);
            // 立即重新播放石化动画
            UltramanAnimationHelper.playNamed(player, "player_animations/pose_animation", "stone");
            UltramanMod.LOGGER.debug("强制重新播放石化动画: {}", player.getName().getString());
        } catch (Throwable e) {
            UltramanMod.LOGGER.warn("Failed to force play stone animation: {}", e.getMessage());
        }
    }


    /**
     * This and the three interaction handlers after it share one shape: only on the logical
     * client, and only in stone mode, the event is canceled at HIGHEST priority and the message is
     * shown. Server-side attacks are blocked separately in StoneModeServerHandler.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // A server-side firing returns here, so these handlers block only the client copy of the
        // interaction.
        if (player == null || !player.level().isClientSide) return;

        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data.isStoneMode()) {
                event.setCanceled(true);
                showStoneModeMessage(player);
            }
        } catch (Throwable e) {
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickEntity(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (player == null || !player.level().isClientSide) return;

        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data.isStoneMode()) {
                event.setCanceled(true);
                showStoneModeMessage(player);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 拦截右击物品（空气）事件
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player == null || !player.level().isClientSide) return;

        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data.isStoneMode()) {
                event.setCanceled(true);
                showStoneModeMessage(player);
            }
        } catch (Throwable e) {
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        if (player == null || !player.level().isClientSide) return;

        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data.isStoneMode()) {
                event.setCanceled(true);
                showStoneModeMessage(player);
            }
        } catch (Throwable e) {
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onScreenOpen(ScreenEvent.Opening event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        if (player == null) return;
        // Chat and pause screens are let through so the player can still type and pause. Any other
        // screen opening is canceled while petrified.
        if (event.getNewScreen() instanceof ChatScreen) return;
        if (event.getNewScreen() instanceof PauseScreen) return;

        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data.isStoneMode()) {
                event.setCanceled(true);
                showStoneModeMessage(player);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Holding a click fires a blocked event every tick, but the message appears only once per 40
     * ticks because the cooldown is set only after a successful display.
     */
    private static void showStoneModeMessage(Player player) {
        if (noMoveTipCooldown <= 0) {
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                player.displayClientMessage(StoneModeUtil.getActionBlockedMessage(data), true);
                noMoveTipCooldown = 40;
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Returns false for a null player or when the data lookup throws, so callers always get a
     * plain boolean.
     */
    public static boolean isPlayerInStoneMode(Player player) {
        if (player == null) return false;
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            return data.isStoneMode();
        } catch (Throwable e) {
            return false;
        }
    }
}
