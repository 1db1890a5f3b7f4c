/*
 * Stops remote-player sounds and looping sounds whenever the client logs out of or into a world.
 * On login it also schedules a one-off reset of the ability wheel selection, which happens only if
 * the player is then transformed. The reset runs about 50 ms after login, on the client thread.
 */
package com.melrovan.ultraman.client.event;

import com.melrovan.ultraman.client.ability.UltramanAbilityManager;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.client.sound.LoopingSoundManager;
import com.melrovan.ultraman.client.sound.RemoteSoundManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * 客户端音效清理处理器
 * <p>
 * 当玩家登出或登入时，
 * 自动清除所有正在播放的远程玩家音效和循环音效。
 * <p>
 * 这确保了退出世界后不会残留环绕音效。
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class ClientSoundCleanupHandler {
    
    /**
     * 当玩家登出客户端时（包括退出世界、切换服务器等）
     */
    @SubscribeEvent
    public static void onPlayerLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // 清除所有远程玩家的音效
        RemoteSoundManager.clearAllRemoteSounds();
        // 清除所有循环音效
        LoopingSoundManager.stopAllLoopingSounds();
    }

    
    /**
     * 当客户端开始登入时（预防性清理）
     */
    @SubscribeEvent
    public static void onPlayerLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // 在开始登入时也清除，确保干净状态
        RemoteSoundManager.clearAllRemoteSounds();
        // Sounds are cleared before anything else, so leftovers from a previous session stop even
        // if the player lookup below fails.
        LoopingSoundManager.stopAllLoopingSounds();

        // Any error from getPlayer or from scheduling is swallowed, so login handling is not
        // interrupted.
        try {
            LocalPlayer p = event.getPlayer();
            if (p != null) {
                scheduleAbilitySelection(p);
            }
        } catch (Throwable ignored) {}
    }

    
    /**
     * 延迟 50ms 后，若玩家已变身则重置技能轮盘选择
     */
    private static void scheduleAbilitySelection(LocalPlayer player) {
        // java.util.Timer waits on its own background thread, then hands the task to the client thread,
        // about 50 ms after login. Any error inside the task is ignored.
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside run makes this a single-shot timer and lets its daemon thread
                // end.
                timer.cancel();
                Minecraft.getInstance().execute(() -> {
                    try {
                        // Checks the player object captured at login time, not whatever mc.player
                        // is by then.
                        boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
                        if (isTransformed) {
                            // Resets the wheel selection only for a transformed player;
                            // untransformed players keep theirs.
                            UltramanAbilityManager.getSelection().resetWheelSelection();
                        }
                    } catch (Throwable ignored) {}
                });
            }
        }, 50L);
    }

}
