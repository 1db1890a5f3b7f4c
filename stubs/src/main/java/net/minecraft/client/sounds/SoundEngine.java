// Stand-in for Minecraft's SoundEngine: the mod only names its logger; sounds are kept by SoundManager.
package net.minecraft.client.sounds;

public class SoundEngine {
}
