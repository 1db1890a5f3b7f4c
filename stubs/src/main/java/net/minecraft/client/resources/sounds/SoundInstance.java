// Stand-in for the host's SoundInstance (skeleton; members follow the mod's calls).
package net.minecraft.client.resources.sounds;

public class SoundInstance {
}
