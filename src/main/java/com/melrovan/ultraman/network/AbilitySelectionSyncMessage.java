/*
 * Receives the server's relayed ability choices on the client and caches them per entity id.
 * handleClient resolves the id in the current client level and stores the index only when it
 * belongs to a Player. getRemotePlayerAbility reads the cache with 0 as fallback, and
 * clearRemotePlayer drops one entry. Messages that arrive before the level exists, or before the
 * player entity is loaded, are discarded rather than retried.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * 能力选择同步消息（服务端 → 客户端）
 * 广播玩家的能力选择
 */
public record AbilitySelectionSyncMessage(int entityId, int abilityIndex) implements CustomPacketPayload {
    
    // 客户端存储玩家的能力选择（玩家ID -> 能力索引）
    private static final Map<Integer, Integer> REMOTE_ABILITY_SELECTIONS = new ConcurrentHashMap<>();
    
    /**
     * Client-bound channel id; it differs from the request's id, so the two payloads never decode
     * as each other.
     */
    public static final CustomPacketPayload.Type<AbilitySelectionSyncMessage> ID = 
        new CustomPacketPayload.Type<>(UltramanMod.prefix("ability_selection_sync"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, AbilitySelectionSyncMessage> CODEC = 
        new StreamCodec<>() {
            @Override
            public AbilitySelectionSyncMessage decode(RegistryFriendlyByteBuf buf) {
                // Fields are read in the order encode writes them, entityId first and then
                // abilityIndex; swapping either side would mix the two values up.
                int entityId = buf.readVarInt();
                int abilityIndex = buf.readVarInt();
                return new AbilitySelectionSyncMessage(entityId, abilityIndex);
            }
            
            @Override
            public void encode(RegistryFriendlyByteBuf buf, AbilitySelectionSyncMessage msg) {
                buf.writeVarInt(msg.entityId());
                buf.writeVarInt(msg.abilityIndex());
            }
        };
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
    
    /**
     * 客户端处理：存储玩家的能力选择
     */
    public static void handleClient(AbilitySelectionSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        // With no client level, for example while not in a world, the update is simply lost.
        if (mc.level == null) {
            return;
        }
        
        Entity entity = mc.level.getEntity(msg.entityId());
        // Unknown or non-player ids are skipped, so the map only gains entries for players this
        // client can currently see.
        if (entity instanceof Player) {
            // 存储玩家的能力选择
            REMOTE_ABILITY_SELECTIONS.put(msg.entityId(), msg.abilityIndex());
        }
    }
    
    /**
     * 获取远程玩家的能力选择
     */
    public static int getRemotePlayerAbility(int playerId) {
        // Returns 0 for any id without an entry, matching the server-side default.
        return REMOTE_ABILITY_SELECTIONS.getOrDefault(playerId, 0);
    }
    
    /**
     * 清理玩家缓存
     */
    public static void clearRemotePlayer(int playerId) {
        // Afterwards, lookups for this id fall back to 0.
        REMOTE_ABILITY_SELECTIONS.remove(playerId);
    }
}
