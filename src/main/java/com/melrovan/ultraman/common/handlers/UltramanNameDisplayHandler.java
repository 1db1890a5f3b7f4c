/*
 * A player's tab list name is replaced with the Ultraman display name for their stored type while
 * they are transformed or, on the server, have a pending equipment restore. Every failure is
 * swallowed, so the default name remains.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.common.UltramanDisplayNameHelper;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "ultraman_mod")
public class UltramanNameDisplayHandler {

    @SubscribeEvent
    public static void onTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        Player player = event.getEntity();

        try {
            var data = UltramanEnergyData.getData(player);

            // Show Ultraman name for:
            // 1) transformed players
            // 2) players with a pending equipment restore
            boolean shouldShowUltramanName = data != null && data.isTransformed();
            // The restore check runs only for server players who are not transformed, and a
            // failure there leaves the flag false.
            if (!shouldShowUltramanName && player instanceof ServerPlayer sp) {
                try {
                    shouldShowUltramanName = com.melrovan.ultraman.common.handlers.UltramanTransformHandler.hasPendingEquipmentRestore(sp);
                } catch (Throwable ignored) {
                    // If the check fails, keep the current display name.
                }
            }

            if (shouldShowUltramanName) {
                String ultramanType = data.getUltramanType();

                Component ultramanName = UltramanDisplayNameHelper.getUltramanDisplayName(ultramanType);
                // When the helper returns null for the type, the event's existing name is kept.
                if (ultramanName != null) {
                    event.setDisplayName(ultramanName);
                }
            }
        } catch (Throwable ignored) {
            // Never break tab list name formatting.
        }
    }
}
