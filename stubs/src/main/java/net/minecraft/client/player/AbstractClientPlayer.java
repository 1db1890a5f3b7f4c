// Stand-in for the host's AbstractClientPlayer (skeleton; members follow the mod's calls).
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
