/*
 * Handles a client request to grow to full scale or shrink back, on the server only, with a
 * five-second cooldown per player. Cooldowns live in one static concurrent map keyed by player
 * UUID, shared by all players, and clearPlayerCooldown removes a player's entry. An accepted
 * request stores the new scale, saves it, applies or removes the giant size and broadcasts the
 * transform state. Growing also sends a pose sync and, for Seven, plays a sound.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.UltramanTransformHandler;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 起身/缩小切换（带5秒CD），仅服务端处理
 */
public record ToggleSizeMessage(boolean fullScale) implements CustomPacketPayload {

    /**
     * Holds the wall-clock time of each player's last accepted toggle, in milliseconds. An entry
     * stays until clearPlayerCooldown removes it.
     */
    private static final ConcurrentHashMap<UUID, Long> sizeCooldowns = new ConcurrentHashMap<>();
    private static final long SIZE_COOLDOWN_DURATION_MS = 5000;

    public static final Type<ToggleSizeMessage> ID = new Type<>(UltramanMod.prefix("toggle_size"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleSizeMessage> CODEC = new StreamCodec<>() {
        @Override
        public ToggleSizeMessage decode(RegistryFriendlyByteBuf buf) {
            boolean fullScale = buf.readBoolean();
            return new ToggleSizeMessage(fullScale);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ToggleSizeMessage value) {
            buf.writeBoolean(value.fullScale);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ToggleSizeMessage msg, ServerPlayer player) {
        if (player == null) return;
        
        // 验证冷却时间
        UUID playerId = player.getUUID();
        long currentTime = System.currentTimeMillis();
        Long lastToggleTime = sizeCooldowns.get(playerId);
        // For example, a toggle accepted at 10000 rejects a request at 14999, a difference of
        // 4999, and accepts one at 15000.
        if (lastToggleTime != null && currentTime - lastToggleTime < SIZE_COOLDOWN_DURATION_MS) {
            return;
        }
        
        // 验证变身状态，已是目标尺寸则忽略
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // The cooldown is checked before these checks, but the time is stored only after them.
        // Requests rejected as untransformed or already at the target size therefore start no
        // cooldown.
        if (!data.isTransformed()) return;
        boolean before = data.isFullScale();
        if (before == msg.fullScale()) return;
        
        // 更新冷却时间和状态并保存
        sizeCooldowns.put(playerId, currentTime);
        data.setFullScale(msg.fullScale());
        // A failed save is ignored, and the size change still applies for the session.
        try {
            data.saveToFile(player);
        } catch (Throwable ignored) {
        }
        
        String ultramanType = data.getUltramanType();
        
        if (msg.fullScale()) {
            // 起身：应用巨大化
            UltramanTransformHandler.applyGiantOnly(player, ultramanType);
            
            // 同步姿势动画到客户端
            if (ultramanType != null) {
                SizeChangePoseMessage poseMsg = new SizeChangePoseMessage(
                    player.getId(), ultramanType, true);
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, poseMsg);
                // The pose message is sent for any non-null type, but only types containing
                // "seven" also play the transform sound.
                if (ultramanType.contains("seven")) {
                    // Passing a null player excludes no one, so the sound goes to every nearby
                    // listener, the requester included.
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
                        ModSounds.ULTRAMAN_SEVEN_TRANSFORM.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                }
            }
        } else {
            // 缩小：移除巨大化
            UltramanTransformHandler.removeGiantOnly(player);
        }
        
        // 同步变身状态到客户端
        UltramanTransformHandler.broadcastTransformState(player, true);
    }
    
    /**
     * 清理指定玩家的冷却时间
     */
    public static void clearPlayerCooldown(UUID playerId) {
        // After this call, the player's next request passes the cooldown check at once.
        sizeCooldowns.remove(playerId);
    }
}
