// Stand-in for the host's AbstractTickableSoundInstance (skeleton; members follow the mod's calls).
package net.minecraft.client.resources.sounds;

public class AbstractTickableSoundInstance {
}
