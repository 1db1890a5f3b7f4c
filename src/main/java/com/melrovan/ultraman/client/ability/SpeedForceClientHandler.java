/*
 * While the local player's speed force is active and the camera sits in a solid-rendering block,
 * these handlers pull the fog in to distances of 1 and 5 and make the fog black. Both handlers
 * swallow any exception, which leaves the default fog in place.
 */
package com.melrovan.ultraman.client.ability;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Registered only on the client, since both handlers read the local player and camera.
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class SpeedForceClientHandler {

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;

            // Reads speed-force state from the local player's data, so other players' state has no
            // effect here.
            if (!UltramanEnergyData.getData(mc.player).isSpeedForceActive()) return;

            Camera camera = event.getCamera();
            BlockPos cameraPos = camera.getBlockPosition();
            BlockState blockState = mc.level.getBlockState(cameraPos);

            // This only applies when the camera's block renders solid, i.e. the view is inside
            // such a block. The event has to be cancelled for the changed fog distances to be
            // used.
            if (blockState.isSolidRender(mc.level, cameraPos)) {
                event.setNearPlaneDistance(1.0f);
                event.setFarPlaneDistance(5.0f);
                event.setCanceled(true);
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;

            if (!UltramanEnergyData.getData(mc.player).isSpeedForceActive()) return;

            Camera camera = event.getCamera();
            BlockPos cameraPos = camera.getBlockPosition();
            BlockState blockState = mc.level.getBlockState(cameraPos);

            // Uses the same solid-block test as onRenderFog, so the black colour and the short fog
            // distance always apply together.
            if (blockState.isSolidRender(mc.level, cameraPos)) {
                event.setRed(0.0f);
                event.setGreen(0.0f);
                event.setBlue(0.0f);
            }
        } catch (Throwable ignored) {
        }
    }
}
