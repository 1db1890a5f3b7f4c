// Stand-in for Minecraft's ServerEntity: the server's tracker of one entity for clients; only named by the mod.
package net.minecraft.server.level;

public class ServerEntity {
}
