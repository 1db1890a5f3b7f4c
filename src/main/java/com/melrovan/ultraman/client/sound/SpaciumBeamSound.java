/*
 * A looping beam sound that follows the player's eye position and grows louder as the beam gets
 * longer, stopping itself when the player dies or the beam leaves its active phase.
 */
package com.melrovan.ultraman.client.sound;

import com.melrovan.ultraman.client.render.BeamExtensionState;
import com.melrovan.ultraman.registry.ModSounds;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

public class SpaciumBeamSound extends AbstractTickableSoundInstance {
    private final AbstractClientPlayer player;

    public SpaciumBeamSound(AbstractClientPlayer player) {
        super(ModSounds.SPACIUM.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        this.player = player;
        this.looping = true;
        this.delay = 0;
        this.attenuation = Attenuation.LINEAR;
        // Starts silent; canStartSilent lets the engine still start it, and the first tick sets
        // the real volume.
        this.volume = 0.0f;
        this.pitch = 1.0f;

        this.x = (float)player.getX();
        this.y = (float)player.getEyeY();
        this.z = (float)player.getZ();
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public void tick() {
        if (player == null || !player.isAlive() || !BeamExtensionState.isInActivePhase(player)) {
            this.stop();
            return;
        }

        // Follow the player position
        this.x = (float)player.getX();
        this.y = (float)player.getEyeY();
        this.z = (float)player.getZ();

        // Volume grows with the beam length
        float len = BeamExtensionState.getLengthMultiplier(player, 1.0f);
        float clamped = Math.max(0.0f, Math.min(1.0f, len));
        // Lengths are clamped to 0..1, so the volume runs from 0.12 to 0.40; a half-length beam
        // gives 0.12 + 0.14 = 0.26.
        this.volume = 0.12f + 0.28f * clamped;
    }
}
