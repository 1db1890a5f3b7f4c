// Stand-in for the host's MobSpawnType (skeleton; members follow the mod's calls).
package net.minecraft.world.entity;

public class MobSpawnType {
}
