/*
 * Cancels the pre-render of the vanilla food-level HUD layer while the local player is
 * transformed, so the hunger bar is not drawn. Every other layer is ignored at once, and nothing
 * is hidden when there is no player.
 */
package com.melrovan.ultraman.client.event;

import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * 客户端 HUD 隐藏：变身时隐藏饥饿值层
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class ClientHudHider {

    @SubscribeEvent
    public static void onRenderGuiLayerPre(RenderGuiLayerEvent.Pre event) {
        if (!VanillaGuiLayers.FOOD_LEVEL.equals(event.getName())) return;
        var mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) {
            return;
        }

        if (ClientUltramanRenderer.isPlayerTransformed(player)) {
            try { event.setCanceled(true); } catch (Throwable ignored) {}
        }
    }
}
