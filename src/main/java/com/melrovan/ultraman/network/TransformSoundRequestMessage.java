/*
 * Carries no data: its arrival at the server is the whole request. The server picks a transform
 * sound from the sender's current ultraman type and wraps it in a SoundSyncMessage start packet at
 * the sender's eye position. That packet goes to the players tracking the sender and then to the
 * sender. Encoding writes nothing and decoding reads nothing, so each receipt builds a new empty
 * record.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client->Server: request server broadcast transform start SOUND to nearby players.
 */
public record TransformSoundRequestMessage() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TransformSoundRequestMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("transform_sound_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TransformSoundRequestMessage> CODEC =
        new StreamCodec<>() {
            @Override
            public TransformSoundRequestMessage decode(RegistryFriendlyByteBuf buf) {
                return new TransformSoundRequestMessage();
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, TransformSoundRequestMessage value) {
                // no payload
            }
        };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(final TransformSoundRequestMessage msg, final net.minecraft.server.level.ServerPlayer player) {
        if (player == null) return;
        // Everything from reading the data to the last send is inside one try. Any Throwable, such
        // as a failed registry lookup, stops the handler at that point and is discarded, so a
        // failure after the first send skips the second.
        try {
            // Determine correct transform sound based on current ultraman type.
            net.minecraft.sounds.SoundEvent transformSound;
            var data = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            // Checks run top to bottom and the first substring match wins. "seven" and "taro"
            // match anywhere in the type, while the rest need the "ultraman_" prefixed name; for
            // example "ultraman_leo_x" gives the Leo sound. A null or unmatched type falls through
            // to the first-ultraman sound.
            if (ultramanType != null && ultramanType.contains("seven")) {
                transformSound = com.melrovan.ultraman.registry.ModSounds.ULTRAMAN_SEVEN_TRANSFORM.get();
            } else if (ultramanType != null && ultramanType.contains("taro")) {
                transformSound = com.melrovan.ultraman.registry.ModSounds.TARO_TRANSFORMER.get();
            } else if (ultramanType != null && ultramanType.contains("ultraman_leo")) {
                transformSound = com.melrovan.ultraman.registry.ModSounds.LEO_TRANSFORMER.get();
            } else if (ultramanType != null && ultramanType.contains("ultraman_agul")) {
                transformSound = com.melrovan.ultraman.registry.ModSounds.AGUL_TRANSFORMER.get();
            } else if (ultramanType != null && ultramanType.contains("ultraman_gaia")) {
                transformSound = com.melrovan.ultraman.registry.ModSounds.GAIA_TRANSFORMER.get();
            } else if (ultramanType != null && ultramanType.contains("ultraman_max")) {
                transformSound = com.melrovan.ultraman.registry.ModSounds.MAX_TRANSFORMER.get();
            } else if (ultramanType != null && ultramanType.contains("ultraman_mebius")) {
                transformSound = com.melrovan.ultraman.registry.ModSounds.MEBIUS_TRANSFORMER.get();
            } else {
                transformSound = com.melrovan.ultraman.registry.ModSounds.ULTRAMAN_FIRST_TRANSFORM.get();
            }

            // The sound is anchored at the player's eye height rather than the feet. The trailing
            // 1.0f, 1.0f and false are passed unchanged to startSound.
            SoundSyncMessage soundMsg = SoundSyncMessage.startSound(
                player.getId(),
                transformSound,
                player.getX(),
                player.getEyeY(),
                player.getZ(),
                1.0f,
                1.0f,
                false
            );

            // The tracking-player send does not include the player being tracked, so the sender is
            // reached separately by the next call.
            PacketDistributor.sendToPlayersTrackingEntity(player, soundMsg);
            // Ensure the transforming player also hears it locally
            PacketDistributor.sendToPlayer(player, soundMsg);
        } catch (Throwable ignored) {}
    }
}
