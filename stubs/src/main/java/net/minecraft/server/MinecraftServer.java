// Stand-in for the host's MinecraftServer (skeleton; members follow the mod's calls).
package net.minecraft.server;

public class MinecraftServer {
}
