// Stand-in for the host's IEntityWithComplexSpawn (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.entity;

public interface IEntityWithComplexSpawn {
}
