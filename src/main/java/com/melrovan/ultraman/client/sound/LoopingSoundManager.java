/*
 * Replays a sound event at a player's position on a fixed tick interval, with at most one
 * repeating task per player. startLoopingSound replaces any task already held for that player's
 * UUID, and the new task plays once at once. The static tick method must then be called once per
 * tick to advance each task and replay it on schedule. Tasks are dropped during tick once stopped
 * or once their player is no longer alive.
 */
package com.melrovan.ultraman.client.sound;

import com.melrovan.ultraman.UltramanMod;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class LoopingSoundManager {
    
    /**
     * Keyed by player UUID, so a second start for the same player replaces the first rather than
     * stacking; the concurrent map lets tick remove entries while it iterates.
     */
    private static final Map<UUID, LoopingSoundTask> LOOPING_TASKS = new ConcurrentHashMap<>();
    
    public static void startLoopingSound(AbstractClientPlayer player, SoundEvent soundEvent, 
                                        int intervalTicks, float volume, float pitch) {
        UUID playerId = player.getUUID();
        // Stopping first keeps one task per player and halts the previous sound before the
        // replacement plays from its constructor.
        stopLoopingSound(playerId);
        
        LoopingSoundTask task = new LoopingSoundTask(player, soundEvent, intervalTicks, volume, pitch);
        LOOPING_TASKS.put(playerId, task);
    }
    
    public static void stopLoopingSound(UUID playerId) {
        LoopingSoundTask task = LOOPING_TASKS.remove(playerId);
        if (task != null) {
            task.stop();
        }
    }
    
    public static void stopAllLoopingSounds() {
        for (LoopingSoundTask task : LOOPING_TASKS.values()) {
            task.stop();
        }
        LOOPING_TASKS.clear();
    }
    
    public static void tick() {
        // Finished tasks are stopped and removed in the same pass that advances live ones, so a
        // task whose player has died is never ticked again.
        LOOPING_TASKS.values().removeIf(task -> {
            if (task.shouldRemove()) {
                task.stop();
                return true;
            }
            task.tick();
            return false;
        });
    }
    
    private static class LoopingSoundTask {
        private final AbstractClientPlayer player;
        private final SoundEvent soundEvent;
        private final int intervalTicks;
        private final float volume;
        private final float pitch;
        private int tickCounter = 0;
        private boolean stopped = false;
        
        public LoopingSoundTask(AbstractClientPlayer player, SoundEvent soundEvent, 
                               int intervalTicks, float volume, float pitch) {
            this.player = player;
            this.soundEvent = soundEvent;
            this.intervalTicks = intervalTicks;
            this.volume = volume;
            this.pitch = pitch;

            playSound();
        }
        
        public void tick() {
            if (stopped || player == null || !player.isAlive()) {
                return;
            }
            
            tickCounter++;
            // With intervalTicks 20 the sound plays at construction and then every 20 ticks after
            // that; an interval of zero or below replays on every tick, because the counter is
            // already at least 1 here.
            if (tickCounter >= intervalTicks) {
                playSound();
                tickCounter = 0;
            }
        }
        
        private void playSound() {
            try {
                Minecraft mc = Minecraft.getInstance();
                if (mc == null) return;
                
                ClientLevel level = mc.level;
                if (level != null) {
                    level.playLocalSound(
                        player.getX(), player.getEyeY(), player.getZ(),
                        soundEvent, net.minecraft.sounds.SoundSource.PLAYERS,
                        volume, pitch, false
                    );
                }
            } catch (Throwable e) {
                UltramanMod.LOGGER.warn("Failed to play looping sound: {}", e.getMessage());
            }
        }
        
        public void stop() {
            stopped = true;
            try {
                Minecraft mc = Minecraft.getInstance();
                if (mc != null) {
                    // Stops by the event's location within the PLAYERS source rather than by
                    // instance, since playLocalSound gives back no handle for the sounds it
                    // started.
                    mc.getSoundManager().stop(soundEvent.getLocation(), net.minecraft.sounds.SoundSource.PLAYERS);
                }
            } catch (Throwable e) {
            }
        }
        
        public boolean shouldRemove() {
            return stopped || player == null || !player.isAlive();
        }
    }
}
