// Stand-in for the host's ResourceManager (skeleton; members follow the mod's calls).
package net.minecraft.server.packs.resources;

public class ResourceManager {
}
