// Stand-in for Minecraft's SoundSource: the sound categories the mod plays in.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    BLOCKS,
    PLAYERS
}
