/*
 * Every tenth server tick, each player's inventory is scanned for two item groups. The result is
 * stored as two booleans in the player's persistent data and sent to the player and everyone
 * tracking it, but only when the pair differs from the last one recorded. LAST_STATE holds that
 * last pair per UUID. Logout, respawn and the start of tracking clear the entry, so the next scan
 * writes and sends again. The static getters read the persisted flags, so they can trail a real
 * inventory change until the next scan.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.network.InventorySyncMessage;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "ultraman_mod")
public class UltramanInventorySyncHandler {

    private static final String NBT_HAS_EYE_SLUGGER = "ultraman_has_eye_slugger";
    private static final String NBT_HAS_JACK_WEAPON = "ultraman_has_jack_weapon";

    /**
     * Last pair written and sent for each player UUID; a missing entry makes the next scan write
     * and send unconditionally.
     */
    private static final Map<UUID, InventoryState> LAST_STATE = new WeakHashMap<>();

    /**
     * Record equality compares both flags, which is what the change check before sending relies
     * on.
     */
    private record InventoryState(boolean hasEyeSlugger, boolean hasJackWeapon) {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();

        if (player.level().isClientSide()) {
            return;
        }

        // Limits scanning to ticks whose count is divisible by 10 (for example 0, 10, 20), so at
        // most one scan runs per ten ticks.
        if (player.tickCount % 10 != 0) {
            return;
        }

        if (player instanceof ServerPlayer) {
            updatePlayerTags((ServerPlayer) player);
        }
    }

    private static void updatePlayerTags(ServerPlayer player) {
        try {
            Inventory inventory = player.getInventory();
            boolean hasEyeSlugger = false;
            boolean hasJackWeapon = false;

            // Walks every slot index the inventory reports, setting each flag once and never
            // clearing it within a scan.
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack stack = inventory.getItem(i);

                if (!hasEyeSlugger && (stack.is(ModItems.EYE_SLUGGER.get()) || stack.is(ModItems.MAX_EYE_SLUGGER.get()))) {
                    hasEyeSlugger = true;
                }

                if (!hasJackWeapon && (stack.is(ModItems.ULTRA_SPARK.get()) || stack.is(ModItems.ULTRA_LANCE.get()) ||
                        stack.is(ModItems.ULTRA_CROSS.get()) || stack.is(ModItems.ULTRA_SHIELD.get()))) {
                    hasJackWeapon = true;
                }

                // Stops early once both groups are found, since neither flag can change
                // afterwards.
                if (hasEyeSlugger && hasJackWeapon) {
                    break;
                }
            }

            // The first offhand slot is tested against the same two item groups as the loop.
            ItemStack offhandStack = inventory.offhand.get(0);
            if (!hasEyeSlugger && (offhandStack.is(ModItems.EYE_SLUGGER.get()) || offhandStack.is(ModItems.MAX_EYE_SLUGGER.get()))) {
                hasEyeSlugger = true;
            }
            if (!hasJackWeapon && (offhandStack.is(ModItems.ULTRA_SPARK.get()) || offhandStack.is(ModItems.ULTRA_LANCE.get()) ||
                    offhandStack.is(ModItems.ULTRA_CROSS.get()) || offhandStack.is(ModItems.ULTRA_SHIELD.get()))) {
                hasJackWeapon = true;
            }

            InventoryState currentState = new InventoryState(hasEyeSlugger, hasJackWeapon);
            InventoryState lastState = LAST_STATE.get(player.getUUID());
            // An unchanged pair skips both the NBT write and the packet; on the first scan after a
            // clear, lastState is null, so it always proceeds.
            if (lastState != null && lastState.equals(currentState)) return;
            LAST_STATE.put(player.getUUID(), currentState);

            CompoundTag persistentData = player.getPersistentData();
            persistentData.putBoolean(NBT_HAS_EYE_SLUGGER, hasEyeSlugger);
            persistentData.putBoolean(NBT_HAS_JACK_WEAPON, hasJackWeapon);

            InventorySyncMessage syncMessage = new InventorySyncMessage(player.getId(), hasEyeSlugger, hasJackWeapon);
            // Recipients are the player itself plus every client tracking it; the empty array adds
            // no extra payloads.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, syncMessage, new CustomPacketPayload[0]);

        } catch (Exception ignored) {}
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_STATE.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // The respawned entity has fresh persistent data, so the next scan must write and send again.
        LAST_STATE.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // A new tracker has not received the state yet, so the next scan of the target sends again.
        if (event.getTarget() instanceof Player target) {
            LAST_STATE.remove(target.getUUID());
        }
    }

    /**
     * Missing keys read as false, so a player never scanned reports false for both getters.
     */
    public static boolean hasEyeSluggerInInventory(Player player) {
        return player.getPersistentData().getBoolean(NBT_HAS_EYE_SLUGGER);
    }

    public static boolean hasJackWeaponInInventory(Player player) {
        return player.getPersistentData().getBoolean(NBT_HAS_JACK_WEAPON);
    }
}
