/*
 * Plays sounds that the network reports for other players on this client. handleSoundSync checks
 * the message first. A START either plays a one-shot at the message position or starts a
 * RemoteLoopingSoundInstance that tracks the sender, and a STOP halts a tracked loop. Looping
 * instances live in a map keyed by player id and sound id, so each player has at most one loop per
 * sound. Entries stay until a STOP, a restart or one of the clear methods removes them.
 */
package com.melrovan.ultraman.client.sound;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.network.SoundSyncMessage;
import com.melrovan.ultraman.registry.ModSounds;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class RemoteSoundManager {

    /**
     * Entries are not removed when an instance stops itself, so a key may point at a finished
     * instance until the next START replaces it.
     */
    private static final Map<String, RemoteLoopingSoundInstance> REMOTE_LOOPING_SOUNDS = new ConcurrentHashMap<>();
    
    public static void handleSoundSync(SoundSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null) return;
        
        SoundEvent soundEvent = msg.getSoundEvent();
        if (soundEvent == null) {
            UltramanMod.LOGGER.warn("Unknown sound ID: {}", msg.soundEventId());
            return;
        }

        // The local player's own looping sounds are played locally
        if (msg.looping() && mc.player != null && mc.player.getId() == msg.playerId()) {
            return;
        }
        
        switch (msg.action()) {
            case START:
                handleStartSound(msg, soundEvent, mc);
                break;
            case STOP:
                handleStopSound(msg, soundEvent, mc);
                break;
        }
    }
    
    private static void handleStartSound(SoundSyncMessage msg, SoundEvent soundEvent, Minecraft mc) {
        if (msg.looping()) {
            startRemoteLoopingSound(msg, soundEvent, mc);
        } else {
            playRemoteOneShotSound(msg, soundEvent, mc);
        }
    }
    
    private static void playRemoteOneShotSound(SoundSyncMessage msg, SoundEvent soundEvent, Minecraft mc) {
        ClientLevel level = mc.level;
        if (level != null) {
            level.playLocalSound(
                msg.x(), msg.y(), msg.z(),
                soundEvent, SoundSource.PLAYERS,
                msg.volume(), msg.pitch(), false
            );
        }
    }
    
    private static void startRemoteLoopingSound(SoundSyncMessage msg, SoundEvent soundEvent, Minecraft mc) {
        // For player 42 and id spacium the key is 42:spacium, the same form that handleStopSound
        // and clearPlayerSounds use.
        String soundKey = generateSoundKey(msg.playerId(), msg.soundEventId());
        
        RemoteLoopingSoundInstance existingSound = REMOTE_LOOPING_SOUNDS.get(soundKey);
        if (existingSound != null && existingSound.isValid()) {
            UltramanMod.LOGGER.debug("Remote looping sound already playing, skipping: {} Player ID: {}", 
                msg.soundEventId(), msg.playerId());
            return;
        }
        
        // An existing but invalid instance is stopped and dropped before a fresh one is created,
        // so the key never holds two loops.
        if (existingSound != null) {
            mc.getSoundManager().stop(existingSound);
            REMOTE_LOOPING_SOUNDS.remove(soundKey);
        }
        
        RemoteLoopingSoundInstance soundInstance = new RemoteLoopingSoundInstance(
            msg.playerId(), soundEvent, msg.x(), msg.y(), msg.z(), msg.volume(), msg.pitch()
        );
        
        REMOTE_LOOPING_SOUNDS.put(soundKey, soundInstance);
        mc.getSoundManager().play(soundInstance);
        
        UltramanMod.LOGGER.debug("Started remote looping sound: playerID={}, sound={}", 
            msg.playerId(), msg.soundEventId());
    }
    
    private static void handleStopSound(SoundSyncMessage msg, SoundEvent soundEvent, Minecraft mc) {
        String soundKey = generateSoundKey(msg.playerId(), msg.soundEventId());
        
        // Only looping sounds are tracked, so a STOP for a one-shot finds nothing here and only
        // logs.
        RemoteLoopingSoundInstance soundInstance = REMOTE_LOOPING_SOUNDS.get(soundKey);
        if (soundInstance != null) {
            try {
                mc.getSoundManager().stop(soundInstance);
                UltramanMod.LOGGER.debug("Stopped remote looping sound: playerID={}, sound={}", 
                    msg.playerId(), msg.soundEventId());
            } catch (Throwable e) {
            }
            // The entry is removed even if stopping threw.
            REMOTE_LOOPING_SOUNDS.remove(soundKey);
        } else {
            UltramanMod.LOGGER.debug("Remote sound to stop not found: playerID={}, sound={}", 
                msg.playerId(), msg.soundEventId());
        }
    }
    
    private static String generateSoundKey(int playerId, String soundEventId) {
        return playerId + ":" + soundEventId;
    }
    
    public static void clearAllRemoteSounds() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        
        for (RemoteLoopingSoundInstance sound : REMOTE_LOOPING_SOUNDS.values()) {
            mc.getSoundManager().stop(sound);
        }
        REMOTE_LOOPING_SOUNDS.clear();
    }
    
    public static void clearPlayerSounds(int playerId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        
        REMOTE_LOOPING_SOUNDS.entrySet().removeIf(entry -> {
            // Matching on the prefix 42: leaves player 142's keys, which start with 142:,
            // untouched.
            if (entry.getKey().startsWith(playerId + ":")) {
                mc.getSoundManager().stop(entry.getValue());
                return true;
            }
            return false;
        });

        try {
            // Also stops every SPACIUM sound in the PLAYERS source by location, whichever player
            // it belongs to and whether or not it is in the map.
            mc.getSoundManager().stop(ModSounds.SPACIUM.get().getLocation(), SoundSource.PLAYERS);
            UltramanMod.LOGGER.debug("Force stopped all spacium sounds: playerID={}", playerId);
        } catch (Throwable e) {
        }
    }
    
    public static int getActiveSoundCount() {
        // Counts map entries, which can include instances that have already stopped themselves.
        return REMOTE_LOOPING_SOUNDS.size();
    }
}
