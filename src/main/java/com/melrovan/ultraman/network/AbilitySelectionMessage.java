/*
 * Stores which ability index each player picked and relays it to clients. The client sends only an
 * index. handleServer records it in a server-wide map keyed by the sender's entity id, then
 * rebroadcasts it as an AbilitySelectionSyncMessage to every client tracking that player and to
 * the sender itself. getServerPlayerAbility reads the map with 0 as the fallback. Entries stay
 * until clearServerPlayer removes them.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 能力选择消息（客户端 → 服务端）
 * 服务端收到后存储选择，并通过 AbilitySelectionSyncMessage 广播，包含发送者ID
 */
public record AbilitySelectionMessage(int abilityIndex) implements CustomPacketPayload {
    
    // 服务端存储所有玩家的能力选择（玩家ID -> 能力索引）
    private static final Map<Integer, Integer> SERVER_ABILITY_SELECTIONS = new ConcurrentHashMap<>();
    
    /**
     * Channel id under the mod namespace; both sides must register this id with the codec below
     * for the payload to be recognised.
     */
    public static final CustomPacketPayload.Type<AbilitySelectionMessage> ID = 
        new CustomPacketPayload.Type<>(UltramanMod.prefix("ability_selection"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, AbilitySelectionMessage> CODEC = 
        new StreamCodec<>() {
            @Override
            public AbilitySelectionMessage decode(RegistryFriendlyByteBuf buf) {
                // The index is a VarInt, so values 0 to 127 take one byte; encode writes the same
                // single field, and the two must stay in step.
                int index = buf.readVarInt();
                return new AbilitySelectionMessage(index);
            }
            
            @Override
            public void encode(RegistryFriendlyByteBuf buf, AbilitySelectionMessage msg) {
                buf.writeVarInt(msg.abilityIndex());
            }
        };
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
    
    /**
     * 服务端处理：存储能力选择并广播给其他玩家
     */
    public static void handleServer(AbilitySelectionMessage msg, ServerPlayer sender) {
        // Calls with no sender, or on a logical client, are ignored, so only the server writes the
        // map. The tracking-entity broadcast does not reach the sender, which is why a second
        // direct send follows.
        if (sender == null || sender.level().isClientSide()) {
            return;
        }
        
        // 存储能力选择
        SERVER_ABILITY_SELECTIONS.put(sender.getId(), msg.abilityIndex());
        
        // 广播给跟踪该实体的所有玩家，包括自己
        AbilitySelectionSyncMessage syncMsg = 
            new AbilitySelectionSyncMessage(sender.getId(), msg.abilityIndex());
        
        // 1. 广播给所有跟踪该玩家的客户端
        PacketDistributor.sendToPlayersTrackingEntity(sender, syncMsg);
        
        // 2. 直接发送给原始客户端
        PacketDistributor.sendToPlayer(sender, syncMsg);
    }
    
    /**
     * 获取服务端存储的玩家能力选择
     */
    public static int getServerPlayerAbility(int playerId) {
        // An id with no entry yields 0, so a player who never sent a selection reads the same as
        // one who chose index 0.
        return SERVER_ABILITY_SELECTIONS.getOrDefault(playerId, 0);
    }
    
    /**
     * 清理玩家数据
     */
    public static void clearServerPlayer(int playerId) {
        // After removal, getServerPlayerAbility returns the default 0 for this id until a new
        // selection arrives.
        SERVER_ABILITY_SELECTIONS.remove(playerId);
    }
}
