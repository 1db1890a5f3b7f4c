// Stand-in for the host's SoundEngine (skeleton; members follow the mod's calls).
package net.minecraft.client.sounds;

public class SoundEngine {
}
