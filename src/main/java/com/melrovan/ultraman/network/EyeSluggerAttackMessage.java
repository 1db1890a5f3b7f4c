/*
 * Handles a client's eye slugger swing request on the server, carrying a combo index and an
 * animation name. It first may play a cry sound for Seven or Max forms. It then checks both inputs
 * against the fixed ANIMATION_POOL, so only names from that pool are rebroadcast. The result goes
 * out as an EyeSluggerAttackSyncMessage, first to trackers and then, in a second call, to the
 * sender.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 客户端 -> 服务器：请求挥动弹弓，触发动画
 */
public record EyeSluggerAttackMessage(int comboIndex, String animationName) implements CustomPacketPayload {

    /**
     * Whitelist of swing animation names, and its length is also the modulus used to wrap the
     * combo index.
     */
    public static final String[] ANIMATION_POOL = new String[] {
            "a1_slugger",
            "a2_slugger",
            "a3_slugger",
            "a4_slugger"
    };

    public static final Type<EyeSluggerAttackMessage> ID = new Type<>(UltramanMod.prefix("eye_slugger_attack"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EyeSluggerAttackMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public EyeSluggerAttackMessage decode(RegistryFriendlyByteBuf buf) {
                    int combo = buf.readVarInt();
                    String name = buf.readUtf();
                    return new EyeSluggerAttackMessage(combo, name);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, EyeSluggerAttackMessage value) {
                    buf.writeVarInt(value.comboIndex);
                    // A null name is sent as an empty string, which the server treats the same as
                    // no name.
                    buf.writeUtf(value.animationName == null ? "" : value.animationName);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(EyeSluggerAttackMessage msg, ServerPlayer sender) {
        if (sender == null || sender.level().isClientSide()) {
            return;
        }

        // 在服务器端播放一次“攻击叫声”
        try {
            UltramanEnergyData energy = UltramanEnergyData.getData(sender);
            if (energy != null && energy.isTransformed()) {
                String t = energy.getUltramanType();
                // This is a substring match, so any type string containing seven or ultraman_max
                // plays its cry.
                if (t != null && (t.contains("seven") || t.contains("ultraman_max"))) {
                    ModSounds.playCrySound(sender, t);
                }
            }
        } catch (Throwable ignored) {}

        int sanitizedIndex = msg.comboIndex;
        // Out-of-range indexes wrap instead of being rejected: with the four-entry pool, -1
        // becomes 3 and 5 becomes 1.
        if (sanitizedIndex < 0 || sanitizedIndex >= ANIMATION_POOL.length) {
            sanitizedIndex = Math.floorMod(sanitizedIndex, ANIMATION_POOL.length);
        }
        String animationName = msg.animationName;
        if (animationName == null || animationName.isBlank()) {
            animationName = ANIMATION_POOL[sanitizedIndex];
        } else {
            boolean found = false;
            for (String allowed : ANIMATION_POOL) {
                if (allowed.equals(animationName)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                animationName = ANIMATION_POOL[sanitizedIndex];
            }
        }

        EyeSluggerAttackSyncMessage sync = new EyeSluggerAttackSyncMessage(sender.getId(), sanitizedIndex, animationName);
        // Trackers and the sender are reached by two separate sends, and the receiving handler
        // skips the local player's own entity.
        PacketDistributor.sendToPlayersTrackingEntity(sender, sync);
        PacketDistributor.sendToPlayer(sender, sync);
    }
}
