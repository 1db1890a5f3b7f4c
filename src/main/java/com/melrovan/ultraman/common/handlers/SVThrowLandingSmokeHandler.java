/*
 * Calls SVShoulderThrowMessage.tickLandingSmoke in the post phase of every server tick, moving the
 * landing-smoke state forward one step.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.network.SVShoulderThrowMessage;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 每 tick 推进 SV 柔道落地烟尘。
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class SVThrowLandingSmokeHandler {

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        SVShoulderThrowMessage.tickLandingSmoke();
    }
}
