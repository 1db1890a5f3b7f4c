// Stand-in for the host's SimpleSoundInstance (skeleton; members follow the mod's calls).
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
