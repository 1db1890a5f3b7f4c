// Stand-in for the host's SoundSource (skeleton; members follow the mod's calls).
package net.minecraft.sounds;

public class SoundSource {
}
