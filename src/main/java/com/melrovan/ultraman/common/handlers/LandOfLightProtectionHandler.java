/*
 * Makes the Land of Light dimension unalterable by cancelling block breaking, entity block
 * placement, fluid placement and explosions there. Players whose break or placement was blocked
 * get an action-bar message; fluid and explosion cancellations are silent.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.registry.ModDimensions;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

@EventBusSubscriber(modid = "ultraman_mod")
public class LandOfLightProtectionHandler {

    /**
     * Only a full Level can report its dimension, so any other LevelAccessor counts as outside the
     * Land of Light and nothing is cancelled.
     */
    private static boolean inLandOfLight(LevelAccessor level) {
        if (level instanceof Level fullLevel) {
            return fullLevel.dimension().equals(ModDimensions.LAND_OF_LIGHT_LEVEL);
        }
        return false;
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!inLandOfLight(event.getLevel()))
            return;
        event.setCanceled(true);
        notifyPlayer(event.getPlayer());
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!inLandOfLight(event.getLevel()))
            return;
        event.setCanceled(true);
        // Placements by non-player entities are still cancelled, but nobody is notified.
        if (event.getEntity() instanceof Player player) {
            notifyPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        if (!inLandOfLight(event.getLevel()))
            return;
        event.setCanceled(true);
    }

    /**
     * Cancelling at Start stops the explosion before it touches any blocks or entities.
     */
    @SubscribeEvent
    public static void onExplosionStart(ExplosionEvent.Start event) {
        if (!inLandOfLight(event.getLevel()))
            return;
        event.setCanceled(true);
    }

    private static void notifyPlayer(Player player) {
        if (player == null)
            return;
        player.displayClientMessage(
                Component.translatable("message.ultraman_mod.land_of_light.protected"),
                true);
    }
}
