// Stand-in for the host's PlaySoundEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.event.sound;

public class PlaySoundEvent {
}
