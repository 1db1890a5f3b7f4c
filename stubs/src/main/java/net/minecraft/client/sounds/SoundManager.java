// Stand-in for the host's SoundManager (skeleton; members follow the mod's calls).
package net.minecraft.client.sounds;

public class SoundManager {
}
