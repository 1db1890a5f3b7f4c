// Stand-in for the host's Resource (skeleton; members follow the mod's calls).
package net.minecraft.server.packs.resources;

public class Resource {
}
