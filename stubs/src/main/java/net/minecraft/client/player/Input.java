// Stand-in for the host's Input (skeleton; members follow the mod's calls).
package net.minecraft.client.player;

public class Input {
}
