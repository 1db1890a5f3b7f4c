/*
 * Listens for the end of each client tick and returns early when there is no local player or the
 * game is paused.
 */
package com.melrovan.ultraman.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * 奥特曼音效处理器
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class UltramanSoundHandler {
    
    private static int redBeepCooldown = 0;
    
    /**
     * 客户端Tick事件
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // A null Minecraft instance, no local player, or a paused game all skip the tick.
        if (mc == null || mc.player == null || mc.isPaused()) return;
        LocalPlayer player = mc.player;
    }
}
