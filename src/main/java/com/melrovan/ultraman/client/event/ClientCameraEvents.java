/*
 * Subscribes on the client bus to camera-angle computation, but the handler body is empty, so yaw,
 * pitch and roll are left as the game computed them.
 */
package com.melrovan.ultraman.client.event;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class ClientCameraEvents {

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {

    }
}
