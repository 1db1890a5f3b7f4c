/*
 * Runs the transformed local player's flight state machine on every client tick and handles the
 * jump key that starts flight or hover. Each tick follows one order: slow falling, then hover,
 * then the hover-to-flight switch on the forward key, then the flight tick, then the auto-stop
 * checks. While assault tactics are active, only slow falling runs, whether or not the player is
 * transformed. Each tick also clears the flying pose and flight animation of remote players who
 * have landed.
 */
package com.melrovan.ultraman.client.event;

import com.melrovan.ultraman.client.ability.AssaultTacticsHandler;
import com.melrovan.ultraman.client.animation.UltramanFlightAnimationManager;
import com.melrovan.ultraman.client.flight.UltramanFlightHandler;
import com.melrovan.ultraman.client.flight.UltramanFlightSystem;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

@OnlyIn(Dist.CLIENT)
public class ClientFlightEvents {

    /**
     * 注册客户端飞行事件
     */
    public static void register() {
        // Registers the class itself, so the bus picks up its static @SubscribeEvent methods;
        // nothing here runs until this is called.
        NeoForge.EVENT_BUS.register(ClientFlightEvents.class);
    }

    /**
     * 客户端Tick事件 - 处理本地玩家的飞行逻辑，并同步远程玩家的降落状态
     * 
     * 如果突击战术激活，跳过飞行相关的处理，仅保留缓落
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        
        // Returning while paused keeps hover, flight and slow-fall state from advancing while the
        // game is stopped.
        if (mc.player == null || mc.level == null || mc.isPaused()) {
            return;
        }

        LocalPlayer player = mc.player;
        
        // 检查突击战术是否激活
        boolean assaultTacticsActive = AssaultTacticsHandler.isActive();
        
        // 处理本地玩家飞行逻辑
        if (ClientUltramanRenderer.isPlayerTransformed(player)) {
            // 如果突击战术激活，跳过所有飞行处理
            if (!assaultTacticsActive) {
                // 处理缓落逻辑（在客户端也需要）
                UltramanFlightHandler.handleSlowFalling(player);
                
                // 处理悬停状态
                UltramanFlightHandler.handleHoverTick(player);
                
                // 悬停时按下前进键开始飞行
                if (UltramanFlightHandler.isHovering(player) && mc.options.keyUp.isDown()) {
                    // This runs before the fall-flying branch below, so a switch from hover to
                    // flight is handled in the same pass as the flight checks.
                    UltramanFlightHandler.startFlying(player);
                }
                
                // 客户端处理飞行逻辑（如果玩家正在飞行）
                if (player.isFallFlying()) {
                    // The flight tick runs on every tick the player is fall flying; releasing
                    // forward then calls stopFlying before startHover, so the player leaves the
                    // tick hovering instead of gliding.
                    UltramanFlightSystem.onUltramanFlightTick(player, mc.level);
                    
                    // 松开前进键时停止飞行并转为悬停
                    if (!mc.options.keyUp.isDown()) {
                        UltramanFlightHandler.stopFlying(player);
                        UltramanFlightHandler.startHover(player);
                    }
                }
                
                // 检查飞行停止条件
                checkAutoStopFlying(player);
            } else {
                // 突击战术激活：仅处理缓落逻辑
                UltramanFlightHandler.handleSlowFalling(player);
            }
        } else if (assaultTacticsActive) {
            // 未变身但突击战术激活时，仍然处理缓落
            UltramanFlightHandler.handleSlowFalling(player);
        }
        
        // 处理远程玩家的飞行状态同步
        // 当远程玩家完成降落时，停止飞行状态
        checkRemotePlayersLanding(mc);
    }

    /**
     * 客户端按键输入事件
     */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        
        if (mc.player == null || mc.level == null) {
            return;
        }

        LocalPlayer player = mc.player;
        
        // 检测空格键（跳跃键）
        if (mc.screen == null && mc.options.keyJump.matches(event.getKey(), event.getScanCode()) && event.getAction() == 1) { // Jump key down
            if (ClientUltramanRenderer.isPlayerTransformed(player)) {
                // 列奥尼克斯禁止飞行：空格键不触发飞行逻辑
                try {
                    // If the data lookup throws, this check is skipped and the jump still reaches
                    // handleJumpInput.
                    com.melrovan.ultraman.registry.attachments.UltramanEnergyData d = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
                    String ultramanType = d.getUltramanType();
                    if (ultramanType != null && ultramanType.contains("leonixon")) {
                        return;
                    }
                } catch (Throwable ignored) {}
                
                // 神速激活时不触发飞行
                // 只检查是否激活，不强制清空状态
                try {
                    // The data is fetched again in its own try block, so a failure in the type
                    // check above does not skip this one.
                    com.melrovan.ultraman.registry.attachments.UltramanEnergyData d = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
                    if (d.isSpeedForceActive()) {
                        return;
                    }
                } catch (Throwable ignored) {}
                
                // 处理跳跃按键（开始飞行或启动悬停）
                if (UltramanFlightHandler.handleJumpInput(player)) {
                    return; // Event handled
                }
            }
        }
    }

    /**
     * 检查自动停止飞行条件
     */
    private static void checkAutoStopFlying(net.minecraft.world.entity.player.Player player) {
        // Only a player who is already fall flying can be auto-stopped; every other player returns
        // here unchanged.
        if (!player.isFallFlying()) {
            return;
        }
        
        // 如果玩家未变身，停止飞行
        if (!ClientUltramanRenderer.isPlayerTransformed(player)) {
            UltramanFlightHandler.stopFlying(player);
            return;
        }
        
        // 超过高度上限时停止飞行
        if (player.getY() > 340) {
            UltramanFlightHandler.stopFlying(player);
        }
    }

    /**
     * 客户端玩家退出事件
     */
    public static void onPlayerLeave(Player player) {
        // Hands the cleanup for one player to the flight handler.
        UltramanFlightHandler.cleanupPlayer(player);
    }

    /**
     * 客户端世界卸载事件
     */
    public static void onWorldUnload() {
        // Clears all flight handler state at once, not one player at a time.
        UltramanFlightHandler.cleanupAll();
    }

    /**
     * 检查远程玩家的降落状态
     * 当远程玩家已着陆时，清理他们的飞行状态
     */
    private static void checkRemotePlayersLanding(Minecraft mc) {
        if (mc.level == null || mc.player == null) {
            return;
        }
        
        // 遍历所有其他玩家，检查是否在飞行状态但已经落地
        for (Player otherPlayer : mc.level.players()) {
            // 跳过本地玩家（本地玩家的状态由其他逻辑处理）
            if (otherPlayer.getId() == mc.player.getId()) {
                continue;
            }
            
            // 检查远程玩家是否在飞行状态但已经着陆
            if (ClientUltramanRenderer.isPlayerFlying(otherPlayer) && otherPlayer.onGround()) {
                // 远程玩家已经完成降落，清理飞行相关状态
                // 1. 清除飞行状态（关闭渲染时的飞行姿态）
                ClientUltramanRenderer.setRemotePlayerFlying(otherPlayer, false);
                
                // 2. 停止本地飞行动画
                if (com.melrovan.ultraman.client.animation.UltramanFlightAnimationManager.isPlayingFlightAnimation(otherPlayer)) {
                    com.melrovan.ultraman.client.animation.UltramanFlightAnimationManager.stopFlightAnimation(otherPlayer);
                }
            }
        }
    }
}
