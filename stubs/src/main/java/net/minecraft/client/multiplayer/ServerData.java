// Stand-in for the host's ServerData (skeleton; members follow the mod's calls).
package net.minecraft.client.multiplayer;

public class ServerData {
}
