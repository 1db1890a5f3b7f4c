/*
 * Listens on the client-only event bus for mod id ultraman_mod and receives ClientTickEvent.Post,
 * which fires after every client tick.
 */
package com.melrovan.ultraman.client.bendylib;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Because of Dist.CLIENT, this class is registered only on the physical client.
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class WalkingAnimationTest {

    private static boolean isPlayingWalk = false;
    private static int debugTicker = 0;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
    }
}
