// Stand-in for the host's LevelResource (skeleton; members follow the mod's calls).
package net.minecraft.world.level.storage;

public class LevelResource {
}
