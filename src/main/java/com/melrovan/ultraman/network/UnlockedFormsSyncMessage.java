package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Sync unlocked forms to client
 * Unidirectional message: Server -> Client only
 */
public record UnlockedFormsSyncMessage(int entityId, Set<String> unlockedForms, Set<String> permanentExtraForms) implements CustomPacketPayload {

    /**
     * Constructor that defaults permanentExtraForms to empty set
     */
    public UnlockedFormsSyncMessage(int entityId, Set<String> unlockedForms) {
        // The empty set still encodes as a zero count, so decode always finds the second section.
        this(entityId, unlockedForms, new HashSet<>());
    }
    
    // Pending message queue (wait for entity to exist)
    private static final Queue<PendingMessage> PENDING = new ConcurrentLinkedQueue<>();
    
    // Retry count limit (avoid infinite retry)
    private static final int MAX_RETRY_COUNT = 600;
    
    /**
     * Wraps a message so its retry count is kept when it is put back on the queue.
     */
    private static class PendingMessage {
        final UnlockedFormsSyncMessage message;
        int retryCount = 0;
        
        PendingMessage(UnlockedFormsSyncMessage message) {
            this.message = message;
        }
    }
    
    public static final CustomPacketPayload.Type<UnlockedFormsSyncMessage> ID = 
            new CustomPacketPayload.Type<>(UltramanMod.prefix("unlocked_forms_sync"));
    
    /**
     * Layout: VarInt entity id, VarInt count and that many UTF strings, then a VarInt count and
     * strings for permanent extra forms. Both sides must keep this order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UnlockedFormsSyncMessage> CODEC = 
            new StreamCodec<RegistryFriendlyByteBuf, UnlockedFormsSyncMessage>() {
                @Override
                public UnlockedFormsSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    int id = buf.readVarInt();
                    int size = buf.readVarInt();
                    Set<String> forms = new HashSet<>();
                    for (int i = 0; i < size; i++) {
                        forms.add(buf.readUtf());
                    }
                    // Read permanentExtraForms
                    int extraSize = buf.readVarInt();
                    Set<String> extraForms = new HashSet<>();
                    for (int i = 0; i < extraSize; i++) {
                        extraForms.add(buf.readUtf());
                    }
                    return new UnlockedFormsSyncMessage(id, forms, extraForms);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, UnlockedFormsSyncMessage msg) {
                    buf.writeVarInt(msg.entityId);
                    buf.writeVarInt(msg.unlockedForms.size());
                    for (String form : msg.unlockedForms) {
                        buf.writeUtf(form);
                    }
                    // Write permanentExtraForms
                    buf.writeVarInt(msg.permanentExtraForms.size());
                    for (String form : msg.permanentExtraForms) {
                        buf.writeUtf(form);
                    }
                }
            };
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
    
    /**
     * Handle sync message on client side
     * If no level exists yet, put in pending queue to process later
     */
    public static void handleClient(UnlockedFormsSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Level not ready, store for later
            // The message will be processed in flushPending()
            PENDING.offer(new PendingMessage(msg));
            return;
        }
        
        // Level exists, apply immediately
        apply(mc.level, new PendingMessage(msg));
    }

    /**
     * Flush all pending form sync messages (called when level is ready)
     */
    public static void flushPending(Level level) {
        if (PENDING.isEmpty()) return;
        
        PendingMessage next;
        // Only the messages queued when the call starts; re-queued ones wait for the next call.
        int count = PENDING.size();
        while (count-- > 0 && (next = PENDING.poll()) != null) {
            apply(level, next);
        }
    }
    
    private static void apply(Level level, PendingMessage pending) {
        UnlockedFormsSyncMessage msg = pending.message;
        Entity entity = level.getEntity(msg.entityId());
        
        if (entity instanceof Player player) {
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                
                // Clear existing forms and replace with synced data
                data.clearUnlockedForms();
                for (String form : msg.unlockedForms) {
                    data.unlockForm(form);
                }

                // Sync permanentExtraForms
                data.setPermanentExtraFormsFromSync(msg.permanentExtraForms);
                
                // Sync client-side cached transformation state
                try {
                    // A renderer failure is swallowed so it cannot report an otherwise applied
                    // sync as failed.
                    ClientUltramanRenderer.setPlayerTransformedLocal(
                            player, data.isTransformed()
                    );
                } catch (Throwable ignored) {}
                
            } catch (Throwable t) {
                // Only the message is logged. A failure after clearUnlockedForms can leave the
                // client with fewer forms than the server sent.
                UltramanMod.LOGGER.error("Failed to sync unlocked forms: {}", t.getMessage());
            }
        } else {
            // Entity not found, increment retry count
            pending.retryCount++;
            // After 600 misses the message is dropped, and the log line appears only at debug
            // level.
            if (pending.retryCount < MAX_RETRY_COUNT) {
                PENDING.offer(pending);
            } else if (UltramanMod.LOGGER.isDebugEnabled()) {
                UltramanMod.LOGGER.debug("Dropped form sync message (Entity ID: {}), player entity not found (possibly offline)", 
                    msg.entityId());
            }
        }
    }
}
