// Stand-in for the host's PartEntity (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.entity;

public class PartEntity<T> {
}
