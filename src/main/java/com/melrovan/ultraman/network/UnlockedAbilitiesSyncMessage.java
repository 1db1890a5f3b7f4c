/*
 * Carries one player's unlocked ability names from server to client as a custom payload. CODEC
 * writes the entity ID, then the set size, then each name, and decodes in that same order into a
 * new HashSet. handleClient then finds the player on the client level and passes the set to its
 * UltramanEnergyData. If the level or the entity is absent, the message is dropped, because
 * nothing queues it for a retry.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * Sync unlocked abilities to client
 * Unidirectional message: Server -> Client only
 */
public record UnlockedAbilitiesSyncMessage(int playerId, Set<String> unlockedAbilities) implements CustomPacketPayload {
    
    /**
     * Registered type key; type() returns it so the network layer can pair this payload with
     * CODEC.
     */
    public static final CustomPacketPayload.Type<UnlockedAbilitiesSyncMessage> ID = new CustomPacketPayload.Type<>(UltramanMod.prefix("unlocked_abilities_sync"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, UnlockedAbilitiesSyncMessage> CODEC = new StreamCodec<>() {
        @Override
        public UnlockedAbilitiesSyncMessage decode(RegistryFriendlyByteBuf buf) {
            // Reads must follow encode's order exactly: ID, count, then that many strings. A count
            // of zero or below gives an empty set.
            int playerId = buf.readInt();
            int count = buf.readInt();
            Set<String> abilities = new HashSet<>();
            for (int i = 0; i < count; i++) {
                abilities.add(buf.readUtf());
            }
            return new UnlockedAbilitiesSyncMessage(playerId, abilities);
        }
        
        @Override
        public void encode(RegistryFriendlyByteBuf buf, UnlockedAbilitiesSyncMessage msg) {
            buf.writeInt(msg.playerId);
            buf.writeInt(msg.unlockedAbilities.size());
            for (String ability : msg.unlockedAbilities) {
                buf.writeUtf(ability);
            }
        }
    };
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
    
    /**
     * Handle sync message on client side
     */
    public static void handleClient(UnlockedAbilitiesSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        
        // playerId is an entity network ID on the client level, not a UUID. A non-player entity
        // with that ID is handled the same as a missing one.
        var entity = mc.level.getEntity(msg.playerId);
        Player player = entity instanceof Player p ? p : null;
        
        if (player == null) return;
        
        // Update client unlocked abilities
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        data.setUnlockedAbilitiesFromSync(msg.unlockedAbilities);
        
        UltramanMod.LOGGER.info("  Client synced unlocked abilities for player {}: {} abilities", 
            player.getName().getString(), msg.unlockedAbilities.size());
    }
}
