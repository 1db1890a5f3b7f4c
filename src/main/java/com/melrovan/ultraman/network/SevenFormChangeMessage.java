package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.UltramanTransformHandler;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Allows players to change between Ultraman Seven forms (Normal and X).
 */
public record SevenFormChangeMessage() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SevenFormChangeMessage> ID = 
        new CustomPacketPayload.Type<>(UltramanMod.prefix("seven_form_change"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, SevenFormChangeMessage> CODEC = 
        new StreamCodec<RegistryFriendlyByteBuf, SevenFormChangeMessage>() {
        @Override
        public SevenFormChangeMessage decode(RegistryFriendlyByteBuf buffer) {
            // The request carries no data; the server picks the target form from the stored type
            // alone.
            return new SevenFormChangeMessage();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, SevenFormChangeMessage message) {
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(SevenFormChangeMessage message, ServerPlayer player) {
        if (player == null) return;
        
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return; // Must already be transformed
        
        // Check if player is currently in Seven form (normal or X)
        String currentType = data.getUltramanType();
        // Only ids containing "ultraman_seven" pass; any of those other than the two exact ids
        // below is rejected further down.
        if (currentType == null || !currentType.contains("ultraman_seven")) return;
        
        // Determine new form
        String newFormType;
        if (currentType.equals("ultraman_seven_normal")) {
            // The unlock is required only for normal to X; switching from X back to normal is
            // always allowed.
            newFormType = "ultraman_seven_x";
            // Check if Seven X is unlocked
            if (!data.hasUnlockedForm("ultraman_seven_x")) return;
        } else if (currentType.equals("ultraman_seven_x")) {
            // Seven X switches back to normal
            newFormType = "ultraman_seven_normal";
        } else {
            return; // Not a Seven form
        }
        
        // Change form
        data.setUltramanType(newFormType);
        
        // Persist the form change to file
        try {
            // Save failures are swallowed; the in-memory form, attributes and broadcast still
            // change.
            data.saveToFile(player);
        } catch (Throwable ignored) {}
        
        // Re-apply the server attributes for the new form
        UltramanTransformHandler.applyServerAttributes(player);
        
        // Broadcast updated state to sync all clients
        UltramanTransformHandler.broadcastTransformState(player, true);
        
        UltramanMod.LOGGER.info("Player {} changed Seven form: {} -> {}", 
            player.getName().getString(), currentType, newFormType);
    }
}
