// Stand-in for Minecraft's TickableSoundInstance: a sound the sound manager ticks until it reports stopped.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
