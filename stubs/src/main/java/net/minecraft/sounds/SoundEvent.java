// Stand-in for the host's SoundEvent (skeleton; members follow the mod's calls).
package net.minecraft.sounds;

public class SoundEvent {
}
