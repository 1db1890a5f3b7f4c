// Stand-in for the host's ClientLevel (skeleton; members follow the mod's calls).
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
