/*
 * Switches a transformed Tiga player between the multi, sky and strong forms on the server. The
 * codec writes and reads the single form id as one UTF string. handleServer checks the player's
 * stored state and rewrites the type id as "ultraman_tiga_" plus the requested form. It then saves
 * the data, reapplies server attributes and broadcasts the transform state.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.UltramanTransformHandler;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record TigaMorphologyChangeMessage(String morphologyId) implements CustomPacketPayload {
    public static final Type<TigaMorphologyChangeMessage> ID = new Type<>(UltramanMod.prefix("tiga_morphology_change"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TigaMorphologyChangeMessage> CODEC = new StreamCodec<>() {
        @Override
        public TigaMorphologyChangeMessage decode(RegistryFriendlyByteBuf buf) {
            String morphologyId = buf.readUtf();
            return new TigaMorphologyChangeMessage(morphologyId);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, TigaMorphologyChangeMessage value) {
            buf.writeUtf(value.morphologyId);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Every rejection returns silently with nothing changed. A request is rejected when the player
     * is not transformed, the type lacks "tiga", the form is unknown, or that form is already
     * active.
     */
    public static void handleServer(TigaMorphologyChangeMessage msg, ServerPlayer player) {
        if (player == null) return;
        
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        
        if (!data.isTransformed()) return;
        
        String currentType = data.getUltramanType();
        if (currentType == null || !currentType.contains("tiga")) return;
        
        String newMorphology = msg.morphologyId();
        if (!isValidMorphology(newMorphology)) return;
        
        // Skips a switch to the form already held. For example, current "ultraman_tiga_sky" with
        // request "sky" ends in "_sky" and returns, while request "multi" goes on to build
        // "ultraman_tiga_multi".
        if (currentType.endsWith("_" + newMorphology)) return;
        
        String newUltramanType = "ultraman_tiga_" + newMorphology;
        data.setUltramanType(newUltramanType);
        
        // A failed save is swallowed, so attributes and the broadcast still follow the new type
        // for this session.
        try {
            data.saveToFile(player);
        } catch (Throwable ignored) {}
        
        // Both calls run only after the new type has been stored in the player's data.
        UltramanTransformHandler.applyServerAttributes(player);
        UltramanTransformHandler.broadcastTransformState(player, true);
        
        UltramanMod.LOGGER.info("Player {} changed Tiga form: {} -> {}", 
                player.getName().getString(), currentType, newUltramanType);
    }
    
    /**
     * Uses an exact, case-sensitive match against the three forms, so null and any other id, such
     * as "glitter", are rejected.
     */
    private static boolean isValidMorphology(String morphologyId) {
        return morphologyId != null && 
               (morphologyId.equals("multi") || morphologyId.equals("sky") || morphologyId.equals("strong"));
    }
}
