/*
 * Advances LoopingSoundManager once per client tick, but only when a player exists and the game is
 * not paused. Any failure is logged as a warning with its message and not rethrown, so one bad
 * tick does not break the tick event.
 */
package com.melrovan.ultraman.client.event;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.sound.LoopingSoundManager;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * 客户端 Tick 驱动持续音效播放
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class ClientLoopingSoundTicker {
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        if (mc == null || mc.player == null || mc.isPaused()) return;
        try {
            LoopingSoundManager.tick();
        } catch (Throwable t) {
            UltramanMod.LOGGER.warn("Looping sound manager tick failed: {}", t.getMessage());
        }
    }
}
