package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.sound.RemoteSoundManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Server → Client: Instructs a client to start or stop a sound produced by a player.
 *
 * @param playerId     the entity ID of the player who owns the sound
 * @param soundEventId the sound event's resource location string
 * @param action       START to begin a sound, STOP to end it
 * @param x            world X position of the sound source
 * @param y            world Y position of the sound source
 * @param z            world Z position of the sound source
 * @param volume       sound volume
 * @param pitch        sound pitch
 * @param looping      whether the sound should loop
 */
public record SoundSyncMessage(
        int playerId,
        String soundEventId,
        SoundAction action,
        double x, double y, double z,
        float volume,
        float pitch,
        boolean looping
) implements CustomPacketPayload {

    public static final Type<SoundSyncMessage> ID =
            new Type<>(UltramanMod.prefix("sound_sync"));

    /**
     * Fields are read in the same order encode writes them; the action travels as its enum
     * ordinal.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SoundSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public SoundSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    int playerId = buf.readVarInt();
                    String soundEventId = buf.readUtf();
                    SoundAction action = buf.readEnum(SoundAction.class);
                    double x = buf.readDouble();
                    double y = buf.readDouble();
                    double z = buf.readDouble();
                    float volume = buf.readFloat();
                    float pitch = buf.readFloat();
                    boolean looping = buf.readBoolean();
                    return new SoundSyncMessage(playerId, soundEventId, action, x, y, z, volume, pitch, looping);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, SoundSyncMessage msg) {
                    buf.writeVarInt(msg.playerId);
                    buf.writeUtf(msg.soundEventId);
                    buf.writeEnum(msg.action);
                    buf.writeDouble(msg.x);
                    buf.writeDouble(msg.y);
                    buf.writeDouble(msg.z);
                    buf.writeFloat(msg.volume);
                    buf.writeFloat(msg.pitch);
                    buf.writeBoolean(msg.looping);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    // ----------------------------------------------------------------
    //  Action enum
    // ----------------------------------------------------------------

    public enum SoundAction {
        /**
         * Sent by ordinal via writeEnum/readEnum, so the order of these constants must not change.
         */
        START,
        STOP
    }

    // ----------------------------------------------------------------
    //  Factory methods
    // ----------------------------------------------------------------

    /**
     * Create a start-sound message.
     */
    public static SoundSyncMessage startSound(int playerId, SoundEvent soundEvent,
                                               double x, double y, double z,
                                               float volume, float pitch, boolean looping) {
        // The sound travels as its registry key string, so both sides must have the event
        // registered under the same key.
        String soundId = BuiltInRegistries.SOUND_EVENT.getKey(soundEvent).toString();
        return new SoundSyncMessage(playerId, soundId, SoundAction.START,
                x, y, z, volume, pitch, looping);
    }

    /**
     * Create a stop-sound message.
     */
    public static SoundSyncMessage stopSound(int playerId, SoundEvent soundEvent,
                                              double x, double y, double z) {
        String soundId = BuiltInRegistries.SOUND_EVENT.getKey(soundEvent).toString();
        // A stop message always carries volume 0, pitch 1 and looping false; only player, sound id
        // and position come from the caller.
        return new SoundSyncMessage(playerId, soundId, SoundAction.STOP,
                x, y, z, 0.0f, 1.0f, false);
    }

    // ----------------------------------------------------------------
    //  Client handler
    // ----------------------------------------------------------------

    /**
     * Client-side handler, forwards to {@link RemoteSoundManager}.
     */
    public static void handleClient(final SoundSyncMessage msg) {
        RemoteSoundManager.handleSoundSync(msg);
    }

    /**
     * Get the SoundEvent from the sound event ID, or null if the ID is invalid.
     */
    public SoundEvent getSoundEvent() {
        // tryParse returns null for a malformed id instead of throwing, so a bad id yields null
        // here.
        ResourceLocation resourceLocation = ResourceLocation.tryParse(soundEventId);
        if (resourceLocation == null) return null;
        return BuiltInRegistries.SOUND_EVENT.get(resourceLocation);
    }
}
