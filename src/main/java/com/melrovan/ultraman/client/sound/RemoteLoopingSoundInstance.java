/*
 * A looping, linearly attenuated sound tied to another player by entity id. It starts at the given
 * coordinates and then follows that player's eye position each tick. The player is looked up again
 * from time to time so a replaced entity instance is picked up, and the sound stops itself once
 * the player cannot be found or is dead. RemoteSoundManager reads isValid to decide whether a
 * running instance may be kept.
 */
package com.melrovan.ultraman.client.sound;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class RemoteLoopingSoundInstance extends AbstractTickableSoundInstance {
    
    private final int playerId;
    private Player targetPlayer;

    /**
     * Starts at 0 so the first tick searches; after that the search repeats every 21 ticks,
     * because the value is set to 20 and then counts down 20 times.
     */
    private int playerSearchCooldown = 0;
    public RemoteLoopingSoundInstance(int playerId, SoundEvent soundEvent, double x, double y, double z, 
                                     float volume, float pitch) {
        super(soundEvent, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        this.playerId = playerId;
        this.looping = true;
        this.delay = 0;
        this.attenuation = Attenuation.LINEAR;

        this.volume = volume;
        this.pitch = pitch;

        this.x = x;
        this.y = y;
        this.z = z;

        findTargetPlayer();
    }
    
    /**
     * Lets the sound engine start this instance even when its volume is zero.
     */
    @Override
    public boolean canStartSilent() {
        return true;
    }
    
    @Override
    public void tick() {
        // Periodically re-locate player in case entity instance changes
        if (playerSearchCooldown <= 0) {
            findTargetPlayer();
            playerSearchCooldown = 20;
        } else {
            playerSearchCooldown--;
        }
        
        if (targetPlayer != null && targetPlayer.isAlive()) {
            this.x = targetPlayer.getX();
            this.y = targetPlayer.getEyeY();
            this.z = targetPlayer.getZ();
        } else {
            // stop marks the instance as done so the engine drops it; a player outside the loaded
            // entities also ends up here, because getEntity returns null for them.
            stop();
        }
    }
    
    private void findTargetPlayer() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            targetPlayer = null;
            return;
        }
        Entity entity = level.getEntity(this.playerId);
        if (entity instanceof Player player) {
            targetPlayer = player;
        } else {
            targetPlayer = null;
        }
    }
    
    public int getPlayerId() {
        return playerId;
    }
    
    public boolean isValid() {
        return targetPlayer != null && targetPlayer.isAlive();
    }
    
    public void forceStop() {
        stop();
    }
    
    @Override
    public String toString() {
        return String.format("RemoteLoopingSound{playerId=%d, sound=%s, valid=%b}", 
            playerId, getLocation(), isValid());
    }
}
