/*
 * Listens for camera-angle computation on the client event bus; its handler is empty, so the
 * camera angles pass through unchanged and the two static fields are not touched there.
 */
package com.melrovan.ultraman.client.event;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class ClientCameraShake {
    private static float noiseSeed = 0;
    private static int nextStepTick = 0;

    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
    }

}
