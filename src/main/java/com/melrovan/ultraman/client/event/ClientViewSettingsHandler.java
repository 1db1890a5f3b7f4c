/*
 * Turns off view bobbing on each client tick while the local player is reported as transformed,
 * and puts the player's own setting back once they are not. The renderer check counts as not
 * transformed if it throws. The setting is saved on the first transformed tick and cleared after
 * it is restored.
 */
package com.melrovan.ultraman.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * 客户端视角设置处理器。
 * 在变身状态下关闭视角摇晃，变身解除后自动恢复玩家原有设置。
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class ClientViewSettingsHandler {

    // 保存玩家变身之前的 bobView 设置
    private static Boolean savedBobView = null;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null || mc.options == null) return;
        LocalPlayer player = mc.player;

        boolean transformed = false;
        try {
            transformed = com.melrovan.ultraman.client.renderer.ClientUltramanRenderer.isPlayerTransformed(player);
        } catch (Throwable ignored) {
        }

        if (transformed) {
            // 如果处于变身状态，优先关闭 bobView，防止行走摇晃
            try {
                // Saved only once, so the false written on later ticks is never recorded as the
                // player's own choice.
                if (savedBobView == null) {
                    savedBobView = mc.options.bobView().get();
                }
                if (Boolean.TRUE.equals(mc.options.bobView().get())) {
                    mc.options.bobView().set(false);
                }
            } catch (Throwable ignored) {}
        } else {
            // 如果已经解除变身，恢复之前保存的 bobView（如果当初存在）
            if (savedBobView != null) {
                try {
                    mc.options.bobView().set(savedBobView);
                } catch (Throwable ignored) {}
                // Cleared even if restoring failed, so the restore is tried only once.
                savedBobView = null;
            }
        }
    }
}
