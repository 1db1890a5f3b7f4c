/*
 * Sends two item-ownership flags for a player from server to client, where they are stored in that
 * player's persistent data tag under fixed keys. The composite codec writes a var-int id and then
 * the two booleans in declared order, and rebuilds the record through its canonical constructor.
 */
package com.melrovan.ultraman.network;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Syncs inventory state to client
 */
public record InventorySyncMessage(
        int entityId,
        boolean hasEyeSlugger,
        boolean hasJackWeapon
) implements CustomPacketPayload {

    /**
     * Uses the namespace as a literal string instead of the prefix helper used by the other
     * payloads.
     */
    public static final Type<InventorySyncMessage> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("ultraman_mod", "inventory_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, InventorySyncMessage> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, InventorySyncMessage::entityId,
            ByteBufCodecs.BOOL, InventorySyncMessage::hasEyeSlugger,
            ByteBufCodecs.BOOL, InventorySyncMessage::hasJackWeapon,
            InventorySyncMessage::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(InventorySyncMessage msg) {
        Minecraft minecraft = Minecraft.getInstance();
        // No client level loaded means no player to store the flags on.
        if (minecraft.level == null) return;

        Entity entity = minecraft.level.getEntity(msg.entityId());
        if (entity instanceof Player player) {
            // Store the synced flags in the player's persistent data
            CompoundTag data = player.getPersistentData();
            // Both keys are overwritten on every message, so a later false replaces an earlier
            // true.
            data.putBoolean("ultraman_has_eye_slugger", msg.hasEyeSlugger());
            data.putBoolean("ultraman_has_jack_weapon", msg.hasJackWeapon());
        }
    }
}
