/*
 * Carries one player's glitter energy value from server to client. On the client, handleClient
 * finds the entity in the loaded level and writes the value into that player's energy data. The
 * codec writes both fields as var-ints in record order, and decode must read them back in that
 * same order.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Syncs glitter energy from server to client
 */
public record GlitterEnergySyncMessage(
        int entityId,
        int glitterEnergy
) implements CustomPacketPayload {

    /**
     * This type id ties this payload to its codec and handler, so it must stay unique among the
     * mod's payloads.
     */
    public static final Type<GlitterEnergySyncMessage> ID = new Type<>(UltramanMod.prefix("glitter_energy_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GlitterEnergySyncMessage> CODEC = new StreamCodec<>() {
        @Override
        public GlitterEnergySyncMessage decode(RegistryFriendlyByteBuf buf) {
            // Reads the entity id before the energy, mirroring encode; reversing either side would
            // silently swap the two numbers.
            int id = buf.readVarInt();
            int glitterEnergy = buf.readVarInt();
            return new GlitterEnergySyncMessage(id, glitterEnergy);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, GlitterEnergySyncMessage value) {
            buf.writeVarInt(value.entityId);
            buf.writeVarInt(value.glitterEnergy);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(GlitterEnergySyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        // With no client level loaded there is no entity to update, so the message is dropped.
        if (mc.level == null) return;
        Entity entity = mc.level.getEntity(msg.entityId());
        // Ids that this client does not know, or that resolve to a non-player entity, are ignored
        // without error.
        if (!(entity instanceof Player player)) return;
        // Any failure while fetching or setting the data is swallowed, so a bad sync keeps the
        // previous client value instead of propagating out of the handler.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            data.setGlitterEnergy(msg.glitterEnergy());
        } catch (Throwable ignored) {
        }
    }
}
